// Stand-in for androidx.fragment.app.Fragment: a page hosted by FragmentActivity through B_2 (its fragment manager).
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** C stands for mCalled: each lifecycle hook sets it. */
    public boolean C;
    /** E stands for mView: the root view returned by onCreateView. */
    public View E;
    FragmentActivity activity;
    String tag;
    int containerId;
    boolean added;
    /** 0 not created, 1 created, 2 started, 3 resumed. */
    int state;

    public Fragment() {
    }

    /** e() is getActivity(): the hosting activity, null while not added. */
    public final FragmentActivity e() {
        return activity;
    }

    /** g() is getContext(). */
    public final Context g() {
        return activity;
    }

    /** G() is requireContext(). */
    public final Context G() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return activity;
    }

    /** l() is isAdded(). */
    public final boolean l() {
        return added;
    }

    public void startActivity(Intent intent) {
        G();
        activity.startActivity(intent);
    }

    /** K(intent) is startActivity(intent). */
    public final void K(Intent intent) {
        startActivity(intent);
    }

    /** L(code, intent) is startActivityForResult: the result comes back to onActivityResult. */
    public final void L(int requestCode, Intent intent) {
        G();
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    /** x(bundle) is onCreate. */
    public void x(Bundle savedInstanceState) {
        C = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** m() is onStart. */
    public void m() {
        C = true;
    }

    /** u() is onResume. */
    public void u() {
        C = true;
    }

    /** w() is onPause. */
    public void w() {
        C = true;
    }

    /** r() is onStop. */
    public void r() {
        C = true;
    }

    /** z() is onDestroy. */
    public void z() {
        C = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
