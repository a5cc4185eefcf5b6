/*
 * Handles the choice of a run plan from the dialog. onClick clears the previous run's state, loads
 * the bound user's ids, then loadPlan fills the rule, checkpoints and fence from the plan,
 * passpoint and fencing tables. Finally it adds the countdown views to the progress bar's parent.
 * loadPlan must finish before those views are added, because the run started after the countdown
 * uses the fields it sets.
 */
package app.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.MainActivity;

import app.data.RunRecordStore;
import app.model.PlanRule;
import app.model.RunPoint;
import app.run.RunFragment;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * The chosen run plan (list entries are "ruleid,eventname,atttype"): its rule is loaded into the
 * run page and the countdown before the run begins.
 */
public final class PlanItemClickListener implements DialogInterface.OnClickListener {
    public final RunFragment fragment;
    public final ArrayList<String> list;
    public final String nowTime;
    public final String weekDay;

    public PlanItemClickListener(RunFragment fragment, ArrayList<String> list, String nowTime, String weekDay) {
        this.fragment = fragment;
        this.list = list;
        this.nowTime = nowTime;
        this.weekDay = weekDay;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the list before the countdown views appear.
        dialog.dismiss();
        RunFragment f = fragment;
        // A new run: nothing of an earlier run on this page carries over.
        f.runPoints = new ArrayList<RunPoint>();
        f.trackPoints = new ArrayList<>();
        f.lastLocation = null;
        f.currentLatLng = null;
        f.reachedPointId = null;
        f.nextCheckpointIndex = 1;
        f.stopped = false;
        f.schoolNo = MainActivity.store.getSchoolNo();
        f.trackerNo = MainActivity.store.getStudentNo();
        loadPlan(f, list.get(which));
        f.addTimerViews((ViewGroup) f.progressView.getParent());
    }

    /**
     * The plan's rule: eventNo (the rule id), ruleName, regionFlag (the attendance type; "1"
     * records no track), the checkpoints of its area's path (passpoint.pointarray, a JSON array of
     * {"id","gps":"lat,lng","radius","type","must","delay","desc"}) into rulesJson, planRules,
     * checkpointCount and unreachedPoints (the ids of type "2"), and the area's fence
     * (fencing.points, "lat,lng;lat,lng;...") into fenceVertices.
     */
    public static void loadPlan(RunFragment f, String entry) {
        // An entry "7,Morning run" gives eventNo "7", ruleName "Morning run" and regionFlag "".
        // Extra commas in the name would split it further.
        String[] parts = entry.split(",");
        f.eventNo = parts[0];
        f.ruleName = parts.length > 1 ? parts[1] : "";
        f.regionFlag = parts.length > 2 ? parts[2] : "";
        f.rulesJson = "";
        f.fenceVertices = null;
        f.planRules = new ArrayList<PlanRule>();
        f.unreachedPoints.clear();
        // unreachedPoints is cleared rather than replaced, so it must already exist on the
        // fragment.
        f.checkpointCount = 0;

        RunRecordStore store = MainActivity.store;
        String eventno = "";
        String areaid = "";
        try {
            // Without a plan row for this rule, eventno and areaid stay "", and the two queries
            // below look those values up as they are.
            Cursor cursor = store.getReadDatabase().rawQuery("select eventno,areaid from plan where ruleid = ?", new String[]{f.eventNo});
            if (cursor.moveToFirst()) {
                eventno = cursor.getString(0);
                areaid = cursor.getString(1);
            }
            cursor.close();
            cursor = store.getReadDatabase().rawQuery("select pointarray from passpoint where areaid = ? and eventno = ?", new String[]{areaid, eventno});
            if (cursor.moveToFirst()) {
                f.rulesJson = cursor.getString(0);
            }
            cursor.close();
            cursor = store.getReadDatabase().rawQuery("select points from fencing where id = ?", new String[]{areaid});
            // split drops trailing empty strings, so "a;b;" gives two vertices.
            if (cursor.moveToFirst() && !StringUtils.isBlank(cursor.getString(0))) {
                f.fenceVertices = cursor.getString(0).trim().split(";");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a checkpoint array, rulesJson is set to "" and no checkpoints are loaded, so
        // checkpointCount stays 0.
        if (StringUtils.isBlank(f.rulesJson)) {
            f.rulesJson = "";
            return;
        }
        JSONArray rules = JSON.parseArray(f.rulesJson);
        for (int i = 0; i < rules.size(); i++) {
            JSONObject item = rules.getJSONObject(i);
            PlanRule rule = new PlanRule();
            // Missing keys take defaults. For example {"id":5,"gps":"30.1,120.2"} gives pointId
            // "5", radius "30", pointType "1", mustFlag "1" and delayFlag "0". Without an id the
            // point number is the 1-based position.
            rule.pointId = text(item, "id", String.valueOf(i + 1));
            rule.location = text(item, "gps", "");
            rule.radius = text(item, "radius", "30");
            rule.pointType = text(item, "type", "1");
            rule.mustFlag = text(item, "must", "1");
            rule.delayFlag = text(item, "delay", "0");
            rule.description = text(item, "desc", "");
            f.planRules.add(rule);
            if (rule.pointType.equals("2")) {
                f.unreachedPoints.add(rule.pointId);
            }
        }
        f.checkpointCount = f.planRules.size();
        // Checkpoints are drawn here only when the area has no fence vertices.
        if (f.checkpointCount > 0 && (f.fenceVertices == null || f.fenceVertices.length == 0)) {
            f.drawCheckpoints(f.planRules);
        }
    }

    private static String text(JSONObject item, String key, String fallback) {
        // Numbers and other JSON values become text through String.valueOf, so an id of 5 becomes
        // "5". A JSON null counts as missing.
        Object value = item.get(key);
        return value == null ? fallback : String.valueOf(value);
    }
}
