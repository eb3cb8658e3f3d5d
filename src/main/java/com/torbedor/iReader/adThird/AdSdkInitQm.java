/*
 * Starts the QM ad SDK at most once per process, either queued on the shared ad task runner (init)
 * or on the calling thread (init2BS). Both paths end in doInit. doInit rechecks the volatile
 * initialized flag and asks AdUtil whether this platform may start. It then hands the SDK a custom
 * control that limits which device identifiers it can read, reports success and sets the flag.
 * isInit exposes the flag to other callers.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.IQLocation;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class AdSdkInitQm extends AdSdkBase {

    /**
     * Evaluates to "ad_sdk_init->qm", since getAdPlatformString returns "QM".
     */
    private static final String LOG_TAG = "ad_sdk_init" + "->" + getAdPlatformString().toLowerCase();
    /**
     * Volatile, so a write made on a runner thread inside doInit is seen by init, init2BS and
     * isInit on other threads.
     */
    private static volatile boolean initialized = false;


    private static void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // Checked again here because init only tests the flag before queuing, so a task queued
        // before an earlier one finished returns at this point.
        if (initialized) {
            return;
        }
        // This refusal is reported with code "0", distinct from the "-1000" that init reports for
        // an unsupported platform. The flag stays false, so a later call can try again.
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            AdSdkBase.reportInitFail("0", getAdPlatformString());
            return;
        }

        // Identifier getters read from DeviceInfor, while the isCanUse methods let PluginRely's
        // permission flags decide whether the SDK may use the Android ID and phone state.
        AiClkAdManager.getInstance().init(new QMConfig.Builder().customControl(new QMCustomControl() {
            @Override
            public String getDevImei() {
                return DeviceInfor.getIMEI();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }

            // 是否可以获取 ANDROIID
            @Override
            public boolean isCanUseAndroidId() {
                return PluginRely.isAllowAndroid();
            }
            // 是否可以获取 IMEI
            @Override
            public boolean isCanUsePhoneState() {
                return PluginRely.isAllowIMEI();
            }


            /**
             * 不允许获取IMSI，需要设置此方法，返回空即可
             * @return imsi
             */
            @Override
            public String getDevImsi() {// 不允许获取IMSI，需要设置此方法，返回空即可
                return "";
            }

            /**
             * 不允许获取GPS，需要设置此方法，返回空即可
             * @return gps
             */
            @Override
            public IQLocation getQLocation() {// 不允许获取GPS，需要设置此方法，返回空即可
                return null;
            }


            /**
             * 不允许获取MAC，需要设置此方法，返回空即可
             * @return mac
             */
            @Override
            public String getMacAddress() {//不允许获取MAC，需要设置此方法，返回空即可
                return "";
            }

            /**
             * 不允许获取applist，返回空数组即可
             */
            @Override
            public List<PackageInfo> getAppList() {//不允许获取applist，返回空数组即可
                return new ArrayList<>();
            }


            // App list and boot id access are refused outright, consistent with the empty list
            // returned by getAppList.
            @Override
            public boolean isCanUseAppList() {
                return false;
            }

            @Override
            public boolean isCanUseBootId() {
                return false;
            }

        }).versionName("1.0.0")
                .build(context));

        // Success is reported before the flag is set, so isInit cannot return true before the
        // report has been issued.
        AdSdkBase.reportInitSuc(getAdPlatformString());

        initialized = true;
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "QTTAdHelper init:");
        }
    }

    /**
     * 初始化QM SDK
     */
    public static void init(final Context context) {

        // Tested before the initialized flag, so an unsupported platform reports "-1000" on every
        // call, even after init2BS has already started the SDK.
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            AdSdkBase.reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized) {
            return;
        }
        // The manager decides whether QM may start alongside other SDKs or must take its turn in
        // the serial queue; either way AdTaskRunner receives a Runnable that calls doInit.
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())) {
            AdTaskRunner.executeConcurrent(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            AdTaskRunner.executeSerial(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * 初始化QM SDK（在当前线程同步执行）
     */
    public static void init2BS(final Context context) {
        // Skips the platform-support check and the task runner, so doInit runs on the caller's
        // thread; AdnIntegrateInit relies on this by calling callInitSuccess right after.
        if(initialized) return;
        doInit(context);
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return "QM";
    }
}
