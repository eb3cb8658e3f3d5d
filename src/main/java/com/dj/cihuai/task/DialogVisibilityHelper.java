/*
 * Looks up one gold task by type in the cached gold-task config string and builds the matching
 * task object from its JSON entry. getTask re-reads and parses the cache on every call, so a
 * changed config shows on the next lookup. createTask then picks the task class by type and fills
 * the shared fields. One shared instance serves all callers and keeps no state of its own.
 */
package com.dj.cihuai.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹窗里用到的金币任务：从缓存的金币任务配置（SPHelper 的 key_gold_cfg2，格式
 * {"code":0,"body":{"switch":1,"config":[{"type":28,"showName":"...","incrId":1,"count":3,"remainingCount":2}]}}）
 * 里按类型取出
 */
public class DialogVisibilityHelper {

    public static final String KEY_GOLD_CFG = "key_gold_cfg2";

    private static final DialogVisibilityHelper sInstance = new DialogVisibilityHelper();

    public static DialogVisibilityHelper getInstance() {
        return sInstance;
    }

    /**
     * @return 配置里该类型的任务，没有或开关关闭时为 null
     */
    public GoldTasknd getTask(int taskType) {
        String cfg = SPHelper.getInstance().getString(KEY_GOLD_CFG, "");
        if (TextUtils.isEmpty(cfg)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject(cfg).optJSONObject("body");
            // A missing body, or a switch of 0, turns every task off. An absent "switch" also
            // counts as 0, because optInt defaults to 0.
            if (body == null || body.optInt("switch") == 0) {
                return null;
            }
            JSONArray config = body.optJSONArray("config");
            // The first entry whose type matches wins, and later entries of the same type are
            // ignored. A missing config array ends the loop at once.
            for (int i = 0; config != null && i < config.length(); i++) {
                JSONObject o = config.optJSONObject(i);
                if (o != null && o.optInt("type") == taskType) {
                    return createTask(taskType, o);
                }
            }
        } catch (Exception e) {
            // A cached string that fails to parse is treated like an absent task rather than
            // thrown to the caller.
            return null;
        }
        return null;
    }

    private static GoldTasknd createTask(int taskType, JSONObject o) {
        GoldTasknd task;
        // Types 28 and 29 get a bubble task and types 30 and 31 a red envelope task, each with
        // showName and content. Any other type gets a plain task without them.
        if (taskType == 28 || taskType == 29) {
            GoldReadEndBubbleTask bubble = new GoldReadEndBubbleTask();
            bubble.setShowName(o.optString("showName", ""));
            bubble.setContent(o.optString("content", ""));
            task = bubble;
        } else if (taskType == 30 || taskType == 31) {
            RedEnvelopesTask envelope = new RedEnvelopesTask();
            envelope.setShowName(o.optString("showName", ""));
            envelope.setContent(o.optString("content", ""));
            task = envelope;
        } else {
            task = new GoldTasknd();
        }
        task.setGroupId(o.optInt("incrId"));
        task.setType(taskType);
        task.setTotalCount(o.optInt("count"));
        // remainingCount falls back to 0 and cliShowNum to -1, while incrId and count fall back to
        // 0. For example, type 28 with {"incrId":1,"count":3,"remainingCount":2} gives a bubble
        // task with group 1, total 3, remain 2 and cliShowNum -1.
        task.setRemainCount(o.optInt("remainingCount", 0));
        task.setCliShowNum(o.optInt("cliShowNum", -1));
        return task;
    }
}
