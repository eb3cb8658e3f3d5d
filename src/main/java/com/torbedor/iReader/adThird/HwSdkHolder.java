/*
 * Initializes the Huawei ad SDKs: HwAds first, then HiAd logging and the personalized-ads switch,
 * which follows the user's privacy consent. init checks platform support and picks a background or
 * main thread through AdSdkInitManager, while init2BS runs doInit directly.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.util.Log;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

/**
 * 华为广告SDK初始化类
 */
public class HwSdkHolder extends AdSdkBase
{

    private static final String LOG_TAG = "ad_SdkInit_huawei";
    private static boolean initialized;
    private static final String APP_ID  = "103826239";

    /**
     * 同步华为个性化广告开关
     *
     * @param context 上下文
     * @return 设置值
     */
    public static boolean syncUserInfoSetting(Context context)
    {
        // Personalized ads are enabled only when the user has agreed to the privacy terms, and
        // calling this again applies a changed choice.
        boolean enableUserInfo = PrivacyDialogs.isUserAgreedPrivacy();
        HiAd.getInstance(context).enableUserInfo(enableUserInfo);
        return enableUserInfo;
    }

    private static void doInit(Context context)
    {
        if (initialized)
        {
            return;
        }
        if (AdUtil.canInitAdSdk(getAdPlatformString()))
        {
            try
            {
                HwAds.init(context);
            }
            catch (Exception e)
            {
                // An exception from HwAds.init is only logged; the remaining setup still runs and
                // success is still reported.
                LOG.e(e);
            }
            boolean logEnable = true;
            // Logging is always turned on at INFO level.
            HiAd.getInstance(context).initLog(logEnable, Log.INFO);
            boolean enableUserInfo = syncUserInfoSetting(context);
            LOG.I(LOG_TAG, "HwAdHelper init:,logEnable:" + logEnable + ",enableUserInfo:" + enableUserInfo);
            reportInitSuc( getAdPlatformString());
            // Set only on the success branch, so a refusal from AdUtil lets a later call retry and
            // report failure again.
            initialized = true;
        }
        else
        {
            reportInitFail("0", getAdPlatformString());
        }
    }

    public static String getAppId()
    {
        return AdUtil.getSDKAppId("HW", APP_ID);
    }

    public static void init(Context context)
    {
        // Unsupported platforms return without a failure report.
        if(!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString()))
        {
            return;
        }
        if (initialized)
        {
            return;
        }
        // doInit repeats the flag check when the task runs, so a task queued after another
        // succeeded does nothing.
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString()))
        {
            AdTaskRunner.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    doInit(context);
                }
            });
        }
        else
        {
            AdTaskRunner.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    doInit(context);
                }
            });
        }
    }

    /**
     * Skips the platform-support and concurrency checks and runs on the caller's thread.
     */
    public static void init2BS(Context context)
    {
        if (initialized)
        {
            return;
        }
        doInit(context);
    }

    public static boolean isInit()
    {
        return initialized;
    }

    public static String getAdPlatformString()
    {
        return "HW";
    }
}
