/*
 * Starts the Tanx SDK behind a shared volatile initialized flag, using "AL" as the platform key
 * for AdUtil, AdSdkInitManager and AdSdkBase reporting. init checks platform support and queues
 * doInit on AdTaskRunner's concurrent or serial runner, while init2BS runs doInit directly on the
 * caller's thread. doInit reports an old OS version or an AdUtil veto with code "0". Otherwise it
 * builds a TanxConfig whose OAID and id switches follow the privacy agreement, and forwards the
 * SDK's init callback result to AdSdkBase.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class TanxAdHelper extends AdSdkBase {

    private static volatile boolean initialized = false;
    private static final String TAG = "ad_SdkInit_TanXSdk";
    private static final String APP_ID = "YOUR_TANX_APP_ID";
    private static final String APP_KEY = "YOUR_TANX_APP_KEY";


    /**
     * True from API 23 upward. API 22 fails, and doInit then reports code "0".
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    private static void doInit(final Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // Any Throwable from building the config or from TanxSdk.init is logged and swallowed.
        // Because the flag is assigned last, it then stays false.
        try{
            if (!initialized) {
                // This failure is reported with code "0" and leaves the flag false, so a later
                // call tries again.
                if (!isSdkSupported()){
                    AdSdkBase.reportInitFail("0", getAdPlatformString());
                    return;
                }
                if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
                    AdSdkBase.reportInitFail("0", getAdPlatformString());
                    return;
                }

                // A single consent value drives both oaidSwitch and idAllSwitch.
                boolean isPersonalizeOK = PrivacyDialogs.isUserAgreedPrivacy();
                String oaid = PluginRely.getOaid();
                PluginRely.getIMEI(true);
                TanxConfig.Builder builder = new TanxConfig.Builder();
                builder.appName("com.dj.cihuai").appId(getAppId()).
                        appKey(APP_KEY).oaidSwitch(isPersonalizeOK).
                        idAllSwitch(isPersonalizeOK).
                        netDebug(false).
                        debug(false);
                // The OAID is only passed when it is non-empty. A null or empty value leaves the
                // builder without one.
                if (!TextUtils.isEmpty(oaid)){
                    builder.oaid(oaid);
                }
                TanxConfig config = builder.build();
                // The context must be an Application instance. Any other Context fails the cast,
                // the exception is caught below, and nothing is initialized.
                TanxSdk.init((Application) context, config, new TanxInitListener() {

                    //初始化失败
                    @Override
                    public void error(int i, String s) {
                        LOG.E(TAG, "error:,code:" + i + ",msg:" + s + "id:" + getAppId() + ",y:" + getAppKey());
                        // The SDK's integer code is reported as text. For example, code 101
                        // becomes "101".
                        AdSdkBase.reportInitFail(String.valueOf(i), getAdPlatformString());
                    }

                    //初始化成功
                    @Override
                    public void succ() {
                        LOG.I(TAG, "succ:" + "id:" + getAppId() + ",y:" + getAppKey());
                        AdSdkBase.reportInitSuc(getAdPlatformString());
                    }

                });
                LOG.I(TAG, "init:id:" + getAppId() + ",y:" + getAppKey());
                // The flag is set once TanxSdk.init returns, independent of which callback later
                // fires.
                initialized = true;
            }
        }catch (Throwable e){
            LOG.e("TanXSdkManagerHolder 初始化异常：", e);
        }
    }

    public static String getAppId() {
        return AdUtil.getSDKAppId(getAdPlatformString(), APP_ID);
    }

    /**
     * Skips platforms that AdSdkInitManager does not support. It also avoids queuing a task when
     * the flag is already set, and doInit repeats that flag check on the runner thread.
     */
    public static void init(final Context context) {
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
     * Direct, same-thread path. It skips the platform-support check that init performs.
     */
    public static void init2BS(Context context) {
        if (initialized){
            return;
        }
        doInit(context);
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * "AL" is the key used for every AdUtil, AdSdkInitManager and report call in this class.
     */
    public static String getAdPlatformString() {
        return "AL";
    }
}
