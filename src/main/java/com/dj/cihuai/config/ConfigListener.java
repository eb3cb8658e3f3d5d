package com.dj.cihuai.config;

import org.json.JSONObject;

/**
 * Hears the monitoring settings: ready once loaded, refresh with each new setting set.
 */
public interface ConfigListener {

    void onReady();

    void onRefresh(JSONObject config, boolean fromLocal);
}
