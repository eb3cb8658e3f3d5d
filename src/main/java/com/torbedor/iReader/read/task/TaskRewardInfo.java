/*
 * Parses one chapter-end coin round from JSON into display flags and a list of TaskItem cards,
 * then answers questions about the round: whether any card is unclaimed, whether any was claimed,
 * which animations or video entry apply, and which titles to show. A card's state comes only from
 * its status number, where 1 counts as done and 2 as clickable. The flip animation is one-shot per
 * object: after markFlipStarted, isFlipAnim stays false.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 章末领金币任务：一轮里有若干张金币卡片（子任务）
 */
public class TaskRewardInfo {

    /** 当前轮数 */
    public int positionNumber;
    /** 策略id */
    public String strategyId;
    /** 任务id */
    public String taskId;
    public String titleText;
    /** 卡片翻开后的标题 */
    public String dialogTitleText;
    /** 1 显示手势引导动画 */
    public int handAnim;
    /** 1 需要看视频领取 */
    public int video;
    /** 1 卡片翻转动画 */
    public int flipAnim;
    /**
     * Not read from JSON. Each parse creates a new object that starts at false, so a new response
     * enables the flip again.
     */
    private boolean flipStarted;
    /**
     * Starts empty; parse adds only the entries of list that are objects.
     */
    public List<TaskItem> items = new ArrayList<>();

    /**
     * 一张金币卡片
     */
    public static class TaskItem {
        /** 卡片背景：未完成 */
        public static final int TASK_ITEM_STATUS_DRAWABLE_UNDO = 0;
        /** 卡片背景：已领取 */
        public static final int TASK_ITEM_STATUS_DRAWABLE_DONE = 1;
        /** 卡片背景：可领取 */
        public static final int TASK_ITEM_STATUS_DRAWABLE_CAN = 2;

        public String subTaskId;
        public int coinNum;
        /** 0 未完成，1 已领取，2 可领取 */
        public int status;

        /**
         * Only status 1 counts; a status outside 0 to 2 is neither done nor clickable.
         */
        public boolean isDone() {
            return status == TASK_ITEM_STATUS_DRAWABLE_DONE;
        }

        public boolean isClickable() {
            return status == TASK_ITEM_STATUS_DRAWABLE_CAN;
        }

        @Override
        public String toString() {
            return "TaskItem{subTaskId=" + subTaskId + ", coinNum=" + coinNum + ", status=" + status + "}";
        }
    }

    /**
     * Null json gives null. Otherwise missing fields fall back to 0 or an empty string, so a
     * partial object still yields an info, possibly with no items.
     */
    static TaskRewardInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TaskRewardInfo info = new TaskRewardInfo();
        info.positionNumber = json.optInt("position_number");
        info.strategyId = json.optString("strategy_id");
        info.taskId = json.optString("task_id");
        info.titleText = json.optString("title");
        info.dialogTitleText = json.optString("dialog_title");
        info.handAnim = json.optInt("hand_anim");
        info.video = json.optInt("video");
        info.flipAnim = json.optInt("flip_anim");
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jo = list.optJSONObject(i);
                if (jo == null) {
                    continue;
                }
                TaskItem item = new TaskItem();
                item.subTaskId = jo.optString("sub_task_id");
                item.coinNum = jo.optInt("coin");
                item.status = jo.optInt("status");
                info.items.add(item);
            }
        }
        return info;
    }

    /**
     * 有卡片且还有没领完的
     */
    public boolean isValid() {
        // An empty item list fails here even though isAllDone returns true for it.
        return !items.isEmpty() && !isAllDone();
    }

    /**
     * Returns true when there are no items at all.
     */
    public boolean isAllDone() {
        for (TaskItem item : items) {
            if (!item.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 本轮已经领过至少一张
     */
    public boolean hasCoinDrawn() {
        // One card with status 1 is enough; an empty list gives false.
        for (TaskItem item : items) {
            if (item.isDone()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasHandAnim() {
        return handAnim == 1;
    }

    public boolean hasVideo() {
        return video == 1;
    }

    /**
     * 要看视频才能领，就有视频入口
     */
    public boolean hasVideoEntrance() {
        return hasVideo();
    }

    public boolean isFlipAnim() {
        // True only while flip_anim was 1 and markFlipStarted has not yet been called on this
        // object.
        return flipAnim == 1 && !flipStarted;
    }

    public void markFlipStarted() {
        flipStarted = true;
    }

    public String title() {
        // A missing or empty title falls back to a fixed default text.
        return TextUtils.isEmpty(titleText) ? "章末领金币" : titleText;
    }

    /**
     * 卡片翻开后的标题，没下发时同 title()
     */
    public String dialogTitle() {
        return TextUtils.isEmpty(dialogTitleText) ? title() : dialogTitleText;
    }
}
