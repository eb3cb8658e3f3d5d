package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * 任务的扩展配置，原样保存
 */
public class Extension {

    private JSONObject json;

    public static Extension parseJSON(JSONObject o) {
        if (o == null) {
            return null;
        }
        Extension e = new Extension();
        e.json = o;
        return e;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
