package app.run;

import android.content.Intent;

import com.example.hongqingting.RunListActivity;
import com.example.hongqingting.RunNoteActivity;

import app.model.RunRecord;

/**
 * The run list's partner: RunUploadTask shows its result dialog on the owner, and the list's
 * adapter hands a tapped record here.
 */
public final class RunPageHost {
    public final RunListActivity owner;

    public RunPageHost(RunListActivity owner) {
        this.owner = owner;
    }

    // Opens the note of one run; the run is found again by its begin and end time.
    public final void onItemClick(RunRecord record) {
        Intent intent = new Intent(owner, RunNoteActivity.class);
        intent.putExtra("begintime", record.beginTime);
        intent.putExtra("endtime", record.endTime);
        owner.startActivity(intent);
    }

    // After the upload result dialog: the rows are read again, so the new statuses show.
    public final void refresh() {
        owner.adapter.records = RunListActivity.queryRunRecords();
        owner.adapter.notifyDataSetChanged();
    }
}
