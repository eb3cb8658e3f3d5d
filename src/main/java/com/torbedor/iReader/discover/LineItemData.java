package com.torbedor.iReader.discover;

import org.json.JSONObject;

/**
 * One line of the discover list: a titled link with an optional red point (focus).
 */
public class LineItemData {

    public String id;
    public String title;
    public String desc;
    public String icon;
    public String url;
    public Focus focus;

    /**
     * The red point of a line: shown while enabled and value differs from the value last seen.
     */
    public static class Focus {
        public boolean enabled;
        public int value;
        public int version;
        public String desc;

        static Focus parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            Focus focus = new Focus();
            focus.enabled = json.optBoolean("enabled", json.optInt("enabled", 0) == 1);
            focus.value = json.optInt("value", 0);
            focus.version = json.optInt("version", 0);
            focus.desc = json.optString("desc", "");
            return focus;
        }
    }

    public static LineItemData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LineItemData item = new LineItemData();
        item.id = json.optString("id", "");
        item.title = json.optString("title", "");
        item.desc = json.optString("desc", "");
        item.icon = json.optString("icon", "");
        item.url = json.optString("url", "");
        item.focus = Focus.parse(json.optJSONObject("focus"));
        if (item.focus == null) {
            item.focus = new Focus();
        }
        return item;
    }
}
