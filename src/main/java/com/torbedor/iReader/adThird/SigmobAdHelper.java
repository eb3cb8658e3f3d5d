/*
 * Starts the Sigmob ad SDK behind a shared volatile initialized flag. initAsync checks platform
 * support and queues the work on AdTaskRunner's concurrent or serial runner, as AdSdkInitManager
 * decides, while initSync runs the same doInit on the calling thread. doInit is the only place
 * that sets the flag, and it does so only after the OS version, privacy agreement and AdUtil
 * checks pass. The options it builds carry a controller that refuses location and app-list access
 * and exposes the Android ID and phone state only while the privacy agreement is accepted.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.OnStartListener;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindCustomController;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class SigmobAdHelper {
    private static final String TAG = "SigmobAdHelper";
    private static final String APP_ID = "YOUR_SIGMOB_APP_ID";
    private static final String APP_KEY = "YOUR_SIGMOB_APP_KEY";
    /**
     * Set only by doInit. It is volatile so that the early-return checks in initAsync and
     * initSync, running on other threads, see the write.
     */
    private static volatile boolean initialized = false;

    /**
     * Entry point for the queued runner tasks. It goes straight to doInit, which checks the flag
     * again on the worker thread.
     */
    static void init(Context context) {
        doInit(context);
    }

    private static void doInit(final Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // The OS check runs before the flag check, so on API 23 or lower every call logs and
        // returns without touching the SDK.
        if (!isSdkSupported()) {
            LOG.I(TAG, "不支持Sigmob广告:" + getAppId());
            return;
        }
        LOG.I(TAG, "doInit:APP_ID:" + getAppId() + ",APP_KEY:" + getAppKey() + ",isInit:" + initialized);
        // Both conditions must hold. Until the privacy agreement is accepted nothing happens and
        // the flag stays false, so a later call made after agreement can still initialize.
        if (!initialized && MineRely.isAllowPrivacyAndAgreement()) {
            // A veto from AdUtil also returns before the flag is set, leaving initialization open
            // to a later call.
            if (!AdUtil.canInitAdSdk(getAdPlatform())) {
                return;
            }
            WindAdOptions windAdOptions = buildAdOptions();

            WindAds vsShortVideoAds = WindAds.sharedAds();
            // The init and start calls are issued back to back. Their callbacks only log and never
            // touch the flag.
            vsShortVideoAds.init(context, windAdOptions, new OnInitializationListener() {
                @Override
                public void onInitializationFail(String errCode) {
                    LOG.I(TAG, "Init: OnInitializationFail " + errCode);
                }

                @Override
                public void onInitializationSuccess() {
                    LOG.I(TAG, "Init: OnInitializationSuccess");
                }
            });

            vsShortVideoAds.start(new OnStartListener() {
                @Override
                public void onStartFail(String errCode) {
                    LOG.I(TAG, "Init: onStartFail " + errCode);
                }

                @Override
                public void onStartSuccess() {
                    LOG.I(TAG, "Init: onStartSuccess");
                }
            });
            // The flag records that init and start were requested. Neither callback changes it,
            // whatever outcome it reports, so later calls return early.
            initialized = true;
        }
    }

    public static void initAsync(final Context context) {
        // The platform-support check runs first. The flag check that follows avoids queuing a task
        // once initialization is done.
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatform())){
            return;
        }
        if(initialized){
            return;
        }
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatform())) {
            AdTaskRunner.runConcurrent(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            });
        } else {
            AdTaskRunner.runSerial(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * True from API 24 upward. For example, SDK_INT 24 gives true and 23 gives false.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT > 23;
    }

    /**
     * Runs doInit on the caller's thread. Unlike initAsync, it does not consult
     * AdSdkInitManager.isPlatformSupported.
     */
    public static void initSync(final Context context) {
        if(initialized){
            return;
        }
        doInit(context);
    }

    private static WindAdOptions buildAdOptions() {
        WindAdOptions windAdOptions = new WindAdOptions(getAppId(), getAppKey());
        windAdOptions.setCustomController(new WindCustomController(){
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public List<PackageInfo> getInstallPackageInfoList() {
                return null;
            }

            @Override
            public boolean isCanUseAppList(){
                return false;
            }

            // Android ID and phone-state use follow the privacy agreement at the moment the SDK
            // asks, while the getters below return values without checking it.
            @Override
            public boolean isCanUseAndroidId() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public String getDevImei() {
                return PluginRely.getIMEI(true);
            }

            @Override
            public String getDevOaid() {
                return PluginRely.getOaid();
            }
        });
        return windAdOptions;
    }


    /**
     * Passes the platform name and the built-in constant to AdUtil.getSDKAppId, and that result is
     * used as the app id everywhere in this class.
     */
    private static String getAppId() {
        return AdUtil.getSDKAppId(getAdPlatform(), APP_ID);
    }

    /**
     * "SIGMOB" is the key passed to every AdUtil and AdSdkInitManager lookup in this class.
     */
    public static String getAdPlatform(){
        return "SIGMOB";
    }

    private static String getAppKey() {
        return APP_KEY;
    }

}
