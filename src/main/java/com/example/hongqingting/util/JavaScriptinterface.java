/*
 * Connects a WebView page to native Android code. Page script calls the methods marked
 * @JavascriptInterface and gets back a plain string, or triggers a side effect. Most calls read or
 * write the shared store at MainActivity.store and send form or JSON bodies through HttpHelper,
 * then turn the server reply into text for the page or a DebugLog message. getschoolno saves each
 * school's record into the store. check, finish and ssofinish later look up that school's server
 * path by number, and phb and sportdata read the user info that finish and ssofinish saved. The
 * activity given to the constructor is kept in a static field that every instance and static
 * helper uses.
 */
package com.example.hongqingting.util;

import common.CallbackHolder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;
import com.example.hongqingting.SchoolActivity;

import app.data.DebugLog;
import app.data.ExportTask;
import app.data.HttpHelper;
import app.run.MapEventHandler;
import app.run.RunFragment;

import location.LocationMode;
import location.LocationOption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import app.permission.PermissionRequester;

import app.compat.PermissionChecker;

/**
 * Extends Activity so that onRequestPermissionsResult can show a Toast with this instance and call
 * this.finish(). qiandao also passes the instance to MapEventHandler.
 */
public class JavaScriptinterface extends Activity {
    /**
     * Static, so building a new bridge replaces the activity used by every instance and by the
     * static helpers.
     */
    public static FragmentActivity activity;
    /**
     * Location client that qiandao creates; it stays null until the first check-in call.
     */
    public CallbackHolder checkInClient = null;
    /**
     * The check-in fields hold the strings from the last qiandao call, exactly as the page passed
     * them.
     */
    public String checkInPoint;
    public String checkInRadius;
    public String checkInSchool;
    public String checkInCode;


    public JavaScriptinterface(FragmentActivity activity) {
        JavaScriptinterface.activity = activity;
    }

