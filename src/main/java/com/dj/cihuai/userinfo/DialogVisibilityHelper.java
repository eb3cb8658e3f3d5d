package com.dj.cihuai.userinfo;

import org.json.JSONObject;

/**
 * The signed-in user as the mine tab's head shows it: name, VIP, level, verified mark, total
 * reading time and books read.
 */
public class DialogVisibilityHelper {

    public String title = "";
    public boolean vip;
    public String level = "";
    public boolean isV;
    public long totalTime;
    public int bookCount;

    public DialogVisibilityHelper() {
    }

    public DialogVisibilityHelper(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        vip = json.optBoolean("vip");
        level = json.optString("level");
        isV = json.optBoolean("isV");
        totalTime = json.optLong("totalTime");
        bookCount = json.optInt("bookCount");
    }
}
