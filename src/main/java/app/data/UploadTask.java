/*
 * Builds an upload from the saved run row and the bound user. The track is sent as Base64 text of
 * the gzipped payload.
 */
package app.data;

import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import android.database.Cursor;

/** Sends the track of a just saved run (rowId: its rundata row; payload: its points) to the school's server. */
public final class UploadTask implements Runnable {
    public long rowId;
    public String payload;

    @Override
    public void run() {
        try {
            RunRecordStore store = MainActivity.store;
            JSONObject request = new JSONObject();
            // rowId is the value insertRunData returned. When no row has that id, nothing is sent.
            try (Cursor cursor = store.getReadDatabase().rawQuery("select begintime,endtime,studentno from rundata where id = ?", new String[]{String.valueOf(rowId)})) {
                if (!cursor.moveToFirst()) return;
                request.put("begintime", cursor.getString(0));
                request.put("endtime", cursor.getString(1));
                request.put("studentno", cursor.getString(2));
            }
            request.put("schoolno", store.getSchoolNo());
            request.put("uid", store.getUid());
            // Base64 turns the gzip bytes into text that fits in a JSON string.
            request.put("track", HttpHelper.encode(HttpHelper.compress(payload)));
            // The answer is not read, so the run's status is left as it was.
            HttpHelper.post(store.getServerUrl() + "Api/webserver/uploadTrack", request.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
