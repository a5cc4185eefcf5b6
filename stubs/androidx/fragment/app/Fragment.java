// Stand-in for androidx.fragment.app.Fragment: a page hosted by FragmentActivity through its FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** Each lifecycle hook sets it. */
    public boolean mCalled;
    /** The root view returned by onCreateView. */
    public View mView;
    FragmentActivity activity;
    String tag;
    int containerId;
    boolean added;
    /** 0 not created, 1 created, 2 started, 3 resumed. */
    int state;

    public Fragment() {
    }

    /** The hosting activity, null while not added. */
    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Context getContext() {
        return activity;
    }

    public final Context requireContext() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return activity;
    }

    public final boolean isAdded() {
        return added;
    }

    public void startActivity(Intent intent) {
        requireContext();
        activity.startActivity(intent);
    }

    /** The result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireContext();
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
