/*
 * Refreshes the local school directory on a background thread. run acts only when type is 0. It
 * asks the directory server for the school list and saves every returned school into schoollist
 * through the shared store.
 */
package app.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/** Background sync. Type 0 refreshes the school directory into schoollist. */
public final class SyncThread extends Thread {
    public static final String DIRECTORY_URL = "http://cloud.example:8012/cloud/DflyServer";
    public int type;
    public String key;
    public String value;
    public String extra;

    @Override
    public void run() {
        // Any type other than 0 ends the thread without a request.
        if (type != 0) return;
        try {
            // The body starts with "name=", not "{" or "[", so HttpHelper.post sends it as a form.
            String answer = HttpHelper.post(DIRECTORY_URL, "name=" + URLEncoder.encode("['getschoolno']", "UTF-8"));
            // No answer or "failed" keeps the stored list.
            if (StringUtils.isBlank(answer) || !answer.startsWith("[")) return;
            JSONArray schools = JSON.parseArray(answer);
            for (int i = 0; i < schools.size(); i++) {
                JSONObject s = schools.getJSONObject(i);
                // saveSchool replaces rows by school number, so a repeated sync updates schools
                // and keeps ones the answer omits.
                MainActivity.store.saveSchool(s.getString("schoolno"), s.getString("schoolname"), s.getString("address"),
                        s.getString("h5url"), s.getString("androidkey"), s.getString("parameter"), Pedometer.instance);
            }
        } catch (Exception e) {
            // A parse failure part way through keeps the schools already saved.
            e.printStackTrace();
        }
    }
}
