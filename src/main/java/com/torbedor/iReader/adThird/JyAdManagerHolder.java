/*
 * Starts the ad SDK for the "ZGHD" platform at most once per process, either through AdTaskRunner
 * or directly on the caller's thread. init checks AdSdkInitManager for platform support and picks
 * the concurrent or serial runner. doInit then checks AdUtil.canInitAdSdk, builds a JyConfig, and
 * calls AdSdk.init followed by AdSdk.start. Every entry point shares the static initialized flag,
 * and start's outcome goes to the AdSdkBase success or failure report.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import cn.jy.ad.sdk.controller.CustomController;
import cn.jy.ad.sdk.controller.JyLocation;
import cn.jy.ad.sdk.jyapi.AdSdk;
import cn.jy.ad.sdk.model.JyConfig;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JyAdManagerHolder extends AdSdkBase {

    private static final String logTag = "ad_SdkInit_ZghdLog";
    /**
     * Set by doInit right after AdSdk.start is requested, not when onSuccess arrives, so a start
     * that later calls onFail is not retried by further init calls.
     */
    private static boolean initialized = false;
    private static final String appId="11037655";

    private static JyConfig buildJyConfig() {
        // AdUtil.getSDKAppId is given the platform string and appId; whatever it returns is the id
        // the SDK is configured with and the one that gets logged.
        String id = AdUtil.getSDKAppId(getAdPlatformString(), appId);
        LOG.I(logTag, "app_id " + id);
        Map<String, Object> userData = new HashMap<>();//自定义数据
        return new JyConfig.Builder()
                .appId(id)
                .directDownloadNetworkType(4)
                .customController(new CustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public JyLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return isPrivacyAllowed();
                    }

                    @Override
                    public String getImei() {
                        return isPrivacyAllowed() ? DeviceInfor.getIMEI() : "";
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return isPrivacyAllowed();
                    }

                    @Override
                    public String getOaid() {
                        return isPrivacyAllowed() ? DeviceInfor.getOaid() : "";
                    }

                    @Override
                    public boolean isCanReadInstalledPackages() {
                        return false;
                    }

                    @Override
                    public List<String> getInstalledPackages() {
                        return new ArrayList<>();
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return isPrivacyAllowed();
                    }
                })
                .setExtraUserData(userData)
                .build();
    }

    public static boolean isPrivacyAllowed() {
        return PrivacyDialogs.isUserAgreedPrivacy();
    }


    private static void doInit(Context context) {
        if (initialized) {
            return;
        }
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            // Code "0" marks a refusal before the SDK was touched, apart from the codes that
            // onFail passes on.
            reportInitFail("0", getAdPlatformString());
            return;
        }
        AdSdk.init(context, buildJyConfig());
        AdSdk.start(new AdSdk.Callback() {
            @Override
            public void onSuccess() {
                LOG.I(logTag, "初始化成功");
                reportInitSuc(getAdPlatformString());
            }

            @Override
            public void onFail(int code, String msg) {
                LOG.I(logTag, "初始化失败 " + code + "," + msg);
                reportInitFail(String.valueOf(code), getAdPlatformString());
            }
        });
        initialized = true;
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        // Concurrent platforms go to AdTaskRunner.runConcurrently and all others to runSerially.
        // Both branches run the same doInit, which checks initialized again before touching the
        // SDK.
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())) {
            AdTaskRunner.runConcurrently(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            AdTaskRunner.runSerially(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }

    }

    /**
     * Runs doInit on the calling thread and, unlike init, skips the AdSdkInitManager support
     * check; AdUtil.canInitAdSdk still applies inside doInit.
     */
    public static void init2BS(Context context) {
        if (initialized) {
            return;
        }
        doInit(context);
    }

    public static String getAdPlatformString() {
        return "ZGHD";
    }
}
