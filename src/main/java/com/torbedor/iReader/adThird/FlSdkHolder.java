/*
 * Initializes the Galtedor ad SDK for platform "FL" with a config built from the app name, package
 * name, app ID, debug flag and current OAID. init2 checks platform support and runs doInit on a
 * background or main thread, while initSync runs it on the caller's thread. After a successful
 * start, reinitIfOaidChanged re-runs the SDK init. buildConfig records the OAID it used so that
 * later OAID checks compare against it.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.AppData;
import com.galtedor.adsdk.GaltedorAdConfig;
import com.galtedor.adsdk.GaltedorSDK;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * FL 广告SDK（Galtedor）初始化类
 */
public class FlSdkHolder extends AdSdkBase
{
    /**
     * Volatile because init2 can run doInit on a background thread while other threads read the
     * flag.
     */
    private static volatile boolean initialized     = false;
    private static final    String  LOG_TAG         = "ad_sdk_init->FL";
    /**
     * Holds the OAID passed in the last built config; it starts empty and is overwritten on each
     * buildConfig.
     */
    private static          String  cachedOaid      = "";

    private static void doInit(Application application)
    {
        if (initialized)
        {
            return;
        }
        // The flag is set only after realInit returns, so an exception from the SDK leaves it
        // false.
        if (AdUtil.canInitAdSdk( getAdPlatformString()))
        {
            realInit(application);
            reportInitSuc( getAdPlatformString());
            initialized = true;
        }
        else
        {
            reportInitFail("0", getAdPlatformString());
        }
    }

    /**
     * Example: the first init cached "A", and a call with "B" differs, so an initialized SDK is
     * re-inited and cachedOaid becomes DeviceInfor's current OAID. Before initialization nothing
     * happens, because the first init reads the OAID itself.
     */
    public static void reinitIfOaidChanged(String currentOaid)
    {
        if (!TextUtils.equals(cachedOaid, currentOaid))
        {
            if (initialized)
            {
                realInit(IreaderApplication.getInstance());
            }
        }
    }

    @NonNull
    private static GaltedorAdConfig buildConfig(Context context)
    {
        List<AppData> appList = new ArrayList<>();//需要投放的app包名列表。
        AppData appData = new AppData();
        appData.setAppName(APK.getApkName(context));
        appData.setPackageName(APK.getPackageName(context));
        appList.add(appData);
        GaltedorAdConfig config = new GaltedorAdConfig();
        config.setAppId(getAppId());
        boolean isDebug = PluginRely.isDebuggable();
        config.setDebug(isDebug);
        config.setAppList(appList);
        // Caches the OAID here so reinitIfOaidChanged can detect a change later.
        cachedOaid = DeviceInfor.getOaid();
        config.setOaid(cachedOaid);
        return config;
    }

    private static void realInit(Application application)
    {
        GaltedorAdConfig config = buildConfig(application);
        GaltedorSDK.getInstance().init(application, config);
        LOG.I(LOG_TAG, "realInit, appId:" + config.getAppId());
    }

    public static void init2(Application application)
    {
        if(!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString()))
        {
            // Unlike the CY, GLXH and HW holders, an unsupported platform is reported here as a
            // failure with code "-1000".
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized)
        {
            return;
        }
        // The scheduled task rechecks the flag inside doInit, so a task queued after another
        // succeeded does nothing.
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString()))
        {
            AdTaskRunner.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    doInit(application);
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
                    doInit(application);
                }
            });
        }
    }

    public static String getAppId()
    {
        String appId = AdUtil.getSDKAppId("FL", "11490");
        LOG.I(LOG_TAG, "getAppId: " + appId);
        return appId;
    }

    /**
     * Skips the platform-support and concurrency checks and runs doInit on the caller's thread.
     */
    public static void initSync(Application application)
    {
        if (initialized)
        {
            return;
        }
        doInit(application);
    }

    public static String getAdPlatformString()
    {
        return "FL";
    }
}
