/*
 * Initializes the Meishu ad SDK, registered under the ADMATE platform code. init queues doInit on
 * AdTaskRunner when AdSdkInitManager enables the platform, and init2BS runs it directly under the
 * class lock. doInit builds an MSAdConfig, calls AdSdk.init and sets the shared volatile
 * initialized flag.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

public class MeishuAdHelper extends AdSdkBase {

    private static final String APP_ID = "YOUR_MEISHU_APP_ID";

    private static final String LOG_TAG = "MeishuHelper";

    private static volatile boolean initialized = false;

    /**
     * Success is reported as soon as AdSdk.init returns, since no start listener is used here.
     * Only a refused AdUtil check reports failure, with code 0, and it leaves the flag false so a
     * later call can try again.
     */
    private static void doInit(Context context) {
        if (!initialized) {
            if(!AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_ADMATE)){
                LOG.I(LOG_TAG, "不支持美数:" + getAppId());
                reportInitFail("0", getAdPlatformString());
                return;
            }
            // SDK debug output follows PluginRely.isDebuggable, so it is enabled only in
            // debuggable builds.
            MSAdConfig config = new MSAdConfig.Builder()
                    .appId(getAppId())
                    .enableDebug(PluginRely.isDebuggable())
                    .downloadConfirm(1)
                    .build();
            LOG.I(LOG_TAG, "onStartSuccess:" + getAppId());
            AdSdk.init(context,config);
            reportInitSuc(getAdPlatformString());
            initialized = true;
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static void init(Context context) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            return;
        }

        if (initialized) {
            return;
        }

        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString()) ) {
            AdTaskRunner.runConcurrent(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            AdTaskRunner.runSerial(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * Runs synchronously with no callback; the caller learns the result only through isInit after
     * this returns.
     */
    public static void init2BS(final Context context) {
        synchronized (MeishuAdHelper.class) {
            if (initialized) {
                return;
            }

            doInit(context);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_ADMATE;
    }
}
