// Stand-in for the Getui user-profile SDK: it records init calls and never produces a Getui id.
package com.getui.gs.sdk;

import android.content.Context;

public class GsManager {
    private static final GsManager INSTANCE = new GsManager();

    public interface GtcIdCallback {
        void onSuccess(String gtcId, String gtaId);
    }

    private boolean syncGenerate;
    private GtcIdCallback callback;
    private boolean preInited;
    private boolean inited;

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void syncGenerateGtcId(boolean sync) {
        syncGenerate = sync;
    }

    public void setGtcIdCallback(GtcIdCallback callback) {
        this.callback = callback;
    }

    public void preInit(Context context) {
        preInited = true;
    }

    public void init(Context context) {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }
}
