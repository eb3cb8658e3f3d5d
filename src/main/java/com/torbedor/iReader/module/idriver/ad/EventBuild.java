/*
 * Collects up to five optional string properties for an ad-entrance event and turns them into a
 * JSONObject through toJson, which ADEvent calls from the same package. Instances come only from
 * createEventBuild, because the constructor is private.
 */
package com.torbedor.iReader.module.idriver.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告入口曝光埋点的参数
 */
public class EventBuild {

    private String entrance;
    private String scene;
    private String style1;
    private String reward_type;
    private String reward_amount;

    private EventBuild() {
    }

    public static EventBuild createEventBuild() {
        return new EventBuild();
    }

    public void set_entrance(String entrance) {
        this.entrance = entrance;
    }

    public void set_scene(String scene) {
        this.scene = scene;
    }

    public void set_style1(String style1) {
        this.style1 = style1;
    }

    public void set_reward_type(String rewardType) {
        this.reward_type = rewardType;
    }

    public void set_reward_amount(String rewardAmount) {
        this.reward_amount = rewardAmount;
    }

    /**
     * 只写入已设置的字段
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Null fields are skipped, so an unset property is absent rather than null. With nothing
        // set, the result is an empty object.
        try {
            if (entrance != null) json.put("entrance", entrance);
            if (scene != null) json.put("scene", scene);
            if (style1 != null) json.put("style1", style1);
            if (reward_type != null) json.put("reward_type", reward_type);
            if (reward_amount != null) json.put("reward_amount", reward_amount);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, keeping whatever was put before the
            // failure.
            e.printStackTrace();
        }
        return json;
    }
}