    //md5加密
    //加密
    public static String md5(String plainText) {
        byte[] secretBytes = null;
        try {
            // Hashes the bytes of plainText in the platform default charset and returns 32
            // lowercase hex characters; check uses this to hash the password before sending it.
            secretBytes = MessageDigest.getInstance("md5").digest(
                    plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("\u00fb\ufffd\ufffdmd5\ufffd\ufffd\ufffd\ufffd\u3de8\ufffd\ufffd");
        }
        if (secretBytes == null || secretBytes.length < 1) {
            throw new IllegalArgumentException(
                    "this byteArray must not be null or empty");
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < secretBytes.length; i++) {
            // Integer.toHexString drops leading zeros, so values below 0x10 get a 0 added first:
            // byte 0x0a becomes 0a rather than a, and every byte stays two characters wide.
            if ((secretBytes[i] & 0xff) < 0x10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(secretBytes[i] & 0xff));
        }
        String md5code = stringBuilder.toString().toLowerCase();
        return md5code;
    }

    //获取手机设备唯一码（IMEI），取不到时使用 android_id
    public static String getDeviceIdentifier(final FragmentActivity activity) {
        // On Android 10 and later this returns the ANDROID_ID secure setting directly. Below that
        // it reads the IMEI only when the telephony service exists and READ_PHONE_STATE is
        // granted, and falls back to ANDROID_ID when the IMEI is missing. Callers treat an empty
        // result as a failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Settings.Secure.getString(activity.getContentResolver(), "android_id");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String Device_id = "";
            if ((telephonyManager != null) && (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                if (telephonyManager.getImei() != null) {
                    Device_id = telephonyManager.getImei();
                }
            }
            if (Device_id.isEmpty())
                Device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            return Device_id;
        }
    }

    //sso统一登陆
    public static JSONObject ssoLogin(String userName, String pwd) {
        String url;
        try {
            // Builds a password-grant token request with the user name and password URL-encoded,
            // so characters such as & or spaces can't break the query.
            url = "https://sso.university.example/oauth2.0/accessToken?grant_type=password&client_id=YOUR_CLIENT_ID&username=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8") + "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        String strjson = HttpHelper.get(url);
        if (!StringUtils.isBlank(strjson)) {
            // A reply equal to the text 401 becomes an object whose result key holds the
            // bad-credential message. ssocheck returns that message to the page.
            if (strjson.equals("401")) {
                return JSON.parseObject("{'result':'账号或密码错,请检查您的输后入重试.'}");
            } else {
                JSONObject obj = JSON.parseObject(strjson);
                // When a token comes back, the returned object is replaced by the profile fetched
                // with it, and ssocheck reads attributes from that profile. Without a token, the
                // token reply itself is returned.
                if (obj.containsKey("access_token")) {
                    String url1 = "https://sso.university.example/oauth2.0/profile?access_token=" + obj.getString("access_token");
                    String strjson1 = HttpHelper.get(url1);
                    String access_token = obj.getString("access_token");
                    obj = JSON.parseObject(strjson1);
                }
                return obj;
            }
        }
        // A blank reply gives null, which ssocheck reports as a network failure.
        return null;
    }

    //获取学校列表，生成下拉选项
    @JavascriptInterface
    public String getschoolno() {
        // Returns option tags for a select element, separated by semicolons. When the server
        // answers, each school record is also saved to the store along with its address, h5url,
        // key and parameter, which later calls look up by school number. When the reply is blank,
        // the stored list is reused instead.
        String jbstr = "";
        String url = "http://cloud.example:8012/cloud/DflyServer";
        String args = "";
        try {
            // The server expects a form field called name that holds a bracketed list whose first
            // item names the action. Every request body in this class that starts with name=
            // follows the same pattern.
            args = "name=" + URLEncoder.encode("['getschoolno']", "UTF-8");
            String jsonstr = HttpHelper.post(url, args);
            if (!StringUtils.isBlank(jsonstr)) {
                if (jsonstr.equals("failed")) {
                    jbstr = "";
                    DebugLog.show(activity, "无法加载学校信息");
                } else {
                    JSONArray arr = JSON.parseArray(jsonstr);
                    for (Object obj : arr) {
                        Map<String, String> map = (Map<String, String>) JSON.parse(obj.toString());
                        String _schoolno = map.get("schoolno");
                        String _schoolname = map.get("schoolname");
                        String _address = map.get("address");
                        String _h5url = map.get("h5url");
                        String _androidkey = map.get("androidkey");
                        String _parameter = map.get("parameter");
                        MainActivity.store.saveSchool(_schoolno, _schoolname, _address, _h5url, _androidkey, _parameter, activity);
                        jbstr += "<option value='" + escapeHtml(_schoolno) + "'>" + escapeHtml(_schoolname) + "</option>;";
                    }
                    // Drops the trailing semicolon, so schools A and B give an A option, a
                    // semicolon, then a B option.
                    jbstr = jbstr.substring(0, jbstr.length() - 1);
                }
            } else {
                String schoolstorestr = MainActivity.store.getSchoolList();
                // A stored list of ten characters or fewer counts as having no cached schools,
                // which leads to the network message.
                if (schoolstorestr.length() > 10) {
                    JSONArray arr = JSON.parseArray(schoolstorestr);
                    for (Object obj : arr) {
                        Map<String, String> map = (Map<String, String>) JSON.parse(obj.toString());
                        String _schoolno = map.get("schoolno");
                        String _schoolname = map.get("schoolname");
                        jbstr += "<option value='" + escapeHtml(_schoolno) + "'>" + escapeHtml(_schoolname) + "</option>;";
                    }
                    jbstr = jbstr.substring(0, jbstr.length() - 1);
                } else {
                    DebugLog.show(activity, "不能获取学校信息，请检查网络连接");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.show(activity, "不能获取学校信息，请检查网络连接");
        }
        return jbstr;
    }

    /**
     * Escapes the five HTML-special characters so school numbers and names can sit inside quoted
     * attribute values and option text. The ampersand goes first so the entities added afterwards
     * are not escaped again. String.valueOf turns null into the text null.
     */
    private static String escapeHtml(String text) {
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    //页面提交信息给后盾
    @JavascriptInterface
    public void finish(String data) {
        // data is a type, a pipe, then a comma list in which some fields are key:value pairs. The
        // type is saved before anything else, and whether it equals student decides which field
        // positions are read.
        String liuyan1 = data.split("\\|")[0];
        // An empty config value means there is no type row yet, so it is inserted; otherwise the
        // existing row is updated.
        if (MainActivity.store.getConfig("type").equals("")) MainActivity.store.insertConfig("type", liuyan1);
        else MainActivity.store.updateConfig("type", liuyan1);
        if (!liuyan1.equals("student")) {
            String liuyan2 = data.split("\\|")[1];
            // Fields are read by position. For no:123,id:456,S01,Ann,School, splitting on the
            // colon and then the comma gives student number 123 and id 456. Comma positions 2, 3
            // and 4 give S01, Ann and School.
            String studentno = liuyan2.split(":")[1].split(",")[0];
            String schoolno = liuyan2.split(",")[2];
            String schoolname = liuyan2.split(",")[4];
            String sfz = liuyan2.split(":")[2].split(",")[0];
            String realname = liuyan2.split(",")[3];
            MainActivity.store.saveUserInfo(realname, schoolno, schoolname, sfz, studentno, "", "");
            MainActivity.store.saveLoginInfo(studentno, "", sfz, "", "", "", "1");
            String deviceId = getDeviceIdentifier(activity);
            // An empty device id clears the user info saved just above and sets firstLaunch false.
            // A usable id sets firstLaunch true before the bind request is sent.
            if (deviceId.equals("")) {
                DebugLog.show(activity, "请赋予权限之后退出重试");
                MainActivity.store.clearUserInfo();
                SchoolActivity.firstLaunch = false;
                return;
            } else {
                SchoolActivity.firstLaunch = true;
            }
            try {
                // The bind request carries the school number, real name, device id, brand, model,
                // the word android and the OS release.
                String url = "name=" + URLEncoder.encode("['bangdingschool_local','" + schoolno +
                        "','" + realname + "','" + deviceId + "','" + Build.BRAND + "','" + Build.MODEL + "','android','" + Build.VERSION.RELEASE + "']", "UTF-8");
                String serverpath = MainActivity.store.getServerPath(schoolno);

                String tempstr = serverpath.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer");
                String jsonstr = HttpHelper.post(tempstr, url);
                if (!StringUtils.isBlank(jsonstr)) {
                    // The server answers failed, success,uid, or any other text, which is shown to
                    // the user as it is.
                    if (jsonstr.equals("failed"))
                        DebugLog.show(activity, "绑定失败，请退出重新绑定");
                    else if (!jsonstr.startsWith("success"))
                        DebugLog.show(activity, jsonstr);
                    else {
                        String uid = jsonstr.split(",")[1];
                        String platform = MainActivity.store.getPlatform(schoolno);
                        MainActivity.store.updateServerPath(serverpath, realname);
                        // The stored uid is the device id with the server uid appended, so device
                        // abc and reply success,42 give abc42.
                        MainActivity.store.updateUid(deviceId + uid, realname);
                        MainActivity.store.updatePlatform(platform, realname);
                        DebugLog.show(activity, "绑定成功");
                    }
                } else DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            }
        } else {
            // The student layout has two more colon pairs, so the school number, real name and
            // school name move to comma positions 4, 5 and 6. csrq and parameter come from the
            // third and fourth colon values.
            String liuyan2 = data.split("\\|")[1];
            String studentno = liuyan2.split(":")[1].split(",")[0];
            String schoolno = liuyan2.split(",")[4];
            String schoolname = liuyan2.split(",")[6];
            String sfz = liuyan2.split(":")[2].split(",")[0];
            String realname = liuyan2.split(",")[5];
            String csrq = liuyan2.split(":")[3].split(",")[0];
            String parameter = liuyan2.split(":")[4].split(",")[0];
            MainActivity.store.saveUserInfo(realname, schoolno, schoolname, sfz, studentno, csrq, parameter);
            MainActivity.store.saveLoginInfo(studentno, "", sfz, "", "", "", "1");
            String deviceId = getDeviceIdentifier(activity);
            if (deviceId.equals("")) {
                DebugLog.show(activity, "请赋予权限之后退出重试");
                MainActivity.store.clearUserInfo();
                SchoolActivity.firstLaunch = false;
            } else {
                SchoolActivity.firstLaunch = true;
                try {
                    String url = "name=" + URLEncoder.encode("['bangdingschool_local','" + schoolno +
                            "','" + realname + "','" + deviceId + "','" + Build.BRAND + "','" + Build.MODEL + "','android','" + Build.VERSION.RELEASE + "']", "UTF-8");
                    String serverpath = MainActivity.store.getServerPath(schoolno);

                    String tempstr = serverpath.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer");
                    String jsonstr = HttpHelper.post(tempstr, url);
                    if (!StringUtils.isBlank(jsonstr)) {
                        if (jsonstr.equals("failed"))
                            DebugLog.show(activity, "绑定失败，请退出重新绑定");
                        else {
                            if (jsonstr.startsWith("success")) {
                                String uid = jsonstr.split(",")[1];
                                String platform = MainActivity.store.getPlatform(schoolno);
                                MainActivity.store.updateServerPath(serverpath, realname);
                                MainActivity.store.updateUid(deviceId + uid, realname);
                                MainActivity.store.updatePlatform(platform, realname);
                                // This success message adds the SDK level in brackets.
                                DebugLog.show(activity, "绑定成功[" + Build.VERSION.SDK_INT + "]");
                            } else {
                                DebugLog.show(activity, jsonstr);
                            }
                        }
                    } else DebugLog.show(activity, "链接失败...请检查网络是否畅通");
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.show(activity, "链接失败...请检查网络是否畅通");
                }
            }
        }
    }

    //sso统一登陆数据提交
    @JavascriptInterface
    public void ssofinish(String data) {
        // Uses the same type|fields layout as finish. Here the second colon value is the password
        // and the first is the login name, and both are saved through saveUserInfo.
        String liuyan1 = data.split("\\|")[0];
        if (MainActivity.store.getConfig("type").equals("")) MainActivity.store.insertConfig("type", liuyan1);
        else MainActivity.store.updateConfig("type", liuyan1);
        if (!liuyan1.equals("student")) {
            String liuyan2 = data.split("\\|")[1];
            String name = liuyan2.split(":")[1].split(",")[0];
            String schoolno = liuyan2.split(",")[2];
            String schoolname = liuyan2.split(",")[4];
            String pwd = liuyan2.split(":")[2].split(",")[0];
            String realname = liuyan2.split(",")[3];
            MainActivity.store.saveUserInfo(realname, schoolno, schoolname, pwd, name, "", "");
            String deviceId;
            // If READ_PHONE_STATE is not granted, the permission is requested and the id is left
            // empty, so this call stops and the page has to bind again once the permission is
            // granted.
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {"android.permission.READ_PHONE_STATE"};
                final int REQUEST_PERMISSION_PHONE_STATE = 111;
                PermissionRequester.requestPermissions(activity, permissions, REQUEST_PERMISSION_PHONE_STATE);
                deviceId = "";
            } else {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // Ordinary apps may read the device id only before Android 10.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) tm.getDeviceId();
                // The id is a random UUID stored under identity in the default shared preferences.
                // It is created once and reused, so later binds send the same id.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String identity = preferences.getString("identity", null);
                if (identity == null || identity.equals("")) {
                    identity = UUID.randomUUID().toString();
                    preferences.edit().putString("identity", identity).apply();
                }
                deviceId = identity;
            }
            if (deviceId.equals("")) {
                DebugLog.show(activity, "请赋予权限之后退出重试");
                MainActivity.store.clearUserInfo();
                SchoolActivity.firstLaunch = false;
                return;
            } else {
                SchoolActivity.firstLaunch = true;
            }
            try {
                // This path posts the bangdingschool action to the fixed cloud endpoint without
                // device details. A success reply carries the server path, uid and platform at
                // comma positions 1 to 3, and all three are stored as given.
                String response = HttpHelper.post("http://cloud.example:8012/cloud/DflyServer", "name=" + URLEncoder.encode("['bangdingschool','" + schoolno + "','" + realname + "','" + deviceId + "']", "UTF-8"));
                if (!StringUtils.isBlank(response)) {
                    if (response.equals("failed"))
                        DebugLog.show(activity, "绑定失败，请退出重新绑定");
                    else if (!response.startsWith("success"))
                        DebugLog.show(activity, response);
                    else {
                        String serverPath = response.split(",")[1];
                        String uid = response.split(",")[2];
                        String platform = response.split(",")[3];
                        MainActivity.store.updateServerPath(serverPath, realname);
                        MainActivity.store.updateUid(uid, realname);
                        MainActivity.store.updatePlatform(platform, realname);
                        DebugLog.show(activity, "绑定成功");
                    }
                } else DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            }
        } else {
            String liuyan2 = data.split("\\|")[1];
            String name = liuyan2.split(":")[1].split(",")[0];
            // Reads the password from inside the second comma field: for no:a,pw:b,S01,Ann,School
            // it yields b, while the name taken from the first colon value is a.
            String pwd = liuyan2.split(",")[1].split(":")[1];
            String schoolno = liuyan2.split(",")[2];
            String realname = liuyan2.split(",")[3];
            String schoolname = liuyan2.split(",")[4];
            MainActivity.store.saveUserInfo(realname, schoolno, schoolname, pwd, name, "", "");
            String deviceId = getDeviceIdentifier(activity);
            if (deviceId.equals("")) {
                DebugLog.show(activity, "请赋予权限之后退出重试");
                MainActivity.store.clearUserInfo();
                SchoolActivity.firstLaunch = false;
            } else {
                SchoolActivity.firstLaunch = true;
                try {
                    String url = "name=" + URLEncoder.encode("['bangdingschool_local','" + schoolno +
                            "','" + realname + "','" + deviceId + "','" + Build.BRAND + "','" + Build.MODEL + "','android','" + Build.VERSION.RELEASE + "']", "UTF-8");
                    String serverpath = MainActivity.store.getServerPath(schoolno);

                    String tempstr = serverpath.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer");
                    String jsonstr = HttpHelper.post(tempstr, url);
                    if (!StringUtils.isBlank(jsonstr)) {
                        if (jsonstr.equals("failed"))
                            DebugLog.show(activity, "绑定失败，请退出重新绑定");
                        else if (!jsonstr.startsWith("success"))
                            DebugLog.show(activity, jsonstr);
                        else {
                            // This success reply has the uid, student number and platform at comma
                            // positions 1 to 3. The platform comes from the reply, not from the
                            // store.
                            String uid = jsonstr.split(",")[1];
                            String studentno = jsonstr.split(",")[2];
                            String platform = jsonstr.split(",")[3];
                            MainActivity.store.updateServerPath(serverpath, realname);
                            MainActivity.store.updateUid(deviceId + uid, realname);
                            MainActivity.store.updatePlatform(platform, realname);
                            DebugLog.show(activity, "绑定成功");
                        }
                    } else DebugLog.show(activity, "链接失败...请检查网络是否畅通");
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.show(activity, "链接失败...请检查网络是否畅通");
                }
            }
        }
    }

    //sso验证
    @JavascriptInterface
    public String ssocheck(String data) {
        try {
            DebugLog.show(activity, "加载中......");
            // data is comma-separated, with the user name in the third field and the password in
            // the fourth.
            String name = data.split(",")[2];
            String pwd = data.split(",")[3];
            JSONObject obj = ssoLogin(name, pwd);
            if (obj != null) {
                JSONObject obj1 = obj.getJSONObject("attributes");
                if (obj1 != null) {
                    // A profile with attributes returns the name and gender taken from the keys XM
                    // and XB. Otherwise the result key is returned, which holds the bad-credential
                    // text after a 401.
                    return "姓名:" + obj1.getString("XM") + ",性别:" + obj1.getString("XB");
                }
                return obj.getString("result");
            }
            DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            return "链接失败...请检查网络是否畅通";
        } catch (Exception r) {
            r.printStackTrace();
            return "链接失败...请检查网络是否畅通";
        }
    }

    //验证
    @JavascriptInterface
    public String check(String data) {
        // data holds the school number, login name, a third field and the plain password, in that
        // order. A non-blank reply is returned as it is; exceptions return the default failure
        // text.
        String jbstr = "链接失败...请检查网络是否畅通";
        try {
            DebugLog.show(activity, "加载中......");
            String schoolno = data.split(",")[0];
            String pwd = md5(data.split(",")[3]);
            String schoolsklu = data.split(",")[2];

            // Sends the bangding action to the school's own servlet with the MD5 of the password
            // rather than the plain text.
            String url = "['bangding','" + schoolno + "','" + data.split(",")[1] + "','" + schoolsklu + "','" + pwd + "']";
            url = "name=" + URLEncoder.encode(url, "UTF-8");
            String serverpath = MainActivity.store.getServerPath(schoolno);

            String tempstr = serverpath.replace("/DragonFlyServ/", "/DragonFlyServ/DflyServer");
            String jsonstr = HttpHelper.post(tempstr, url);
            if (!StringUtils.isBlank(jsonstr)) {
                jbstr = jsonstr;
            } else {
                // A blank reply is returned to the page. The message adds a campus-network hint
                // unless the server path contains one of the listed hosts.
                String[] hylist = {"cloud.example", "mirror-one.example", "mirror-two.example"};
                for (int i = 0; i < 3; i++) {
                    if (serverpath.contains(hylist[i])) {
                        DebugLog.show(activity, "链接失败...请检查网络是否畅通");
                        return jsonstr;
                    }
                }
                DebugLog.show(activity, "链接失败...请检查网络是否畅通(如是校园网环境，请连接校园网)");
                return jsonstr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jbstr;
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read. A denial shows a toast and finishes this activity.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "权限申请成功", Toast.LENGTH_SHORT).show();
        else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "权限申请失败，用户拒绝权限", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    //排行榜
    @JavascriptInterface
    public String phb(String data) {
        String jsonstr = null;
        try {
            String singstr = MainActivity.store.getUserInfo();
            // data gives the ranking scope and the time scope. The stored user info string holds
            // the student number, uid and school number at comma positions 0, 1 and 2.
            String args = "{'phfanwei':'" + data.split(",")[0] + "','sjfanwei':'" + data.split(",")[1] + "','uid':'" + singstr.split(",")[1] + "','studentno':'" + singstr.split(",")[0] + "','schoolno':'" + singstr.split(",")[2] + "'}";
            String url = MainActivity.store.getServerUrl() + "Api/webserver/phb";
            jsonstr = HttpHelper.postJson(url, args);
            if (!StringUtils.isBlank(jsonstr)) {
                System.out.println(jsonstr);
                Map<String, Object> map = (Map<String, Object>) JSON.parse(jsonstr);
                // An r other than 1 gives an empty string. An m of 1 joins result and myresult
                // with a pipe, an m of -1 gives error, and any other m is returned as it is.
                jsonstr = (String) map.get("r");
                if (jsonstr.equals("1")) {
                    jsonstr = (String) map.get("m");
                    if (jsonstr.equals("1")) {
                        String _phb = (String) map.get("result");
                        jsonstr = _phb + "|" + map.get("myresult");
                    } else if (jsonstr.equals("-1")) jsonstr = "error";
                } else jsonstr = "";
            } else {
                jsonstr = "链接失败...请检查网络是否畅通";
                DebugLog.show(activity, "链接失败...请检查网络是否畅通");
            }
            return jsonstr;
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception this returns whatever jsonstr held: null before the request, the
            // raw reply or a map value after it.
            return jsonstr;
        }
    }

    @JavascriptInterface
    public String sportdata() {
        // Starts out as the failure text, which is what returns when the reply is blank or when an
        // exception happens before the request.
        String jsonstr = "链接失败...请检查网络是否畅通";
        try {
            String singstr = MainActivity.store.getUserInfo();
            String args = "{'studentno':'" + singstr.split(",")[0] + "'}";
            String url = MainActivity.store.getServerUrl() + "Api/webserver/sportdata";
            jsonstr = HttpHelper.postJson(url, args);
            if (!StringUtils.isBlank(jsonstr)) {
                Map<String, Object> map = (Map<String, Object>) JSON.parse(jsonstr);
                jsonstr = (String) map.get("r");
                if (jsonstr.equals("1")) {
                    jsonstr = (String) map.get("m");
                    if (jsonstr.equals("1")) {
                        String _school = (String) map.get("school");
                        // On success the page gets the school, majornolist and majorlist joined by
                        // pipes.
                        jsonstr = _school + "|" + map.get("majornolist") + "|" + map.get("majorlist");
                    } else if (jsonstr.equals("-1")) jsonstr = "error";
                } else jsonstr = "";
            } else
                DebugLog.show(activity, "链接失败...请检查网络是否畅通");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonstr;
    }


    @JavascriptInterface
    public void excel(String data) {
        Object lock = ExportTask.lock;
        Pedometer pedometer = Pedometer.instance;
        // Gives the page data and the shared Pedometer instance to an ExportTask and starts it
        // with an empty argument array; the export itself happens inside ExportTask.
        ExportTask task = new ExportTask();
        task.pedometer = pedometer;
        task.data = data;
        task.execute(new String[0]);
    }


    @JavascriptInterface
    public void qiandao(String point, String radius, String school, String code) {
        try {
            // Starts a location client on the Pedometer instance that polls every second, with no
            // address lookup, an 8-second HTTP timeout and device-sensor mode. Its listener is a
            // MapEventHandler that gets qiandao_tag and this bridge.
            MapEventHandler checkInListener = new MapEventHandler(qiandao_tag, this);
            checkInClient = new CallbackHolder(Pedometer.instance);
            checkInClient.setLocationListener(checkInListener);
            LocationOption mapOption = new LocationOption();
            mapOption.interval = 1000;
            mapOption.needAddress = false;
            mapOption.httpTimeOut = 8000;
            mapOption.gpsFirst = false;
            mapOption.locationMode = LocationMode.Device_Sensors;
            checkInClient.setOption(mapOption);
            checkInClient.startLocation();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // These are assigned after the try block, so the check-in values are stored even when
        // location setup threw.
        this.checkInPoint = point;
        this.checkInRadius = radius;
        this.checkInSchool = school;
        this.checkInCode = code;
    }


    /**
     * Tag given to MapEventHandler for check-in location events.
     */
    private static final int qiandao_tag = 0X3;


    @JavascriptInterface
    public void show(String data) {
        DebugLog.show(activity, data);
    }

    @JavascriptInterface
    public String getaddress() {
        String py = MainActivity.store.getServerUrl().split("/")[2].split(":")[0];
        return py;
    }

    // 始终返回固定坐标
    @JavascriptInterface
    public String getlocation() {
        String startTime = RunFragment.startTime;
        return "lat=0.0&lon=0.0";
    }

    @JavascriptInterface
    public String getstudentno() {
        String py = MainActivity.store.getStudentNo();
        return py;
    }

    @JavascriptInterface
    public String getlocalschoolno() {
        String py = MainActivity.store.getLocalSchoolNo();
        return py;
    }
}
