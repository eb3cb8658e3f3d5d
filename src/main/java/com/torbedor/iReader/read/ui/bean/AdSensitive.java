package com.torbedor.iReader.read.ui.bean;

import org.json.JSONObject;

/**
 * One ad filter rule of the init config ("adFliterRule"), kept as the server sent it.
 */
public class AdSensitive {

    private final JSONObject rule;

    public AdSensitive(JSONObject rule) {
        this.rule = rule;
    }

    public JSONObject getRule() {
        return rule;
    }
}
