/*
 * Lists the current student's saved runs, newest first, and lets the user upload the pending ones.
 * onCreate reads rows from the local rundata table into RunRecord objects and hands them to a
 * RunRecordAdapter shown in a vertical RecyclerView. It greys out the upload button when nothing
 * is pending. Uploading runs a RunUploadTask that holds a weak reference to this activity, and a
 * static helper sends each file in the photo directory through its own UploadTask.
 */
package com.example.hongqingting;

import app.upload.UploadTask;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hongqingting.util.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.run.RunListClickListener;
import app.run.RunPageHost;
import app.run.RunUploadTask;

import app.data.StoragePaths;
import app.data.RunRecordStore;
import app.data.RunRecordAdapter;
import app.data.DebugLog;

import app.model.RunRecord;

public class RunListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public RunRecordAdapter adapter;
    public RunListActivity activity;

    /**
     * Columns are read by position, 0 through 5 in the select order; eventno is read but not
     * stored. If the query or a read throws, the trace is printed and the records gathered so far
     * are returned, so the list can be empty or partial.
     */
    public static ArrayList queryRunRecords() {
        RunRecordStore store = MainActivity.store;
        String studentno = store.getStudentNo();
        ArrayList records = new ArrayList();
        try {
            // String.valueOf turns a null student number into the text "null".
            Cursor cursor = store.getDatabase().rawQuery("select begintime,endtime,distance,time,eventno,status from rundata where studentno=? order by id desc", new String[]{String.valueOf(studentno)});
            while (cursor.moveToNext()) {
                RunRecord record = new RunRecord();
                String begintime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String endtime = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String distance = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String eventno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String status = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                record.beginTime = begintime;
                record.distance = distance;
                record.endTime = endtime;
                record.status = status;
                record.time = time;
                records.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return records;
    }

    /**
     * Creates the photo directory if it is missing. An empty or unlistable directory sends
     * nothing; otherwise one task of kind 4 per file posts to the server URL plus
     * "Api/webserver/uploadPhoto".
     */
    public static void uploadPhotos() {
        File dir = new File(StoragePaths.photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                String path = listFiles[i].getPath();
                File file = new File(path);
                UploadTask uploadTask = new UploadTask(4);
                uploadTask.payload = file;
                uploadTask.execute(MainActivity.store.getServerUrl() + "Api/webserver/uploadPhoto");
            }
        }
    }

    public final void uploadRunData() {
        try {
            // With nothing pending, the user gets a message and no task starts. Any exception
            // here, including one from the count, shows the "no plan downloaded" message instead.
            if (MainActivity.store.getPendingUploadCount() == 0) {
                DebugLog.show(Pedometer.instance, "您没有需要上传的数据,请完成跑步之后再来");
                return;
            }
            RunUploadTask task = new RunUploadTask();
            // The weak reference lets the task run without keeping this activity alive.
            task.contextRef = new WeakReference<>(this);
            task.host = new RunPageHost(this);
            task.execute(new Void[0]);
        } catch (Exception e) {
            DebugLog.show(Pedometer.instance, "您还没有下载运动计划");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_list);
        Button uploadButton = findViewById(R.id.btn_upload);
        this.activity = this;
        // Checked only at creation, so the button keeps this state until the screen is recreated.
        if (MainActivity.store.getPendingUploadCount() == 0) {
            uploadButton.setClickable(false);
            uploadButton.setTextColor(Color.GRAY);
        }
        // Listener 0 goes on the back icon and listener 1 on the upload button.
        findViewById(R.id.iv_run_list_back).setOnClickListener(new RunListClickListener(this, 0));
        uploadButton.setOnClickListener(new RunListClickListener(this, 1));
        this.recyclerView = findViewById(R.id.rv_run);
        ArrayList records = queryRunRecords();
        RunRecordAdapter adapter = new RunRecordAdapter();
        adapter.records = records;
        adapter.inflater = LayoutInflater.from(this);
        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
        this.adapter.listener = new RunPageHost(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
    }
}
