package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * 章末气泡的文案
 */
public class Bubble {

    private String text;

    public static Bubble parseJSON(JSONObject o) {
        if (o == null) {
            return null;
        }
        Bubble b = new Bubble();
        b.text = o.optString("text");
        return b;
    }

    @Override
    public String toString() {
        return "Bubble{text=" + text + "}";
    }
}
