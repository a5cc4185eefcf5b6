/*
 * Downloads one kind of server configuration per task and stores it in the database held by
 * MainActivity.store. The constructor's mode picks the request, and every post goes through
 * HttpHelper.post to the store's server URL plus an endpoint name. The reply is parsed with
 * fastjson, and only an "r" of "1" leads to its "m" array being written. Modes 0 and 2 and the
 * default branch replace their table inside a database transaction, while mode 1 writes parameter
 * by parameter. The result string reaches onPostExecute, which does nothing with it.
 */
package app.data;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class SyncTask extends AsyncTask {
    /**
     * Fixed for the task's life, and every callback switches on it. Any value other than 0, 1 or 2
     * selects the run-path download.
     */
    public final int mode;

    public SyncTask(int mode) {
        this.mode = mode;
    }

    /**
     * Every mode prints the same message, so the switch changes nothing here.
     */
    public final void onCancelled() {
        switch (mode) {
            case 0:
                System.out.println("cancle");
                return;
            case 1:
                System.out.println("cancle");
                return;
            case 2:
                System.out.println("cancle");
                return;
            default:
                System.out.println("cancle");
                return;
        }
    }

    /**
     * Each branch casts the result to String and returns, so nothing reaches the UI. A non-String
     * result would throw ClassCastException.
     */
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0: {
                String result = (String) obj;
                return;
            }
            case 1: {
                String result = (String) obj;
                return;
            }
            case 2: {
                String result = (String) obj;
                return;
            }
            default: {
                String result = (String) obj;
                return;
            }
        }
    }

    public final void onPreExecute() {
        switch (mode) {
            default:
        }
    }

    public final void onProgressUpdate(Object[] params) {
        switch (mode) {
            case 0:
                ((Integer[]) params)[0].intValue();
                throw null;
            case 1:
                ((Integer[]) params)[0].intValue();
                throw null;
            case 2:
                ((Integer[]) params)[0].intValue();
                throw null;
            default:
                ((Integer[]) params)[0].intValue();
                throw null;
        }
    }

    // mode 0: fences, 1: system parameters, 2: run rules, other: run paths
    public final Object doInBackground(Object[] params) {
        // Blank or "error" replies are passed back unchanged, and "1" means the rows were stored.
        // "" covers every other case, exceptions included.
        switch (this.mode) {
            case 0: {
                String[] args = (String[]) params;
                try {
                    String success = "1";
                    // For school number S1, the request text is {'schoolno':'S1'}.
                    String request = "{'schoolno':'" + MainActivity.store.getSchoolNo() + "'}";
                    String response = HttpHelper.post(MainActivity.store.getServerUrl() + "getRunArea", request);
                    // isBlank treats null, empty and whitespace-only replies alike, so a null
                    // reply is returned as null.
                    if (StringUtils.isBlank(response) || response.equals("error")) {
                        return response;
                    }
                    Map map = (Map) JSON.parse(response);
                    // A missing "r" leaves code null, and the equals call then throws into the
                    // catch below, which returns "".
                    String code = (String) map.get("r");
                    if (code.equals("1")) {
                        JSONArray jsonArray = (JSONArray) map.get("m");
                        RunRecordStore runRecordStore = MainActivity.store;
                        // The table is emptied and refilled in one transaction, so a bad answer
                        // leaves it as it was.
                        runRecordStore.getDatabase().beginTransaction();
                        try {
                            // A failed delete is only logged, and the inserts still run inside the
                            // same transaction.
                            runRecordStore.getDatabase().execSQL("DELETE FROM fencing;");
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        // saved is overwritten on each pass, so it holds only the last insert's
                        // outcome. An empty "m" array commits the now-empty table yet returns "".
                        boolean saved = false;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // startdt and enddt must arrive as JSON integers, because the Integer
                            // cast throws on any other type. The catch then ends the transaction
                            // without marking it successful, so the delete is undone.
                            saved = MainActivity.store.insertFencing("" + jsonObject.get("id"), (String) jsonObject.get("name"), (String) jsonObject.get("center"), (String) jsonObject.get("radius"), (String) jsonObject.get("points"), (String) jsonObject.get("eventno"), String.valueOf((Integer) jsonObject.get("startdt")), String.valueOf((Integer) jsonObject.get("enddt")), "" + jsonObject.get("runtype"));
                        }
                        runRecordStore.getDatabase().setTransactionSuccessful();
                        runRecordStore.getDatabase().endTransaction();
                        if (saved) {
                            if (saved) {
                                return success;
                            }
                            return code;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // inTransaction covers an exception thrown before beginTransaction, such as
                    // from the post or the parse, when there is no transaction to end.
                    if (MainActivity.store.getDatabase().inTransaction()) MainActivity.store.getDatabase().endTransaction();
                }
                return "";
            }
            case 1: {
                String[] args = (String[]) params;
                String result = "";
                try {
                    String schoolNo = MainActivity.store.getSchoolNo();
                    String studentNo = MainActivity.store.getStudentNo();
                    // For school S1, uid U and student 7, the request is
                    // {'schoolno':'S1','uid':'U','studentno':'7'}.
                    String request = "{'schoolno':'" + schoolNo + "','uid':'" + MainActivity.store.getUid() + "','studentno':'" + studentNo + "'}";
                    String response = HttpHelper.post(MainActivity.store.getServerUrl() + "downloadSysParam", request);
                    if (!StringUtils.isBlank(response) && !response.equals("error")) {
                        Map map = (Map) JSON.parse(response);
                        String code = (String) map.get("r");
                        if (code.equals("1")) {
                            JSONArray jsonArray = (JSONArray) map.get("m");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("infoname");
                                String value = jsonObject.getString("infovalue");
                                // An empty stored value is taken to mean the parameter is absent,
                                // so it is inserted; any other stored value is updated.
                                if (!MainActivity.store.getSysParam(name).equals("")) {
                                    MainActivity.store.updateSysParam(name, value);
                                } else {
                                    MainActivity.store.insertSysParam(name, value);
                                }
                            }
                            // result becomes "1" only after every parameter was written. Without a
                            // transaction, an exception partway leaves the earlier writes in place
                            // and returns "".
                            result = code;
                        }
                    } else {
                        // Blank or "error" replies are returned unchanged, null included.
                        result = response;
                    }
                } catch (Exception e) {
                }
                return result;
            }
            case 2: {
                String[] args = (String[]) params;
                String success = "1";
                try {
                    String info = MainActivity.store.getLoginInfo();
                    // getLoginInfo must hold at least three comma-separated fields: student
                    // number, uid and school number, in that order. Fewer fields throw
                    // ArrayIndexOutOfBoundsException, which the catch turns into "".
                    String[] parts = info.split(",");
                    String request = "{'studentno':'" + parts[0] + "','uid':'" + info.split(",")[1] + "','schoolno':'" + info.split(",")[2] + "'}";
                    // Unlike the other modes, this endpoint path carries an Api/webserver/ prefix.
                    String response = HttpHelper.post(MainActivity.store.getServerUrl() + "Api/webserver/downloadRunParam", request);
                    if (StringUtils.isBlank(response) || response.equals("error")) {
                        return response;
                    }
                    Map map = (Map) JSON.parse(response);
                    String code = (String) map.get("r");
                    if (code.equals("1")) {
                        JSONArray jsonArray = (JSONArray) map.get("m");
                        // The rules are cleared and refilled in one transaction, so a bad answer
                        // leaves them as they were.
                        MainActivity.store.getDatabase().beginTransaction();
                        // clearRunParams has no try of its own here, so a failure in it reaches
                        // the outer catch, which ends the transaction unsuccessfully.
                        MainActivity.store.clearRunParams();
                        boolean saved = false;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // All fifteen fields are cast to String. Any value sent as a JSON
                            // number throws ClassCastException and rolls the batch back, while a
                            // missing key simply passes null.
                            saved = MainActivity.store.insertRunParam((String) jsonObject.get("malespeed"), (String) jsonObject.get("maxtimesperday"), (String) jsonObject.get("femalespeed"), (String) jsonObject.get("malemiles"), (String) jsonObject.get("femalemiles"), (String) jsonObject.get("eventno"), (String) jsonObject.get("atttype"), (String) jsonObject.get("eventname"), (String) jsonObject.get("rulestartdt"), (String) jsonObject.get("ruleenddt"), (String) jsonObject.get("starttms"), (String) jsonObject.get("endtms"), (String) jsonObject.get("weekrg"), (String) jsonObject.get("areaid"), (String) jsonObject.get("ruleid"));
                        }
                        MainActivity.store.getDatabase().setTransactionSuccessful();
                        MainActivity.store.getDatabase().endTransaction();
                        if (saved) {
                            if (saved) {
                                return success;
                            }
                            return code;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (MainActivity.store.getDatabase().inTransaction()) MainActivity.store.getDatabase().endTransaction();
                }
                return "";
            }
            default: {
                String[] args = (String[]) params;
                String success = "1";
                try {
                    // Same request shape as mode 0: only the school number is sent.
                    String request = "{'schoolno':'" + MainActivity.store.getSchoolNo() + "'}";
                    String response = HttpHelper.post(MainActivity.store.getServerUrl() + "getRunPath", request);
                    if (StringUtils.isBlank(response) || response.equals("error")) {
                        return response;
                    }
                    Map map = (Map) JSON.parse(response);
                    String code = (String) map.get("r");
                    if (code.equals("1")) {
                        JSONArray jsonArray = (JSONArray) map.get("m");
                        RunRecordStore runRecordStore = MainActivity.store;
                        // The table is emptied and refilled in one transaction, so a bad answer
                        // leaves it as it was.
                        runRecordStore.getDatabase().beginTransaction();
                        try {
                            runRecordStore.getDatabase().execSQL("DELETE FROM passpoint;");
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        // As in mode 0, only the last insert decides between returning "1" and "".
                        boolean saved = false;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // pathtype and pointarray become strings by concatenation, so any JSON
                            // type works and a missing key becomes the text "null". areaid must be
                            // a string, and a missing eventno throws on toString.
                            saved = MainActivity.store.insertPassPoint("" + jsonObject.get("pathtype"), (String) jsonObject.get("areaid"), "" + jsonObject.get("pointarray"), jsonObject.get("eventno").toString());
                        }
                        runRecordStore.getDatabase().setTransactionSuccessful();
                        runRecordStore.getDatabase().endTransaction();
                        if (saved) {
                            if (saved) {
                                return success;
                            }
                            return code;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (MainActivity.store.getDatabase().inTransaction()) MainActivity.store.getDatabase().endTransaction();
                }
                return "";
            }
        }
    }
}
