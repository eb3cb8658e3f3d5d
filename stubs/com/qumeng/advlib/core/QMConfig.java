// Stand-in for the Qumeng ad SDK's init config (the SDK is not shipped).
package com.qumeng.advlib.core;

import android.content.Context;

public class QMConfig {
    public Context context;
    public QMCustomControl customControl;
    public String versionName;

    public static class Builder {
        private final QMConfig config = new QMConfig();

        public Builder customControl(QMCustomControl v) { config.customControl = v; return this; }
        public Builder versionName(String v) { config.versionName = v; return this; }

        public QMConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
