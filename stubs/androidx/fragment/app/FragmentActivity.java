// Stand-in for androidx.fragment.app.FragmentActivity: hosts fragments and hands its lifecycle, results and permission results to them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    public final FragmentController mFragments = new FragmentController(new FragmentHostCallback(this));

    private FragmentManager manager() {
        return mFragments.mHost.mFragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager().dispatch(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        manager().dispatch(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager().dispatch(3);
    }

    @Override
    protected void onPause() {
        manager().dispatch(2);
        super.onPause();
    }

    @Override
    protected void onStop() {
        manager().dispatch(1);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        manager().dispatch(0);
        super.onDestroy();
    }

    /** The fragment's index + 1 goes in the upper 16 bits of the request code. */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        int index = manager().fragments.indexOf(fragment);
        // Where the library throws IllegalArgumentException for a request code over 16 bits, this
        // stub silently masks it.
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0 && index < manager().fragments.size()) {
            manager().fragments.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every fragment gets each result here, code unchanged, unlike the library's routing to
        // one fragment.
        for (Fragment f : manager().fragments) f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
