/*
 * Uploads each locally stored run record with status '0' for the current student, one POST per
 * record, and shows the combined outcome in a dialog. onPreExecute shows a spinner that cannot be
 * cancelled. doInBackground reads the rows into '@'-joined strings, and uploadRecord splits each
 * string back, builds a RunDataRequest, posts it as JSON and writes a new status to the local row.
 * contextRef and host must be set before execute, and the context is cast to Activity.
 */
package app.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.RunDataRequest;

import app.data.HttpHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RunUploadTask extends AsyncTask<Void, Void, String> {

    /**
     * The task holds the context weakly; the task then checks whether it is null or finishing.
     */
    public WeakReference<Context> contextRef;
    /**
     * When host is null, no result dialog is shown.
     */
    public RunPageHost host;
    public ProgressDialog progressDialog;

    @Override
    public final void onPreExecute() {
        Context ctx = contextRef.get();
        // If the activity is gone, progressDialog stays null, and the null checks in the later
        // callbacks allow for that.
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在上传跑步数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public final String doInBackground(Void... voids) {
        Context ctx = contextRef.get();
        if (ctx == null) return "上下文已失效，无法上传";

        String studentNo = MainActivity.store.getStudentNo();
        List<String> records = new ArrayList<>();

        // 查询本地未上传记录
        try {
            String querySql = "select begintime,endtime,distance,time,eventno,pointstatus,pathseq,studentno,ruleid from rundata where status = '0' and studentno=?";
            // Only rows still marked '0' are read; uploadRecord later writes a new status for each
            // row it posts.
            Cursor cursor = MainActivity.store.getDatabase().rawQuery(querySql, new String[]{String.valueOf(studentNo)});
            while (cursor.moveToNext()) {
                // Each column is read by its position in the SELECT list.
                String start = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
                String end = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
                String dist = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
                String time = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
                String eventno = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
                String status = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
                String pathseq = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(6)));
                String stdNo = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(7)));
                String ruleid = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(8)));

                // 有对应编号时，原编号放入规则字段
                String realEventNo = MainActivity.store.findEventNo(eventno);
                if (!realEventNo.equals("")) {
                    ruleid = eventno;
                    eventno = realEventNo;
                }

                String record = start + "@" + end + "@" + dist + "@" + time + "@" +
                        eventno + "@" + status + "@" + pathseq + "@" + stdNo + "@" + ruleid;
                records.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        if (records.isEmpty()) {
            return "没有跑步记录可上传";
        }

        String userInfo = MainActivity.store.getUserInfo();
        if (TextUtils.isEmpty(userInfo)) {
            return "用户信息不完整，无法上传";
        }

        // A limit of -1 keeps empty fields, so "123,,S" still gives three parts, with an empty
        // uid.
        String[] userInfoArray = userInfo.split(",", -1);
        if (userInfoArray.length < 3) {
            return "用户数据格式错误";
        }
        String studentNoLocal = userInfoArray[0];
        String uid = userInfoArray[1];
        String schoolNo = userInfoArray[2];

        String gender = MainActivity.store.getGender();
        // A missing gender falls back to the male thresholds.
        if (TextUtils.isEmpty(gender)) gender = "男";

        // Locale.US fixes '.' as the decimal point. uploadRecord then changes this shared instance
        // to two fraction digits with no grouping.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(6);

        StringBuilder resultBuilder = new StringBuilder();
        for (String record : records) {
            try {
                String recordResult = uploadRecord(record, studentNoLocal, uid, schoolNo, gender, nf);
                // An empty result, which comes from a malformed record, adds nothing; success
                // messages are non-empty, so they do appear.
                if (!recordResult.isEmpty()) {
                    if (resultBuilder.length() > 0) resultBuilder.append("\n");
                    resultBuilder.append(recordResult);
                }
            } catch (Exception e) {
                e.getMessage();
                resultBuilder.append("记录上传失败: ").append(e.getMessage()).append("\n");
            }
        }
        // The success text is shown only when every record returned an empty string.
        return resultBuilder.length() > 0 ? resultBuilder.toString() : "所有记录上传成功";
    }

    public static String uploadRecord(String record, String studentNoLocal, String uid, String schoolNo,
                                      String gender,
                                      NumberFormat nf) {
        // Nine fields are required. fields[7] is not used, because the student number sent comes
        // from the user info.
        String[] fields = record.split("@", -1);
        if (fields.length < 9) {
            return "";
        }

        try {
            String startTime = fields[0];
            String endTime = fields[1];
            double distanceKm = Double.parseDouble(fields[2]);
            double timeSec = Double.parseDouble(fields[3]);
            String eventNo = fields[4];
            String pointStatus = fields[5];
            String path = fields[6];
            String ruleid = fields[8];


            double distanceM = distanceKm * 1000.0;
            // Speed is in metres per second, and a time of zero or less gives 0. For example, 2.5
            // km in 900 s gives 2.777…, which is formatted as "2.78".
            double speed = timeSec > 0 ? distanceM / timeSec : 0;


            String locationJson = MainActivity.store.getLocation(startTime, endTime);
            String location = "";
            if (!TextUtils.isEmpty(locationJson) && !"null".equals(locationJson)) {
                // The location JSON's bytes are taken as ISO-8859-1 before encoding. Empty text
                // and the literal "null" both send an empty location.
                location = HttpHelper.encode(locationJson.getBytes("ISO-8859-1"));
            }


            HashMap<String, String> eventParams = MainActivity.store.getEventRules(eventNo);
            String minMile;
            if (gender.equals("女")) {
                minMile = eventParams.getOrDefault("femalemiles", "1.0");
            } else {
                minMile = eventParams.getOrDefault("malemiles", "1.0");
            }

            String speedRange;
            if (gender.equals("女")) {
                speedRange = eventParams.getOrDefault("femalespeed", "1.0-6.0");
            } else {
                speedRange = eventParams.getOrDefault("malespeed", "1.0-6.0");
            }
            // The limit is 2, so "1.5-6.0" gives 1.5 and 6.0. A value without '-' throws
            // ArrayIndexOutOfBoundsException, which the generic catch turns into "上传失败".
            String[] speedArr = speedRange.split("-", 2);
            double minSpeed = Double.parseDouble(speedArr[0]);
            double maxSpeed = Double.parseDouble(speedArr[1]);


            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(2);

            // 构建请求对象
            RunDataRequest postData = new RunDataRequest();
            postData.begintime = startTime;
            postData.endtime = endTime;
            postData.uid = uid;
            postData.schoolno = schoolNo;
            postData.distance = nf.format(distanceM);
            postData.speed = nf.format(speed);
            postData.studentno = studentNoLocal;
            postData.atttype = MainActivity.store.getAttType(eventNo);
            postData.eventno = eventNo;
            postData.location = location;
            postData.pointstatus = pointStatus;
            // String.valueOf gives the double form, for example "900.0".
            postData.usetime = String.valueOf(timeSec);
            postData.path = path;
            postData.ruleid = ruleid;

            String data = JSON.toJSONString(postData);


            String url = MainActivity.store.getServerUrl(schoolNo) + "Api/webserver/uploadRunData";
            String res = HttpHelper.post(url, data);

            if (TextUtils.isEmpty(res)) {
                return "服务器无响应";
            }

            Object parsed = JSON.parse(res);
            if (!(parsed instanceof Map)) {
                return "服务器返回格式错误";
            }

            // The cast is unchecked, so an "r" or "m" value that is not a string throws
            // ClassCastException, which ends in the generic catch.
            Map<String, String> resMap = (Map<String, String>) parsed;
            String r = resMap.get("r");
            String m = resMap.get("m");

            String s;
            int uploadStatus;

            if ("1".equals(r)) {

                // These codes, or an empty m, give the generic success text; any other m is
                // appended.
                if ("-1".equals(m) || "-2".equals(m) || "-100".equals(m) ||
                        TextUtils.isEmpty(m) || "null".equals(m)) {
                    s = "打卡成功，请稍后查询有效次数";
                } else {
                    s = "打卡成功：" + m;
                }

                // 根据成绩状态标记本地记录
                if (distanceM < Double.parseDouble(minMile) * 1000.0) {
                    uploadStatus = 2;//距离不达标
                    s = s + "，但距离不达标";
                } else if (speed < minSpeed) {
                    uploadStatus = 4;//速度过慢
                    s = s + "，但速度过慢";
                } else if (speed > maxSpeed) {
                    uploadStatus = 3;//速度过快
                    s = s + "，但速度过快";
                } else {
                    uploadStatus = 1;//完成
                }
            } else {
                s = "上传失败：" + (resMap.get("m") != null ? resMap.get("m") : "未知错误");
                uploadStatus = 0;
            }


            // The status is written even when the server rejects the record, and the row is
            // matched by its start and end times.
            MainActivity.store.updateStatus(uploadStatus, startTime, endTime);

            return s.trim();

        } catch (java.lang.NumberFormatException e) {
            e.getMessage();
            return "数据格式错误，跳过该条记录";
        } catch (IOException e) {
            e.getMessage();
            return "网络异常: " + e.getMessage();
        } catch (Exception e) {
            e.getMessage();
            return "上传失败: " + e.getMessage();
        }
    }

    /**
     * The spinner is dismissed first, even when the activity is finishing.
     */
    @Override
    public final void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Context c = contextRef.get();
        if (c == null || ((Activity) c).isFinishing()) return;

        if (host != null) {
            // The dialog is built on host.owner.activity rather than on the context from
            // contextRef.
            new AlertDialog.Builder(host.owner.activity)
                    .setTitle("上传结果")
                    .setMessage(result)
                    .setPositiveButton("确定", new ConfirmClickListener(2, host))
                    .show();
        }
    }

    @Override
    public final void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
