/*
 * Starts the KS ad SDK, with an option to force it to start again, and reports results through the
 * base class. init checks platform support and the isInit flag, then queues doInit on a concurrent
 * or background runner with no callback. init2BS runs doInit inline under the class lock with a
 * callback. doInit checks the OS version, privacy consent and the SDK gate, then calls init, start
 * and reportInitSuc. get lazily queues init. onLoadErrorKS10020 forces a throttled re-init when
 * the SDK's app id differs from this one.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * 快手广告管理类
 */
public class KsAdManagerHolder extends AdSdkBase {
    
    public static final String TAG = "ad_SdkInit_KsAd";

    private static final String APP_ID = "YOUR_KS_APP_ID";
    
    /**
     * Shared by every init path. A forced call (isCurVisit true) ignores it.
     */
    private static volatile boolean isInit;
    
    /**
     * Time in milliseconds of the last forced re-init from onLoadErrorKS10020. A value of 0 means
     * none has happened yet.
     */
    private static volatile long INIT_BY_10020_TIME = 0;
    
    /**
     * 2 × 60 × 1000 = 120000 ms, the minimum gap between two forced re-inits.
     */
    private static final long INTERVAL_TIME = 2 * 60 * 1000;

    public static void init(final Context context) {
        init(context, false);
    }

    /**
     * An unsupported platform returns without any report, unlike the rejection reports inside
     * doInit.
     */
    public static void init(final Context context, final boolean isCurVisit) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            return;
        }

        // When isCurVisit is true this check is skipped, so onLoadErrorKS10020 can run init again
        // after a first success.
        if (!isCurVisit && isInit) {
            return;
        }

        if (AdSdkInitManager.getInstance().isConcurrentPlatform(KsAdManagerHolder.getAdPlatformString())) {
            AdTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    doInit(context, isCurVisit, null);
                }
            });
        } else {
            AdTaskRunner.executeBackground(new Runnable() {
                @Override
                public void run() {
                    doInit(context, isCurVisit, null);
                }
            });
        }
    }

    public static void init2BS(final Context context,final AdInitCallback callback) {
        synchronized (KsAdManagerHolder.class) {
            if (isInit) {
                return;
            }

            doInit(context, false, callback);
        }
    }

    /**
     * Returns a fixed package string and does not read it from the context.
     */
    private static String getAppName(Context context) {
        return "com.dj.cihuai";
    }

    private static SdkConfig buildConfig(Context context, AdInitCallback callback) {
        final SdkConfig newSdkConfigBuild = new SdkConfig
                .Builder()
                .appId(KsAdManagerHolder.getAppId())
                .appName(KsAdManagerHolder.getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {

                    /**
                     * 是否允许获取手机的位置信息权限
                     */
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    /**
                     * 是否允许获取手机的电话状态权限
                     */
                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }

                    @Override
                    public String getImei() {
                        return "";
                    }

                    @Override
                    public String[] getImeis() {
                        return null;
                    }

                    /**
                     * 是否允许获取手机的安装列表权限
                     */
                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }
                    
                    @Override
                    public List<String> getInstalledPackages() {
                        return null;
                    }

                    /**
                     * 是否允许获取当前地理位置
                     * 返回NULL表示禁止获取
                     */
                    @Override
                    public Location getLocation() {
                        return null;
                    }
                    
                    /**
                     * 设置可直接使用的Mac地址
                     */
                    @Override
                    public String getMacAddress() {
                        return "";
                    }
                    
                    @Override
                    public boolean canUseNetworkState() {
                        return true;
                    }

                    /**
                     * 是否允许获取手机存储
                     */
                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }
                })
                .setInitCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setInitCallback onFail: " + KsAdManagerHolder.getAppId() + ",code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setInitCallback onSuccess: " + KsAdManagerHolder.getAppId());
                    }
                })
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setStartCallback onFail:" + ",getAppId:" + KsAdManagerHolder.getAppId() + ",code:" + code + ",msg:" + msg);
                        AdSdkBase.reportInitFail(String.valueOf(code), getAdPlatformString());
                        if (null != callback) {
                            callback.onInitFailed(getAdPlatformString(), String.valueOf(code), msg);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setStartCallback onSuccess:" + ",getAppId:" + KsAdManagerHolder.getAppId() + ",KsAdSDK.getAppId;" + KsAdSDK.getAppId());
                        AdSdkBase.reportInitSuc(KsAdManagerHolder.getAdPlatformString());
                        if (null != callback) {
                            callback.onInitSuccess(getAdPlatformString());
                        }
                    }
                })
                .build();
        return newSdkConfigBuild;
    }
    
    /**
     * Repeats the isInit guard, because a queued task may run after another thread has finished
     * init.
     */
    private static void doInit(Context context, boolean isCurVisit, AdInitCallback callback) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + isInit);
        }

        if (!isCurVisit && isInit) {
            return;
        }

        // isSupportKS requires API 24 or higher, since it is strictly above M (23). Failing any
        // condition reports code "0".
        if (isSupportKS() && MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk("KS")) {
            final SdkConfig newSdkConfigBuild = buildConfig(context, callback);
            KsAdSDK.init(context,newSdkConfigBuild);
            KsAdSDK.start();
            // isInit and reportInitSuc follow straight after start returns, without waiting for
            // the start callback, which reports again when it succeeds.
            isInit = true;
            reportInitSuc(getAdPlatformString());
        } else {
            LOG.I(TAG, "不支持ks广告:" + getAppId());
            reportInitFail("0", getAdPlatformString());
            if (callback != null) {
                callback.onInitFailed(getAdPlatformString(), "0", "不支持ks广告或隐私协议未同意");
            }
        }
    }
    
    /**
     * When not yet initialised, init is only queued on a runner, so the load manager is returned
     * before that init runs. With no app context it throws instead.
     */
    public static KsLoadManager get() {
        if (!isInit) {
            Context appContext = APP.getAppContext();
            if(appContext == null){
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
            init(appContext);
        }
        return KsAdSDK.getLoadManager();
    }
    
    public static boolean isInit() {
        return isInit;
    }

    public static String getAdPlatformString() {
        return "KS";
    }
    
    public static  String getAppId() {
        return APP_ID;
    }
    
    public static boolean isSupportKS() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }
    
    /**
     * 检查KS广告SDK 初始化状态,错误码10020 的一种处理
     */
    public static void onLoadErrorKS10020() {
        // If the SDK already holds this class's app id, it counts as initialised with the right id
        // and nothing is done.
        if (TextUtils.equals(KsAdSDK.getAppId(), getAppId())) {
            return;
        }
        
        // Example: a re-init at t = 0 stores the time, a second error at t = 90 s is skipped
        // because 90000 < 120000, and one at t = 130 s runs again.
        if (INIT_BY_10020_TIME > 0 && System.currentTimeMillis() - INIT_BY_10020_TIME < INTERVAL_TIME) {
            return;
        }
        INIT_BY_10020_TIME = System.currentTimeMillis();
        
        // isCurVisit is true, so init bypasses isInit and restarts the SDK with this app id.
        KsAdManagerHolder.init(IreaderApplication.getInstance(), true);
    }
}
