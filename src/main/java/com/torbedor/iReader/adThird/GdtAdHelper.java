/*
 * Starts the GDT ad SDK through one of two routes: init queues the work on AdTaskRunner, while
 * init2BS runs it directly under a class lock. Both routes reach doInit(Context, AdInitCallback).
 * It checks the OS level and AdUtil, may adjust a global conversion setting for certain channels,
 * then creates and starts the SDK and reports the outcome. The volatile initialized flag is shared
 * by all routes, so later calls return early.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.dj.cihuai.R;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

public class GdtAdHelper extends AdSdkBase {

    private static final String APP_ID = "YOUR_GDT_APP_ID";

    private static final String LOG_TAG = "ad_SdkInit_GDTHelper";

    /**
     * Set by doInit right after GDTAdSdk.start is requested, before its listener reports back, so
     * true means start was requested, not that it succeeded.
     */
    private static volatile boolean initialized = false;

    /**
     * The SDK is only attempted on API 23 (M) and above; older devices take the failure path with
     * code 0.
     */
    public static boolean isOsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void doInit(Context context) {
        doInit(context, null);
    }

    /**
     * Queues initialization and returns at once. The platform must be enabled in AdSdkInitManager,
     * which also chooses the concurrent or serial runner. No callback is given, so the result is
     * visible only through reporting and isInit.
     */
    public static void init(Context context) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            return;
        }

        if (initialized) {
            return;
        }

        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())) {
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
     * Runs initialization on the calling thread while holding the class lock, so the caller gets
     * the outcome through callback; when already initialized it returns without calling the
     * callback at all.
     */
    public static void init2BS(final Context context, final AdInitCallback callback) {
        synchronized (GdtAdHelper.class) {
            if (initialized) {
                return;
            }

            doInit(context, callback);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    private static void doInit(Context context, final AdInitCallback initCallback) {
        if (!initialized) {
            // Failure code 0 marks an unsupported OS or a refused AdUtil check; the flag stays
            // false, so a later call can try again.
            if (!isOsSupported() || !AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_GDT)) {
                LOG.I(LOG_TAG, "不支持广点通广告:" + getAppId());
                reportInitFail("0", getAdPlatformString());
                if (initCallback != null) {
                    initCallback.onInitFailed(getAdPlatformString(), "0", "不支持广点通广告或SDK初始化条件不满足");
                }
                return;
            }
            // The channel resource text is substring-matched against the current channel. On a
            // match, one conversion-optimization flag is turned off through GlobalSetting before
            // the SDK is created, so it applies from the start.
            if (APP.getString(R.string.tt_toufang_channel).contains(Device.getChannel())) {
                Map<String, Boolean> optimizeInfo = new HashMap<>();
                optimizeInfo.put("hieib", false);
                GlobalSetting.setConvOptimizeInfo(optimizeInfo);
            }
            // The SDK is created without starting, then started with a listener. Success is
            // reported and forwarded to the callback. A start failure uses code -1 with the
            // exception message, or a fixed text when the exception is null.
            GDTAdSdk.initWithoutStart(context, APP_ID);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    LOG.I(LOG_TAG, "onStartSuccess:" + getAppId());
                    reportInitSuc(getAdPlatformString());
                    if (initCallback != null) {
                        initCallback.onInitSuccess(getAdPlatformString());
                    }
                }

                @Override
                public void onStartFailed(Exception e) {
                    LOG.I(LOG_TAG, "onStartFailed:" + getAppId() + ",e:" + e.toString());
                    reportInitFail("-1", getAdPlatformString());
                    if (initCallback != null) {
                        initCallback.onInitFailed(getAdPlatformString(), "-1", e != null ? e.getMessage() : "广点通SDK启动失败");
                    }
                }
            });
            initialized = true;
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_GDT;
    }
}
