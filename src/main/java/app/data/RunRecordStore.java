/*
 * Every read and write in the app goes through this SQLite helper. Runs live in rundata, where
 * status "0" marks a run waiting for upload and the track bytes sit in a BLOB matched by begin and
 * end time. Sync code fills fencing, passpoint, plan and schoollist; sysparam and config hold name
 * and value pairs. userinfo and logininfo are emptied before each save, and the getters read their
 * first row. Private helpers first, insert and update hold the query, insert and execute patterns
 * that most methods delegate to.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's one local store: runs and their tracks, the synced fences, paths, run rules, school
 * list and system parameters, config values, and the bound user with its login.
 */
public final class RunRecordStore extends SQLiteOpenHelper {
    /**
     * Each entry is a table name plus its column list, prefixed with CREATE TABLE IF NOT EXISTS in
     * onCreate. Only rundata has an auto id; schoollist, sysparam and config are keyed by their
     * first column.
     */
    private static final String[] TABLES = {
            "rundata (id INTEGER PRIMARY KEY AUTOINCREMENT, begintime TEXT, endtime TEXT, distance TEXT, time TEXT, eventno TEXT, status TEXT, pointstatus TEXT, pathseq TEXT, studentno TEXT, ruleid TEXT, location BLOB)",
            "fencing (id TEXT, name TEXT, center TEXT, radius TEXT, points TEXT, eventno TEXT, startdt TEXT, enddt TEXT, runtype TEXT)",
            "passpoint (pathtype TEXT, areaid TEXT, pointarray TEXT, eventno TEXT)",
            "plan (malespeed TEXT, maxtimesperday TEXT, femalespeed TEXT, malemiles TEXT, femalemiles TEXT, eventno TEXT, atttype TEXT, eventname TEXT, startdt TEXT, enddt TEXT, starttm TEXT, endtm TEXT, weekrg TEXT, areaid TEXT, ruleid TEXT)",
            "schoollist (schoolno TEXT PRIMARY KEY, schoolname TEXT, address TEXT, h5url TEXT, androidkey TEXT, parameter TEXT)",
            "sysparam (infoname TEXT PRIMARY KEY, infovalue TEXT)",
            "config (name TEXT PRIMARY KEY, value TEXT)",
            "userinfo (realname TEXT, schoolno TEXT, schoolname TEXT, sfz TEXT, studentno TEXT, csrq TEXT, gender TEXT, serverpath TEXT, uid TEXT, platform TEXT)",
            "logininfo (studentno TEXT, uid TEXT, sfz TEXT, token TEXT, device TEXT, logintime TEXT, status TEXT)"};

