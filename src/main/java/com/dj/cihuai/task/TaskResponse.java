/*
 * Turns a task response JSON string into plain objects. parse reads code and msg from the root,
 * fills a TaskInfo from the body object, builds a list of RewardItem from body.reward_list and a
 * PopMaterial from body.pop_material. A missing field takes org.json's opt default: 0 for numbers
 * and an empty string for strings. body, rewardList and popMaterial stay null when their keys are
 * absent or JSON null. The holder classes have no logic, and callers read their public fields
 * directly.
 */
package com.dj.cihuai.task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskResponse {
    public int code;
    /**
     * Filled from the root's "msg" key.
     */
    public String message;
    public TaskInfo body;

    /**
     * Each field mirrors a snake_case body key, for example mainTitle from main_title. Numeric
     * fields are 0 when the key is missing or cannot be read as a number.
     */
    public static class TaskInfo {
        public String id;
        public int configId;
        public String name;
        public String mainTitle;
        public String subTitle;
        public int taskType;
        public int taskVersion;
        public int doneStatus;
        public int rewardStatus;
        public int rewardType;
        public int rewardAmount;
        public int readTime;
        public int listenTime;
        public int playTime;
        public int sort;
        public int todayTimeLong;
        public int totalCount;
        public int doneCount;
        public int isAward;
        public int maxReward;
        public int doublingStatus;
        public int remainingDoublingTime;
        public String doublingTitle;
        public int doublingMultiple;
        public int unDrawCoin;
        public String taskClientShow;
        public PopMaterial popMaterial;
        /**
         * Null when reward_list is absent or JSON null, and an empty list when the array is empty.
         * Items keep the array's order.
         */
        public List<RewardItem> rewardList;
    }

    public static class PopMaterial {
        public String hangingStyle;
        public String decorativeStyle;
        public String backgroundStyle;
        public String buttonStyle;
    }

    /**
     * doneTime and rewardTime are the only long fields; every other numeric field is an int.
     */
    public static class RewardItem {
        public String subId;
        public int rewardType;
        public int rewardAmount;
        public int doneStatus;
        public int rewardStatus;
        public String date;
        public int conditionVideoCount;
        public int readTime;
        public int readUnit;
        public String voiceUrl;
        public long doneTime;
        public long rewardTime;
        public int extraRewardGold;
        public int pendantCycleTime;
        public String position;
        public int videoCount;
    }

    /**
     * Throws JSONException when the input is not a JSON object, or when reward_list is present but
     * is not an array of objects. When body is missing or is not an object, body stays null while
     * code and message are still set.
     */
    public static TaskResponse parse(String json) throws JSONException {
        TaskResponse response = new TaskResponse();
        JSONObject root = new JSONObject(json);
        
        response.code = root.optInt("code");
        response.message = root.optString("msg");
        
        JSONObject bodyObj = root.optJSONObject("body");
        if (bodyObj != null) {
            TaskInfo info = new TaskInfo();
            response.body = info;
            
            info.id = bodyObj.optString("id");
            info.configId = bodyObj.optInt("config_id");
            info.name = bodyObj.optString("name");
            info.mainTitle = bodyObj.optString("main_title");
            info.subTitle = bodyObj.optString("sub_title");
            info.taskType = bodyObj.optInt("task_type");
            info.taskVersion = bodyObj.optInt("task_version");
            info.doneStatus = bodyObj.optInt("done_status");
            info.rewardStatus = bodyObj.optInt("reward_status");
            info.rewardType = bodyObj.optInt("reward_type");
            info.rewardAmount = bodyObj.optInt("reward_amount");
            info.readTime = bodyObj.optInt("read_time");
            info.listenTime = bodyObj.optInt("listen_time");
            info.playTime = bodyObj.optInt("play_time");
            info.sort = bodyObj.optInt("sort");
            info.todayTimeLong = bodyObj.optInt("today_time_long");
            info.totalCount = bodyObj.optInt("total_count");
            info.doneCount = bodyObj.optInt("done_count");
            info.isAward = bodyObj.optInt("is_award");
            info.maxReward = bodyObj.optInt("max_reward");
            info.doublingStatus = bodyObj.optInt("doubling_status");
            info.remainingDoublingTime = bodyObj.optInt("remaining_doubling_time");
            info.doublingTitle = bodyObj.optString("doubling_title");
            info.doublingMultiple = bodyObj.optInt("doubling_multiple");
            info.unDrawCoin = bodyObj.optInt("un_draw_coin");
            info.taskClientShow = bodyObj.optString("task_client_show");
            
            // Checking both has and isNull makes an explicit JSON null behave like a missing key,
            // so no list is created.
            if (bodyObj.has("reward_list") && !bodyObj.isNull("reward_list")) {
                info.rewardList = new ArrayList<>();
                // Each element must be a JSON object, or getJSONObject throws and the whole parse
                // fails.
                for (int i = 0; i < bodyObj.getJSONArray("reward_list").length(); i++) {
                    JSONObject item = bodyObj.getJSONArray("reward_list").getJSONObject(i);
                    RewardItem rewardItem = new RewardItem();
                    rewardItem.subId = item.optString("sub_id");
                    rewardItem.rewardType = item.optInt("reward_type");
                    rewardItem.rewardAmount = item.optInt("reward_amount");
                    rewardItem.doneStatus = item.optInt("done_status");
                    rewardItem.rewardStatus = item.optInt("reward_status");
                    rewardItem.date = item.optString("date");
                    rewardItem.conditionVideoCount = item.optInt("condition_video_count");
                    rewardItem.readTime = item.optInt("read_time");
                    rewardItem.readUnit = item.optInt("read_unit");
                    rewardItem.voiceUrl = item.optString("voice_url");
                    // Read with optLong so that values beyond the int range are kept.
                    rewardItem.doneTime = item.optLong("done_time");
                    rewardItem.rewardTime = item.optLong("reward_time");
                    rewardItem.extraRewardGold = item.optInt("extra_reward_gold");
                    rewardItem.pendantCycleTime = item.optInt("pendant_cycle_time");
                    rewardItem.position = item.optString("position");
                    rewardItem.videoCount = item.optInt("video_count");
                    info.rewardList.add(rewardItem);
                }
            }
            
            // Read only when the key is present and not JSON null; otherwise popMaterial stays
            // null.
            if (bodyObj.has("pop_material") && !bodyObj.isNull("pop_material")) {
                JSONObject popObj = bodyObj.optJSONObject("pop_material");
                PopMaterial popMaterial = new PopMaterial();
                popMaterial.hangingStyle = popObj.optString("hanging_style");
                popMaterial.decorativeStyle = popObj.optString("decorative_style");
                popMaterial.backgroundStyle = popObj.optString("background_style");
                popMaterial.buttonStyle = popObj.optString("button_style");
                info.popMaterial = popMaterial;
            }
        }
        
        return response;
    }
}
