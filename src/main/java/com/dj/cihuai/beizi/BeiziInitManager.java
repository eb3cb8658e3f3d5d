/*
 * Hands out one shared manager, created on first use through a holder class, and routes every init
 * call to doInit. doInit uses the controller stored by setCustomController, or a new
 * DefaultCustomController when none is stored.
 */
package com.dj.cihuai.beizi;

import android.content.Context;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.tapsdk.tapad.core.a_2;

/**
 * 贝孜 SDK 初始化管理器：保证整个进程内 {@code BeiZis.init} 只会真正执行一次。
 *
 * <p>每次调用都会先执行 {@code a_2.b().a(context, applicationId)}。</p>
 */
public final class BeiziInitManager {

    private static final String TAG = "BeiZiInitManager";

    private static final class InstanceHolder {
        private static final BeiziInitManager INSTANCE = new BeiziInitManager();
    }

    public static BeiziInitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static and set only after BeiZis.init returns, so an init that throws leaves it false and
     * the next init call tries again.
     */
    private static volatile boolean initialized = false;
    /**
     * Read on each init call, but it only matters before the first successful one, because later
     * calls skip BeiZis.init.
     */
    private BeiZiCustomController customController;

    private void doInit(Context context, String applicationId, BeiZiCustomController customController) {
        a_2.b().a(context, applicationId);
        if (initialized) {
            return;
        }
        // Passes the application context rather than the given one, so an Activity passed in is
        // not handed to the SDK.
        BeiZis.init(context.getApplicationContext(), applicationId, customController);
        initialized = true;
    }

    public void init(Context context, String applicationId) {
        BeiZiCustomController controller = customController;
        doInit(context, applicationId, controller == null ? new DefaultCustomController() : controller);
    }

    public void setCustomController(BeiZiCustomController customController) {
        this.customController = customController;
    }
}
