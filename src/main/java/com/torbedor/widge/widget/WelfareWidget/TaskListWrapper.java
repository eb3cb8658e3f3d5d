/*
 * Parses a welfare task JSON object into two optional bubbles, each read by TaskBubble.parse from
 * its own key. A key that is missing or not holding an object leaves that bubble null. Missing
 * text fields stay null, while reward_type falls back to 0 and isCountDown to false.
 */
package com.torbedor.widge.widget.WelfareWidget;

import org.json.JSONObject;

/**
 * The two task bubbles of the welfare widget, parsed from the welfare page's task json:
 * {"bubbleA": {...}, "bubbleB": {...}}; a missing bubble is null.
 */
public class TaskListWrapper {

    public TaskBubble bubbleA;
    public TaskBubble bubbleB;

    public static class TaskBubble {
        public String title;
        public Double amount;
        /**
         * 1: cash (yuan), otherwise coins
         */
        public int reward_type;
        public String task_type;
        public boolean isCountDown;
        public String jumpKey;

        static TaskBubble parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            TaskBubble bubble = new TaskBubble();
            bubble.title = json.optString("title", null);
            // has() keeps an absent amount as null, distinct from 0, and a present value that
            // cannot be read as a number gives 0.
            bubble.amount = json.has("amount") ? json.optDouble("amount", 0) : null;
            bubble.reward_type = json.optInt("reward_type", 0);
            bubble.task_type = json.optString("task_type", null);
            bubble.isCountDown = json.optBoolean("isCountDown", false);
            bubble.jumpKey = json.optString("jumpKey", null);
            return bubble;
        }
    }

    /**
     * A null json throws here, since optJSONObject is called on it directly.
     */
    public static TaskListWrapper parse(JSONObject json) {
        TaskListWrapper wrapper = new TaskListWrapper();
        wrapper.bubbleA = TaskBubble.parse(json.optJSONObject("bubbleA"));
        wrapper.bubbleB = TaskBubble.parse(json.optJSONObject("bubbleB"));
        return wrapper;
    }
}
