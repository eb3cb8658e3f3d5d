package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * 任务的服务端状态
 */
public class SStatus {

    /** 上次领取时间（毫秒） */
    private long drawTime;

    public static SStatus parseJSON(JSONObject o) {
        if (o == null) {
            return null;
        }
        SStatus s = new SStatus();
        s.drawTime = o.optLong("drawTime");
        return s;
    }

    public long getDrawTime() {
        return drawTime;
    }
}
