// Stand-in for the Tanx ad SDK entry: init reports an error, since no ad network is present.
package com.alimm.tanx.ui;

import android.app.Application;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;

public class TanxSdk {
    public static void init(Application application, TanxConfig config, TanxInitListener listener) {
        if (listener != null) {
            listener.error(-1, "ad sdk not installed");
        }
    }
}
