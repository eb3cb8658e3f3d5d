/*
 * Initializes the CY ad SDK through an AdProxy from ProxyFactory and reports the outcome. The work
 * is either scheduled on a background or main thread as AdSdkInitManager decides, or run directly
 * through ensureInit.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

/**
 * CY 广告SDK初始化类
 */
public class CySdkHolder extends AdSdkBase
{
    private static final String LOG_TAG = "ad_sdk_init->CY";
    /**
     * Set only after a successful init, so a refused attempt can be repeated and reports failure
     * again each time.
     */
    private static boolean initialized = false;

    public static void doInit()
    {

        if (initialized)
        {
            return;
        }
        // A refusal from AdUtil reports failure with code "0" and leaves the flag false.
        if (!AdUtil.canInitAdSdk(getAdPlatformString()))
        {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        AdUtil.initCYSDK(adProxy);
        reportInitSuc( getAdPlatformString());
        initialized = true;
        LOG.I(LOG_TAG, "realInit: ");
    }

    public static void scheduleInit()
    {
        // An unsupported platform returns without reporting anything.
        if(!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString()))
        {
            return;
        }
        if (initialized)
        {
            return;
        }
        // The scheduled task runs doInit, which checks the flag again, since the flag may change
        // between scheduling and running.
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString()))
        {
            AdTaskRunner.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    doInit();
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
                    doInit();
                }
            });
        }
    }

    /**
     * Runs doInit on the caller's thread, skipping the platform-support and concurrency checks.
     */
    public static void ensureInit()
    {
        if (initialized)
        {
            return;
        }
        doInit();
    }

    public static String getAppId()
    {
        return AdUtil.getSDKAppId("CY", "10212");
    }

    public static boolean isInit()
    {
        return initialized;
    }

    public static String getAdPlatformString()
    {
        return "CY";
    }
}
