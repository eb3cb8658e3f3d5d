package com.torbedor.iReader.attribution;

import org.json.JSONObject;

/**
 * The ad track of an install from the app market's referrer: channel, callback, task and sub task.
 */
public class TrackIdInfo {

    private String channel;
    private String callback;
    private String taskId;
    private String subTaskId;

    /**
     * @param json the referrer's track id json, e.g. {"channel":"..","callback":"..","taskid":"..","subTaskId":".."}
     */
    public static TrackIdInfo parse(String json) {
        TrackIdInfo info = new TrackIdInfo();
        try {
            JSONObject object = new JSONObject(json);
            info.channel = object.optString("channel", "");
            info.callback = object.optString("callback", "");
            info.taskId = object.optString("taskid", "");
            info.subTaskId = object.optString("subTaskId", "");
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    public String getChannel() {
        return channel;
    }

    public String getCallback() {
        return callback;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSubTaskId() {
        return subTaskId;
    }
}
