/*
 * Serves two buttons of the registration form by mode. Mode 0 makes sure a school list is stored,
 * fetching it with SyncThread on a worker thread when the stored text is 10 characters or shorter,
 * then shows the names on the UI thread. The chosen school's name fills the field and its schoolno
 * becomes the field's tag. Any other mode checks the form, posts the registration to the chosen
 * school's server on a worker thread and reports the answer as a toast.
 */
package app.run;

import android.app.AlertDialog;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.RegisterActivity;
import com.example.hongqingting.util.JavaScriptinterface;

import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

import app.data.HttpHelper;
import app.data.SyncThread;

/**
 * Mode 0 picks the school from the school list, stored or else read from the directory (its number
 * kept as the field's tag);
 * mode 1 checks the form and sends the registration to that school's server.
 */
public final class RegisterClickListener implements View.OnClickListener {
    public final RegisterActivity activity;
    public final int mode;

    public RegisterClickListener(RegisterActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            pickSchool();
        } else {
            submit();
        }
    }

    public final void pickSchool() {
        // A fresh install has no stored list yet: the directory is read off the UI thread first.
        new Thread(() -> {
            // SyncThread.run is called directly, so the fetch runs on this worker thread and
            // showSchools starts only after it returns.
            if (MainActivity.store.getSchoolList().length() <= 10) new SyncThread().run();
            activity.runOnUiThread(this::showSchools);
        }).start();
    }

    public final void showSchools() {
        String stored = MainActivity.store.getSchoolList();
        // A list still blank, or 10 characters or shorter, after the fetch counts as unavailable,
        // and the user is asked to check the network.
        if (StringUtils.isBlank(stored) || stored.length() <= 10) {
            activity.showToast("不能获取学校信息，请检查网络连接");
            return;
        }
        final JSONArray schools = JSON.parseArray(stored);
        String[] names = new String[schools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = schools.getJSONObject(i).getString("schoolname");
        }
        // The names keep the stored order, so the index which selects the matching JSON object.
        new AlertDialog.Builder(activity).setTitle("选择学校").setItems(names, (dialog, which) -> {
            JSONObject school = schools.getJSONObject(which);
            activity.schoolInput.setText(school.getString("schoolname"));
            activity.schoolInput.setTag(school.getString("schoolno"));
        }).create().show();
    }

    public final void submit() {
        final String username = activity.usernameInput.getText().toString().trim();
        final String password = activity.passwordInput.getText().toString();
        final String confirm = activity.confirmInput.getText().toString();
        final String phone = activity.phoneInput.getText().toString().trim();
        final String birthday = activity.birthdayInput.getText().toString().trim();
        final String email = activity.emailInput.getText().toString().trim();
        // The school number is the tag set in showSchools, so an untouched school field leaves it
        // null and the form counts as incomplete.
        final String schoolno = (String) activity.schoolInput.getTag();
        if (username.isEmpty() || password.isEmpty() || phone.isEmpty() || birthday.isEmpty()
                || email.isEmpty() || schoolno == null) {
            activity.showToast("请填写完整信息");
        } else if (!password.equals(confirm)) {
            activity.showToast("两次输入的密码不一致");
        } else {
            // The network call leaves the UI thread; showToast brings the answer back to it.
            new Thread(() -> {
                String answer;
                try {
                    // The arguments form one list-like string of register, schoolno, username, the
                    // MD5 of the password, phone, birthday and email, URL-encoded as the single
                    // parameter name.
                    String args = "name=" + URLEncoder.encode("['register','" + schoolno + "','" + username + "','"
                            + JavaScriptinterface.md5(password) + "','" + phone + "','" + birthday + "','" + email + "']", "UTF-8");
                    String serverpath = MainActivity.store.getServerPath(schoolno);
                    answer = HttpHelper.post(serverpath.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer"), args);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = null;
                }
                // An exception leaves the answer null, handled like an empty reply. Only a reply
                // starting with "success" closes the form, and any text other than "failed" is
                // shown as it is.
                if (StringUtils.isBlank(answer)) {
                    activity.showToast("链接失败...请检查网络是否畅通");
                } else if (answer.equals("failed")) {
                    activity.showToast("注册失败");
                } else if (answer.startsWith("success")) {
                    activity.showToast("注册成功");
                    activity.finish();
                } else {
                    activity.showToast(answer);
                }
            }).start();
        }
    }
}
