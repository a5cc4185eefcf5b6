/*
 * Sends a check-in on a background thread. The caller sets context, latitude, longitude, school
 * and code before executing. doInBackground adds the bound user's ids and posts the JSON to the
 * bound user's server. onPostExecute turns the answer into a toast.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import org.apache.commons.lang.StringUtils;

/** The check-in: sends the position to the school's server and shows its answer. */
public final class PunchTask extends AsyncTask<String, Void, String> {
    public Context context;
    public String latitude;
    public String longitude;
    public String school;
    public String code;

    @Override
    public final String doInBackground(String... params) {
        // Student number, uid and school number come from the userinfo table and are "" when no
        // user is bound.
        RunRecordStore store = MainActivity.store;
        JSONObject request = new JSONObject();
        request.put("studentno", store.getStudentNo());
        request.put("uid", store.getUid());
        request.put("schoolno", store.getSchoolNo());
        request.put("school", school);
        request.put("code", code);
        request.put("latitude", latitude);
        request.put("longitude", longitude);
        // The body starts with "{", so HttpHelper.post sends it as JSON.
        return HttpHelper.post(store.getServerUrl() + "Api/webserver/qiandao", request.toJSONString());
    }

    @Override
    public final void onPostExecute(String answer) {
        String message = "打卡失败";
        // A blank answer means the server could not be reached. A non-200 status arrives as its
        // code, such as "500", which does not start with "{" and so keeps the default failure
        // text.
        if (StringUtils.isBlank(answer)) {
            message = "链接失败...请检查网络是否畅通";
        } else if (answer.startsWith("{")) {
            JSONObject result = JSON.parseObject(answer);
            // Only r equal to "1" counts as success. Any other r shows the server's m text after
            // the failure prefix.
            message = "1".equals(result.getString("r")) ? "打卡成功" : "打卡失败：" + result.getString("m");
        }
        DebugLog.show(context, message);
    }
}
