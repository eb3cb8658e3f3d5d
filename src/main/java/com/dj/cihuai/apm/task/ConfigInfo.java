/*
 * Plain mutable holder for config values such as ids, channel, endpoint, headers, timeout and
 * sample rate.
 */
package com.dj.cihuai.apm.task;

import java.util.Map;

import org.json.JSONObject;

public class ConfigInfo {
    public String appId;
    public String channel;
    public int status;
    public String host;
    public JSONObject extraInfo;
    public Map<String, String> headers;
    public String url;
    public int timeout;
    public int sampleRate;
}
