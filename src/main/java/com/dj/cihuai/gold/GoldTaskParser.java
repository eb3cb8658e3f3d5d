/*
 * Turns the gold task configuration JSON into task objects keyed by task type. parseConfig checks
 * the response envelope, caches the raw string and a timestamp through SPHelper, then passes the
 * config array to parseTasks. parseTasks builds each entry with createTask and, for types that
 * GoldTaskType.needConfigInfoTask flags, attaches reward Config entries through addConfigs.
 * createTask picks a GoldTasknd subclass from the numeric type, fills the subclass-specific
 * fields, then sets the shared id and count fields on whatever it created.
 */
package com.dj.cihuai.gold;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.Bubble;
import com.torbedor.iReader.task.gold2.bean.Config;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldClickTask;
import com.torbedor.iReader.task.gold2.bean.GoldPopTask;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.SStatus;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoldTaskParser {

    /**
     * The if-chain picks the subclass by type; any type number not listed falls through to a plain
     * GoldTasknd, so unknown types still produce a task carrying the common fields.
     */
    private static GoldTasknd createTask(int taskType, JSONObject o) {
        GoldTasknd task = null;
        if (17 == taskType) {
            task = new GoldChapTask();
            //read time task
            int leastTime = o.optInt("leastTime");
            ((GoldChapTask) task).setLeastTime(leastTime);
        } else if (16 == taskType) {
            task = new GoldClickTask();

            //click page time
            int time = o.optInt("time");
            ((GoldClickTask) task).setTime(time);
        } else if (999 == taskType) {
            task = new GoldPopTask();

            int chapTaskCount = o.optInt("chapterCount");
            ((GoldPopTask) task).setChapTaskCount(chapTaskCount);
        } else if (29 == taskType) {
            task = new GoldReadEndBubbleTask();
            String showName = o.optString("showName", "");
            String content = o.optString("content", "");
            Extension extension = Extension.parseJSON(o.optJSONObject("extension"));
            Bubble bubble = Bubble.parseJSON(o.optJSONObject("bubble"));
            SStatus status = SStatus.parseJSON(o.optJSONObject("status"));
            ((GoldReadEndBubbleTask) task).setShowName(showName);
            ((GoldReadEndBubbleTask) task).setContent(content);
            ((GoldReadEndBubbleTask) task).setExtension(extension);
            ((GoldReadEndBubbleTask) task).setBubble(bubble);
            ((GoldReadEndBubbleTask) task).setStatus(status);
        } else if (30 == taskType || 31 == taskType) {
            task = new RedEnvelopesTask();
            String showName = o.optString("showName", "");
            String content = o.optString("content", "");
            Extension extension = Extension.parseJSON(o.optJSONObject("extension"));
            SStatus status = SStatus.parseJSON(o.optJSONObject("status"));
            ((RedEnvelopesTask) task).setShowName(showName);
            ((RedEnvelopesTask) task).setContent(content);
            ((RedEnvelopesTask) task).setExtension(extension);
            ((RedEnvelopesTask) task).setStatus(status);
            // Types 30 and 31 also update static state in RedEnvelopesTask, passing the parsed
            // drawTime, but only when a status object was parsed as non-null.
            if (status != null) RedEnvelopesTask.updateCompleteTaskTimeStamp(taskType, status.getDrawTime());
        } else if (28 == taskType) {
            // Type 28 uses the same class as type 29 but sets only name, content and extension,
            // leaving bubble and status unset.
            task = new GoldReadEndBubbleTask();
            String showName = o.optString("showName", "");
            String content = o.optString("content", "");
            Extension extension = Extension.parseJSON(o.optJSONObject("extension"));
            ((GoldReadEndBubbleTask) task).setShowName(showName);
            ((GoldReadEndBubbleTask) task).setContent(content);
            ((GoldReadEndBubbleTask) task).setExtension(extension);
        }

        if (null == task) {
            task = new GoldTasknd();
        }

        // Missing fields fall back to defaults: incrId and count become 0, remainingCount 0, and
        // cliShowNum -1; for example {"type":16,"count":5} yields group 0, total 5, remaining 0
        // and cliShowNum -1.
        int groupId = o.optInt("incrId");
        int totalCount = o.optInt("count");
        int remainCount = o.optInt("remainingCount", 0);
        int cliShowNum = o.optInt("cliShowNum", -1);
        o.optString("expId", "");
        o.optString("groupKey", "");

        task.setGroupId(groupId);
        task.setType(taskType);
        task.setTotalCount(totalCount);
        task.setRemainCount(remainCount);
        task.setCliShowNum(cliShowNum);
        return task;
    }

    /**
     * Parses the gold task config response, caches it and returns the tasks keyed by type.
     * Returns null when the response is empty, not successful, switched off or has no config.
     */
    public static Map<Integer, GoldTasknd> parseConfig(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            return null;
        }

        try {
            JSONObject o = new JSONObject(strJson);

            // optInt returns 0 when "code" is absent, so a response without a code is handled like
            // a successful one; likewise a missing "switch" reads as 0 and returns null.
            int code = o.optInt("code");
            if (code == 0) {
                JSONObject body = o.optJSONObject("body");
                if (body == null) {
                    return null;
                } else {
                    int aSwitch = body.optInt("switch");
                    if (aSwitch == 0) {
                        return null;
                    }
                }
                JSONArray taskArray = body.optJSONArray("config");

                if (taskArray == null || taskArray.length() == 0) {
                    return null;
                }

                //解析成功
                SPHelper.getInstance().setString("key_gold_cfg2", strJson);
                SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                return parseTasks(taskArray);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and then falls through to the final null return.
            LOG.e(e);
        }

        return null;
    }

    /**
     * Appends one Config per array element in array order; fields missing from an element are set
     * to 0.
     */
    private static void addConfigs(GoldTasknd task, JSONArray array) {
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject o = array.optJSONObject(i);
            int id = o.optInt("incrId");
            int coin = o.optInt("coin");
            int ratio = o.optInt("ratio");
            int type = o.optInt("type");
            int gid = o.optInt("group");
            Config cfg = new Config();
            cfg.setCoinNum(coin);
            cfg.setRatio(ratio);
            cfg.setId(id);
            cfg.setType(type);
            cfg.setGroup(gid);
            task.addConfig(cfg);
        }
    }

    /**
     * Tasks are keyed by type, so when two entries share a type the later one replaces the earlier
     * in the map.
     */
    private static Map<Integer, GoldTasknd> parseTasks(JSONArray array) {
        Map<Integer, GoldTasknd> tasks = new HashMap<>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject o = array.optJSONObject(i);
            int taskType = o.optInt("type");
            GoldTasknd task = createTask(taskType, o);

            if (GoldTaskType.needConfigInfoTask(taskType)) {
                JSONArray array1 = o.optJSONArray("config");
                // When a task type that needs config has no "config" array, parsing stops and
                // returns the tasks collected so far; the current entry and all later ones are
                // left out.
                if (array1 == null || array.length() == 0) {
                    return tasks;
                }
                addConfigs(task, array1);
            }
            tasks.put(taskType, task);
        }
        return tasks;
    }
}
