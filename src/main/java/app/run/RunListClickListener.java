package app.run;

import android.view.View;

import com.example.hongqingting.RunListActivity;

/**
 * Kind 0 closes the run list; kind 1 uploads the pending runs and the saved photos.
 */
public final class RunListClickListener implements View.OnClickListener {
    public final RunListActivity activity;
    public final int kind;

    public RunListClickListener(RunListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            activity.finish();
        } else {
            activity.uploadRunData();
            RunListActivity.uploadPhotos();
        }
    }
}
