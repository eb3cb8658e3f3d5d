/*
 * Initializes the GLXH ad SDK through AMSdk, using a builder that sets the app name, consent flags
 * and a custom controller limiting which device data the SDK may collect. init checks platform
 * support and schedules doInit on a background or main thread as AdSdkInitManager decides, while
 * init2BS calls doInit directly. doInit also requires Android 6.0 and AdUtil's approval, and it
 * reports success or failure through AdSdkBase.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import com.aggmoread.sdk.client.AMAdConfig;
import com.aggmoread.sdk.client.AMCustomController;
import com.aggmoread.sdk.client.AMSdk;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

/**
 * GLXH 广告SDK初始化类
 */
public class GlxhSdkHolder extends AdSdkBase
{

    private static final String LOG_TAG = "GLXHHelper";
    /**
     * The default ID handed to AdUtil.getSDKAppId together with the platform name.
     */
    private static final String APP_ID  = "1262";
    /**
     * Set only at the end of a successful doInit; a refused attempt leaves it false, so a later
     * call can try again.
     */
    private static boolean initialized;

    /**
     * 判断当前系统是否大于或等于Android 6.0
     *
     * @return 布尔值，表示当前系统是否大于或等于Android 6.0
     */
    public static boolean isMarshmallowOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void doInit(Context context)
    {
        if (initialized)
        {
            return;
        }
        // Example: on API 22, init returns early because isPlatformSupported rejects GLXH below
        // API 28. init2BS still reaches this point, fails the version check and reports code "0".
        // Through init the Android 6.0 check always passes, since only API 28 and above get this
        // far.
        if (!isMarshmallowOrLater() || !AdUtil.canInitAdSdk(getAdPlatformString()))
        {
            LOG.I(LOG_TAG, "不支持光粒星辉:" + getAppId());
            reportInitFail("0", getAdPlatformString());
            return;
        }

        // Both consent flags below are passed as 1, and the controller then limits what the SDK
        // reads.
        AMAdConfig.Builder builder = new AMAdConfig.Builder();

        // 应用名称
        builder.setAppName(APK.getApkName(context));
        // 是否同意采集摇一摇参数
        builder.setAgreeShake(1);
        // 是否同意采集推荐列表
        builder.setAgreePrivacyRecommend(1);
        // 自定义api，自定义系统获取的内容
        builder.setCustomController(new AMCustomController()
        {

            // 是否允许读取phone state
            @Override
            public boolean canUsePhoneState()
            {
                // Phone state, storage, MAC address, location and IMSI access are refused, and
                // their getters give empty strings or null.
                return false;
            }

            // 是否允许SD卡读写权限
            @Override
            public boolean canUseStoragePermission()
            {
                return false;
            }

            // 获取IMEI
            @Override
            public String getImei()
            {
                return "";
            }

            // 获取设备序列号
            @Override
            public String getSerialNumberInner()
            {
                return "";
            }

            // 获取安卓ID
            @Override
            public String getAndroidId() {
                // Android ID and OAID come from DeviceInfor rather than being left empty.
                return DeviceInfor.getAndroidId();
            }

            // 获取OAID
            @Override
            public String getDevOaid()
            {
                return DeviceInfor.getOaid();
            }

            // 获取App列表
            @Override
            public List<PackageInfo> getInstalledPackages()
            {
                return null;
            }

            // 是否允许读取已安装App
            @Override
            public boolean canReadInstalledPackages()
            {
                return true;
            }

            // 是否允许读取mac地址
            @Override
            public boolean canUseMacAddress()
            {
                return false;
            }

            // 获取mac地址
            @Override
            public String getMacAddress()
            {
                return "";
            }

            // 是否允许使用网络状态权限
            @Override
            public boolean canUseNetworkState()
            {
                return true;
            }

            // 是否允许读取地理位置
            @Override
            public boolean canReadLocation()
            {
                return false;
            }

            // 获取IMSI
            @Override
            public String getIMSI()
            {
                return "";
            }

            // 获取位置信息
            @Override
            public Location getLocation()
            {
                return null;
            }

            // 是否可以使用AndroidID
            @Override
            public boolean canUseAndroidId()
            {
                return false;
            }
        });

        // The SDK is started on whichever thread called doInit, which init picks as background or
        // main.
        AMSdk.init(context, builder.build());

        LOG.I(LOG_TAG, "onStartSuccess:" + getAppId());
        reportInitSuc( getAdPlatformString());
        initialized = true;
    }

    public static String getAppId()
    {
        return AdUtil.getSDKAppId(getAdPlatformString(), APP_ID);
    }

    public static void init(Context context)
    {
        // Unsupported platforms return silently, without a failure report.
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString()))
        {
            return;
        }
        if (initialized)
        {
            return;
        }
        // The task rechecks the flag inside doInit, since it may have been set between scheduling
        // and running.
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
     * Bypasses the platform-support and concurrency checks, but still faces doInit's Android 6.0
     * and AdUtil checks.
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
        return "GLXH";
    }

}
