/*
 * Starts the "CSJ" ad SDK (TTAdSdk) at most once and hands out its TTAdManager. init sends doInit
 * to the concurrent or serial AdTaskRunner, as AdSdkInitManager decides. doInit refuses unless
 * privacy and agreement were accepted, the device runs Android 6.0 or newer and AdUtil allows the
 * platform; otherwise it calls TTAdSdk.init with buildConfig and then TTAdSdk.start. get triggers
 * init lazily from the application context, and the static isInit flag is shared by all these
 * paths.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

public class TTAdManagerHolder extends AdSdkBase {
    private static final String TAG = "ad_SdkInit_TTAd";
    /**
     * Turned on once TTAdSdk.start has been requested, whatever its callback reports later, so
     * neither init nor get starts the SDK a second time.
     */
    private static boolean isInit = false;
    private static final String APP_ID = "5782588";

    private static void doInit(Context context) {
        if (isInit) {
            return;
        }
        // The three checks run in order, and any one failing reports code "0" and leaves isInit
        // false. A later init call therefore checks again, for example after the user accepts the
        // privacy agreement.
        if (!MineRely.isAllowPrivacyAndAgreement() || !isSupportCSJ() || !AdUtil.canInitAdSdk(getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        // Both callbacks only log and report; neither changes isInit.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {

                LOG.I(TAG, "CSJ 初始化成功");
                reportInitSuc(getAdPlatformString());
            }

            @Override
            public void fail(int code, String msg) {
                LOG.I(TAG, "CSJ 初始化失败 " + code + "," + msg);
                reportInitFail(String.valueOf(code), getAdPlatformString());
            }
        });
        isInit = true;
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public LocationProvider getTTLocation() {
                        return null;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        //禁止获取phoneCode
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return "";
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        //禁止获取文件夹
                        return false;
                    }

                    @Override
                    public String getDevOaid() {
                        if (MineRely.isAllowPrivacyAndAgreement()) {
                            return PluginRely.getOaid();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public String getAndroidId() {
                        if (MineRely.isAllowPrivacyAndAgreement()) {
                            return DeviceInfor.getAndroidId();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return MineRely.isAllowPrivacyAndAgreement() && PluginRely.isAllowAndroid();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        //禁止录音
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        //mac信息
                        return "";
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        //批量配置隐私授权项的默认值，屏蔽某些权限，多类型同时屏蔽
                        Map<String, Object> privacyConfig = new HashMap<>();
                        privacyConfig.put("mcod", "0");
                        return privacyConfig;
                    }
                })
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType()
                .supportMultiProcess(true)
                .build();
    }

    /**
     * There is no isPlatformSupported check here; all gating happens inside doInit.
     */
    public static void init(final Context context) {
        if (isInit) {
            return;
        }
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
     * Returns the package name from PackageManager. Only if that lookup throws
     * NameNotFoundException does it fall back to the app_name string resource, after enabling
     * error monitoring.
     */
    private static String getAppName(Context context) {
        //获取appName
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
            appName = context.getResources().getString(R.string.app_name);
        }
        return appName;
    }

    public static TTAdManager get() {

        // When not started yet, init(context) only hands doInit to AdTaskRunner, and the manager
        // is then fetched straight away without rechecking isInit. A missing application context
        // is raised as a RuntimeException instead.
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }
            init(context);
            return TTAdSdk.getAdManager();
        } else {
            return TTAdSdk.getAdManager();
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isSupportCSJ() {
        // True on API 23 (Android 6.0, M) and above; doInit checks this, so older devices never
        // start this SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    public static String getAdPlatformString() {
        return "CSJ";
    }


    public static String getAppId() {
        return APP_ID;
    }
}
