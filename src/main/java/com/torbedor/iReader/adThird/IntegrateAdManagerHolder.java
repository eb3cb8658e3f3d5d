/*
 * Configures and starts the CSJ mediation ad SDK once, only on Android 8.0 and later. buildConfig
 * adds an app id, the package name, a local mediation config read from assets, and a privacy
 * controller. doInit then calls TTAdSdk.init followed by start. Whether start succeeds or fails,
 * its callback asks the current WelcomeActivity, if that is the foreground screen, to load its
 * splash ad. The static sInit flag keeps init from running twice.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrateAdManagerHolder extends AdSdkBase {
    
    private static final String TAG = "ad_sdk_init->OHaYoo";
    
    /**
     * Set right after start is called, before either start callback has fired.
     */
    private static boolean sInit;
    
    public static void init(Context context) {
        // Below API 26 nothing is initialised and no report is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            doInit(context);
        }
    }
    
    /**
     * Returns the SDK's manager directly and does not check sInit first.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
    
    private static TTAdConfig buildConfig(Context context) {
    
        // If the asset text is not valid JSON, the error is logged and the object stays null, so
        // the mediation config gets a null local config.
        String ohaYooConfig = Util.readStringFromAssets("site_config_5010033.txt");
        JSONObject ohaYooAppJson = null;
        try {
            ohaYooAppJson = new JSONObject(ohaYooConfig);
        } catch (JSONException e) {
            LOG.e(e);
        }
        LOG.D(TAG, "Integrate初始化配置: " + ohaYooConfig);
    
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .debug(false)
                .useMediation(true)
                .customController(getTTCustomController())
                .setMediationConfig(new MediationConfig.Builder()
                        .setCustomLocalConfig(ohaYooAppJson)
                        .build())
                .build();
    }
    
    /**
     * Returns the package name, not the display label. The string resource is used only if the
     * own-package lookup fails.
     */
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException ex) {
            LOG.enableErrMonitor();
            return context.getResources().getString(R.string.app_name);
        }
    }
    
    public static String getAppId() {
        // The app id comes from AdUtil under the "CSJ" key, with the literal as its second
        // argument.
        return AdUtil.getSDKAppId("CSJ", "YOUR_CSJ_APP_ID");
    }
    
    private static void doInit(final Context context) {
        if (sInit) {
            LOG.D(TAG, "您已经初始化过了");
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        // Both outcomes call loadOhayooSplashAd, so a waiting splash screen moves on even when
        // init fails.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "Integrate初始化成功");
                Activity currActivity = PluginRely.getCurrActivity();
                // Any other foreground activity is ignored, and the splash ad is then not loaded
                // from here.
                if (currActivity instanceof WelcomeActivity) {
                    ((WelcomeActivity) currActivity).loadOhayooSplashAd();
                }
            }
            
            @Override
            public void fail(int code, String msg) {
                LOG.I(TAG, "Integrate初始化失败:code=" + code + ",msg=" + msg);
                Activity currActivity = PluginRely.getCurrActivity();
                if (currActivity instanceof WelcomeActivity) {
                    ((WelcomeActivity) currActivity).loadOhayooSplashAd();
                }
            }
        });
        sInit = true;
    }
    
    /**
     * Integrate 能接管系统中的部分数据
     */
    private static TTCustomController getTTCustomController() {
        
        // The map is built once per controller, and userPrivacyConfig returns this same instance
        // every time.
        Map<String, Object> privacyConfig = new HashMap<>();
        // Install and uninstall listening is turned off only when the device channel appears in
        // the configured channel resource. "mcod" is set to "0" on every channel.
        if(APP.getString(com.dj.cihuai.R.string.tt_toufang_channel).contains(Device.getChannel())) {
            //投放渠道下禁止安装卸载监听
            privacyConfig.put("installUninstallListen", "0");
        }
        privacyConfig.put("mcod", "0");
        
        return new TTCustomController() {
            @Override
            public boolean isCanUseAndroidId() {
                return PluginRely.isAllowIMEI();
            }
            
            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public String getDevOaid() {
                return DeviceInfor.getOaid();
            }
            
            // Fixed answers here and below refuse app list, Wi-Fi state and MAC address. The
            // storage, audio and personal-ads overrides only return the SDK defaults.
            @Override
            public boolean alist() {
                return false;
            }
            
            /**
             * 是否允许穿山甲api获取手机wifis（信息）权限
             */
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }
            
            /**
             * 是否允许穿山甲获取用户的macAddress权限
             */
            @Override
            public String getMacAddress() {
                return "";
            }
            
            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }
            
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            /**
             * 隐私合规配置中的googleDisclaimer和mcod可以通过这个接口传参
             */
            @Override
            public Map<String, Object> userPrivacyConfig() {
                return privacyConfig;
            }

            /**
             * 开发者隐私信息配置API
             */
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }
        };
    }

}
