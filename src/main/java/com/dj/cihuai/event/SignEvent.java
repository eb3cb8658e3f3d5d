package com.dj.cihuai.event;

import org.json.JSONObject;

/**
 * The shelf's sign/welfare entry: the button text, the gold the reading time is worth, and today's
 * reading minutes.
 */
public class SignEvent {

    /** Text of the sign button, e.g. "去赚钱". */
    public String text;
    /** Gold coins shown beside the reading time; 0 hides them. */
    public int goldReward;
    /** Today's reading time in minutes. */
    public int readTime;

    /** Reads the body of the user gold info answer; null when there is none. */
    public static SignEvent parse(JSONObject body) {
        if (body == null) {
            return null;
        }
        SignEvent event = new SignEvent();
        event.text = body.optString("text", "去赚钱");
        event.goldReward = body.optInt("goldReward");
        event.readTime = body.optInt("readTime");
        return event;
    }
}
