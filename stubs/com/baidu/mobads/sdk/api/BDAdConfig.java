// Stand-in for the Baidu ad SDK's config and init: init reports fail(), since no ad network is present.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * init only ever calls fail(), synchronously and only if a listener is set; the Baidu SDK can also
 * report success().
 */
public class BDAdConfig {
    private final Builder builder;

    public interface BDAdInitListener {
        void fail();
        void success();
    }

    private BDAdConfig(Builder builder) {
        this.builder = builder;
    }

    public void init() {
        if (builder.listener != null) {
            builder.listener.fail();
        }
    }

    public static class Builder {
        private String appsid;
        private String appName;
        private String wxAppid;
        private BDAdInitListener listener;
        private final Map<String, String> extras = new HashMap<>();

        public Builder setAppsid(String v) { appsid = v; return this; }
        public Builder setAppName(String v) { appName = v; return this; }
        public Builder setWXAppid(String v) { wxAppid = v; return this; }
        public Builder setBDAdInitListener(BDAdInitListener v) { listener = v; return this; }
        public Builder putExtraParam(String key, String value) { extras.put(key, value); return this; }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(this);
        }
    }
}
