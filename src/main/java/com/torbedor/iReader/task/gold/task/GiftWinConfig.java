/*
 * Gift popup settings read from a JSON object; parse returns null when given a null object.
 */
package com.torbedor.iReader.task.gold.task;

import org.json.JSONObject;

/**
 * 提现成功后的礼包弹窗配置
 */
public class GiftWinConfig {

    /** 1 表示提现成功后弹礼包窗 */
    private int type;
    public String desc;
    public String buttonText;
    /** 1 书城，2 书架，3 插件页，100 打开 jumpUrl */
    public int jumpType;
    public String jumpUrl;

    public int getType() {
        return type;
    }

    static GiftWinConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        GiftWinConfig config = new GiftWinConfig();
        // The opt getters do not throw: missing numbers become 0 and missing strings become empty,
        // so a partial object still yields a config.
        config.type = json.optInt("type");
        config.desc = json.optString("desc");
        config.buttonText = json.optString("buttonText");
        config.jumpType = json.optInt("jumpType");
        config.jumpUrl = json.optString("jumpUrl");
        return config;
    }
}
