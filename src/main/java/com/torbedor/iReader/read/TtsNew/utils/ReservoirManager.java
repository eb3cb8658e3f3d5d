/*
 * Manages a reward-task dialog listing tasks that are parsed from a strategy Bundle; there is one
 * static instance at a time, and initInstance replaces it. A static map, shared by all instances
 * and kept through destroyInstance, records which other dialogs are on screen.
 * canShowReservoirDialog lets this dialog appear only when none of those, apart from a named
 * exception, is showing and its own dialog is not up. Task JSON is read from a single Bundle key
 * and parsed with fastjson each time tasks are needed, both to show the list and to count tasks
 * for tracked events.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.TtsNew.bean.AdReservoirData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓄水池：看激励视频或资讯领听书时长的任务弹窗。策略里有任务时才算支持；
 * 其他弹窗（初始化、每日赠送、章节解锁）在显示时它让路
 */
public class ReservoirManager {

    private static final String KEY_TASKS = "param_tts_reservoir_task";

    /**
     * Set by initInstance and cleared by destroyInstance; getInstance returns null when no
     * instance is set.
     */
    private static ReservoirManager sInstance;
    /** 各个入口的弹窗是否正在显示 */
    private static final Map<String, Boolean> sDialogStates = new HashMap<>();

    private final Context context;
    private final String scene;
    private AlertDialog dialog;

    private ReservoirManager(Context context, String scene) {
        this.context = context;
        this.scene = scene;
    }

    public static ReservoirManager initInstance(Context context, String scene) {
        // Dismisses any previous instance's dialog before that instance is replaced, so it does
        // not outlive its manager.
        destroyInstance();
        sInstance = new ReservoirManager(context, scene);
        return sInstance;
    }

    public static ReservoirManager getInstance() {
        return sInstance;
    }

    public static void destroyInstance() {
        if (sInstance != null && sInstance.dialog != null) {
            sInstance.dialog.dismiss();
            sInstance.dialog = null;
        }
        sInstance = null;
    }

    /**
     * 策略里配了蓄水池任务才算支持
     */
    public static boolean isSupportReservoir(Bundle config) {
        // Only checks that the key holds a non-empty string; the JSON may still fail to parse,
        // which getTasks reports as null.
        return config != null && !TextUtils.isEmpty(config.getString(KEY_TASKS, ""));
    }

    /**
     * 某个入口的弹窗显示（show 为 true）或消失
     */
    public static void notifyShowDialog(String entry, boolean show) {
        setDialogShowState(entry, show);
    }

    public static void setDialogShowState(String entry, boolean show) {
        if (entry == null) {
            return;
        }
        // Synchronized on the map itself, the same lock canShowReservoirDialog holds while it
        // reads the map.
        synchronized (sDialogStates) {
            sDialogStates.put(entry, show);
        }
    }

    /**
     * 上报蓄水池入口的曝光或点击
     */
    public static void onEntranceEvent(String event, String position, Bundle config, String bookName,
                                       String bookId, String chapterId) {
        try {
            JSONObject params = new JSONObject();
            params.put("position", position);
            params.put("book_name", bookName);
            params.put("book_id", bookId);
            params.put("chapter_id", chapterId);
            // Counts 0 when the strategy has no tasks or its JSON cannot be parsed.
            params.put("task_count", getTasks(config) == null ? 0 : getTasks(config).size());
            // Any exception while building or sending the event is dropped, so tracking does not
            // interrupt the caller.
            SensorsDataHelper.trackEvent2(event, params);
        } catch (Exception e) {
        }
    }

    private static List<AdReservoirData> getTasks(Bundle config) {
        if (!isSupportReservoir(config)) {
            return null;
        }
        try {
            // Parses a fresh list on every call; nothing is cached.
            return JSON.parseArray(config.getString(KEY_TASKS, ""), AdReservoirData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 除 except 外没有别的弹窗在显示时才能弹蓄水池；except 传入的入口记为已处理
     */
    public boolean canShowReservoirDialog(String except, boolean show) {
        synchronized (sDialogStates) {
            if (!TextUtils.isEmpty(except)) {
                // Writes the caller's own state first, so the loop below reads the updated map.
                sDialogStates.put(except, show);
            }
            for (Map.Entry<String, Boolean> entry : sDialogStates.entrySet()) {
                // Any other entry marked as showing blocks the dialog. With {init: true, daily:
                // false} and except "daily", init blocks and the result is false. With except
                // "init", no other entry is true, so only this manager's own dialog is checked.
                if (Boolean.TRUE.equals(entry.getValue()) && !TextUtils.equals(entry.getKey(), except)) {
                    return false;
                }
            }
        }
        return dialog == null || !dialog.isShowing();
    }

    /**
     * 弹出任务列表。没有任务或没有页面时不弹，返回 false。directly 为时长用完时直接弹出（不能点外面关掉）
     */
    public boolean showReservoirDialog(boolean directly) {
        // Tasks are read again from the current strategy each time, so a changed strategy takes
        // effect at the next show.
        List<AdReservoirData> tasks = getTasks(VideoAdHelper.getReservoirStrategy());
        if (tasks == null || tasks.isEmpty() || context == null) {
            return false;
        }
        if (dialog != null && dialog.isShowing()) {
            // A dialog already on screen counts as success without being rebuilt.
            return true;
        }
        String[] items = new String[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            AdReservoirData task = tasks.get(i);
            // Ad type 0 is labelled as a video task and any other value as an info task; the
            // minutes are the base plus the extra reward, so 10 + 5 gives 15.
            items[i] = "看" + (task.getAdType() == 0 ? "视频" : "资讯") + "领取"
                    + (task.getBaseRewardVal() + task.getAddRewardVal()) + "分钟";
        }
        try {
            // When directly is true, the back key and outside taps cannot cancel the dialog; only
            // its cancel button closes it.
            dialog = new AlertDialog.Builder(context)
                    .setTitle("领取免费听书时长")
                    .setItems(items, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(!directly)
                    .create();
            dialog.show();
        } catch (Exception e) {
            // If creating or showing the dialog throws, the reference is dropped and the caller is
            // told that nothing was shown.
            dialog = null;
            return false;
        }
        return true;
    }

    public String getScene() {
        return scene;
    }
}