    public RunRecordStore(Context context) {
        // SQLiteOpenHelper opens or creates the database file at version 1 on first use, not here.
        super(context, "hongqingting.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changing a column here does not
        // alter an existing database.
        for (String table : TABLES) db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadDatabase() {
        return getReadableDatabase();
    }

    public net.sqlcipher.database.SQLiteDatabase getWriteDatabase() {
        return new net.sqlcipher.database.SQLiteDatabase(getWritableDatabase());
    }

    // First column of the first row, "" when there is none.
    private String first(String sql, String... args) {
        // Arguments are bound as text. When there is no row, or the column is null, the result is
        // "", so callers cannot tell a missing row from an empty value.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            String value = cursor.moveToFirst() ? cursor.getString(0) : null;
            return value == null ? "" : value;
        }
    }

    /**
     * columns is split on commas and matched to values by position. A values array shorter than
     * the names throws ArrayIndexOutOfBoundsException. The result is false when
     * SQLiteDatabase.insert reports -1, for example on a duplicate primary key.
     */
    private boolean insert(String table, String columns, String... values) {
        ContentValues row = new ContentValues();
        String[] names = columns.split(",");
        for (int i = 0; i < names.length; i++) row.put(names[i], values[i]);
        return getWritableDatabase().insert(table, null, row) != -1;
    }

    /**
     * execSQL binds args in order to the question marks and returns nothing, so callers cannot see
     * how many rows changed.
     */
    private void update(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    // --- runs ---

    public long insertRunData(String begintime, String endtime, String distance, String time, String eventno, String pointstatus) {
        // A new run always starts with status "0", the not-uploaded value. pathseq and ruleid
        // start as "". studentno is the bound user's, or "" when none is bound.
        ContentValues row = new ContentValues();
        row.put("begintime", begintime);
        row.put("endtime", endtime);
        row.put("distance", distance);
        row.put("time", time);
        row.put("eventno", eventno);
        row.put("status", "0");
        row.put("pointstatus", pointstatus);
        row.put("pathseq", "");
        row.put("studentno", getStudentNo());
        row.put("ruleid", "");
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("rundata", null, row);
    }

    // The teacher's run: stored like a student's run, waiting for upload.
    public long saveRunRecord(String begintime, String endtime, String distance, String time, String eventno, String pointstatus) {
        return insertRunData(begintime, endtime, distance, time, eventno, pointstatus);
    }

    // The run's track (compressed or encoded bytes) goes into its row.
    public void saveTrackData(String begintime, String endtime, byte[] track) {
        ContentValues row = new ContentValues();
        row.put("location", track);
        // Every row with this begin and end time gets the bytes. When no row matches, nothing
        // changes and no error is raised.
        getWritableDatabase().update("rundata", row, "begintime = ? and endtime = ?", new String[]{begintime, endtime});
    }

    public void saveTrack(String begintime, String endtime, byte[] track) {
        saveTrackData(begintime, endtime, track);
    }

    // The stored track bytes as an ISO-8859-1 string (one char per byte); "" without a track.
    public String getLocation(String begintime, String endtime) {
        try (Cursor cursor = getReadableDatabase().rawQuery("select location from rundata where begintime = ? and endtime = ?", new String[]{begintime, endtime})) {
            byte[] track = cursor.moveToFirst() ? cursor.getBlob(0) : null;
            // ISO-8859-1 maps each byte to exactly one char in the range 0 to 255, so getBytes
            // with the same charset recovers the stored bytes unchanged.
            return track == null ? "" : new String(track, StandardCharsets.ISO_8859_1);
        }
    }

    public String getRunPath(String begintime, String endtime) {
        return getLocation(begintime, endtime);
    }

    public int getPendingUploadCount() {
        // count(*) always returns one row, so the text is a number, and "0" when nothing is
        // pending. Runs saved under another student number are not counted.
        return Integer.parseInt(first("select count(*) from rundata where status = '0' and studentno = ?", getStudentNo()));
    }

    public void updateStatus(int status, String begintime, String endtime) {
        // The int is stored as text, matching the "0" to "4" labels the run list shows.
        update("update rundata set status = ? where begintime = ? and endtime = ?", String.valueOf(status), begintime, endtime);
    }

    public void clearRunData() {
        // Removes every run together with its track.
        update("delete from rundata");
    }

    // --- synced data ---

    public boolean insertFencing(String id, String name, String center, String radius, String points, String eventno, String startdt, String enddt, String runtype) {
        // A fence's points column holds "lat,lng;lat,lng;..." text that the plan loader splits on
        // semicolons.
        return insert("fencing", "id,name,center,radius,points,eventno,startdt,enddt,runtype", id, name, center, radius, points, eventno, startdt, enddt, runtype);
    }

    public boolean insertPassPoint(String pathtype, String areaid, String pointarray, String eventno) {
        return insert("passpoint", "pathtype,areaid,pointarray,eventno", pathtype, areaid, pointarray, eventno);
    }

    public boolean insertRunParam(String malespeed, String maxtimesperday, String femalespeed, String malemiles, String femalemiles, String eventno, String atttype, String eventname, String startdt, String enddt, String starttm, String endtm, String weekrg, String areaid, String ruleid) {
        // Each sync may add another row for the same rule. Readers use only the first matching
        // row, so clearRunParams comes before a fresh sync.
        return insert("plan", "malespeed,maxtimesperday,femalespeed,malemiles,femalemiles,eventno,atttype,eventname,startdt,enddt,starttm,endtm,weekrg,areaid,ruleid",
                malespeed, maxtimesperday, femalespeed, malemiles, femalemiles, eventno, atttype, eventname, startdt, enddt, starttm, endtm, weekrg, areaid, ruleid);
    }

    public void clearRunParams() {
        update("delete from plan");
    }

    // The event number of a run rule, "" when no rule has that id.
    public String getEventNo(String ruleid) {
        // Reads the first plan row with this rule id.
        return first("select eventno from plan where ruleid = ?", ruleid);
    }

    public String findEventNo(String ruleid) {
        return getEventNo(ruleid);
    }

    public String getAttType(String eventno) {
        return first("select atttype from plan where eventno = ?", eventno);
    }

    // Distance and speed limits of an event; empty when the event has no rule.
    public HashMap<String, String> getEventRules(String eventno) {
        HashMap<String, String> rules = new HashMap<>();
        // Only the first plan row of the event is read. The keys are the column names malespeed,
        // femalespeed, malemiles and femalemiles, and a null column is stored as a null value.
        try (Cursor cursor = getReadableDatabase().rawQuery("select malespeed,femalespeed,malemiles,femalemiles from plan where eventno = ?", new String[]{eventno})) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) rules.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return rules;
    }

    public String getSysParam(String name) {
        return first("select infovalue from sysparam where infoname = ?", name);
    }

    public void insertSysParam(String name, String value) {
        // infoname is the primary key, so inserting a name that already exists fails and keeps the
        // old value. updateSysParam is the way to change it.
        insert("sysparam", "infoname,infovalue", name, value);
    }

    public void updateSysParam(String name, String value) {
        // Changes nothing when the name was never inserted.
        update("update sysparam set infovalue = ? where infoname = ?", value, name);
    }

    public String getConfig(String name) {
        return first("select value from config where name = ?", name);
    }

    public String getValue(String name) {
        return getConfig(name);
    }

    public void insertConfig(String name, String value) {
        // As with sysparam, an existing name is kept; use updateConfig to change it.
        insert("config", "name,value", name, value);
    }

    public void updateConfig(String name, String value) {
        update("update config set value = ? where name = ?", value, name);
    }

    // --- schools ---

    public void saveSchool(String schoolno, String schoolname, String address, String h5url, String androidkey, String parameter, Context context) {
        // INSERT OR REPLACE keyed by schoolno, so syncing the same school again overwrites its row
        // instead of failing.
        update("insert or replace into schoollist (schoolno,schoolname,address,h5url,androidkey,parameter) values (?,?,?,?,?,?)",
                schoolno, schoolname, address, h5url, androidkey, parameter);
    }

    // The stored schools as a JSON array of objects.
    public String getSchoolList() {
        JSONArray schools = new JSONArray();
        try (Cursor cursor = getReadableDatabase().rawQuery("select * from schoollist", null)) {
            while (cursor.moveToNext()) {
                JSONObject school = new JSONObject();
                // Keys are the schoollist column names. With no schools the result is "[]".
                for (int i = 0; i < cursor.getColumnCount(); i++) school.put(cursor.getColumnName(i), cursor.getString(i));
                schools.add(school);
            }
        }
        return schools.toJSONString();
    }

    public String getServerPath(String schoolno) {
        // The school's server path is its address column, "" for an unknown school.
        return first("select address from schoollist where schoolno = ?", schoolno);
    }

    // The school's platform is its h5 page.
    public String getPlatform(String schoolno) {
        return first("select h5url from schoollist where schoolno = ?", schoolno);
    }

    // --- bound user ---

    public void saveUserInfo(String realname, String schoolno, String schoolname, String sfz, String studentno, String csrq, String gender) {
        // Deleting first keeps userinfo to the single row saved here. serverpath, uid and platform
        // stay null until the update methods below fill them.
        update("delete from userinfo");
        insert("userinfo", "realname,schoolno,schoolname,sfz,studentno,csrq,gender", realname, schoolno, schoolname, sfz, studentno, csrq, gender);
    }

    public void saveLoginInfo(String studentno, String uid, String sfz, String token, String device, String logintime, String status) {
        // Keeps logininfo to one row, the latest login.
        update("delete from logininfo");
        insert("logininfo", "studentno,uid,sfz,token,device,logintime,status", studentno, uid, sfz, token, device, logintime, status);
    }

    public void clearUserInfo() {
        update("delete from userinfo");
        update("delete from logininfo");
    }

    public void updateServerPath(String serverpath, String realname) {
        // These updates match on realname, so they change the saved user only when the name is
        // passed exactly as stored.
        update("update userinfo set serverpath = ? where realname = ?", serverpath, realname);
    }

    public void updateUid(String uid, String realname) {
        update("update userinfo set uid = ? where realname = ?", uid, realname);
    }

    public void updatePlatform(String platform, String realname) {
        update("update userinfo set platform = ? where realname = ?", platform, realname);
    }

    public String getStudentNo() {
        // No where clause, so this reads the first userinfo row, the one saveUserInfo wrote.
        return first("select studentno from userinfo");
    }

    public String getSchoolNo() {
        return first("select schoolno from userinfo");
    }

    public String getLocalSchoolNo() {
        return getSchoolNo();
    }

    public String getUid() {
        return first("select uid from userinfo");
    }

    public String getGender() {
        return first("select gender from userinfo");
    }

    public String getServerUrl() {
        return first("select serverpath from userinfo");
    }

    public String getServerUrl(String schoolno) {
        // Reads the bound user's server path only when that user belongs to the given school,
        // otherwise "".
        return first("select serverpath from userinfo where schoolno = ?", schoolno);
    }

    // "studentno,uid,schoolno" of the bound user; "" when none is bound.
    public String getUserInfo() {
        // In SQLite, || yields null when any operand is null. A null studentno or schoolno
        // therefore makes the whole value "", while a null uid becomes empty text. For example
        // studentno "s1", uid null and schoolno "10" gives "s1,,10".
        return first("select studentno || ',' || ifnull(uid, '') || ',' || schoolno from userinfo");
    }

    public String getLoginInfo() {
        return getUserInfo();
    }

    public String getStatus() {
        return first("select status from logininfo");
    }

    // One "realname,studentno,schoolname,schoolno" entry per bound user.
    public ArrayList<String> loadBindingInfo() {
        ArrayList<String> info = new ArrayList<>();
        // A row with a null realname, studentno, schoolname or schoolno yields a null entry,
        // because of the null rule of ||.
        try (Cursor cursor = getReadableDatabase().rawQuery("select realname || ',' || studentno || ',' || schoolname || ',' || schoolno from userinfo", null)) {
            while (cursor.moveToNext()) info.add(cursor.getString(0));
        }
        return info;
    }
}
