/*
 * Decides per ad platform whether its SDK may be initialized on this Android version and whether
 * initialization should run off the main thread. Two strings are read once from SPHelperInit: an
 * on/off switch and a JSON array of platform and concurrency entries. They are parsed lazily on
 * the first isConcurrentPlatform call. Every isConcurrentPlatform answer is also reported as an
 * AdInitTrace with type "io" or "main". Static helpers detect Huawei or Honor devices.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperInit;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.sls.tech.AdInitTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置广告SDK是否支持不同系统版本的初始化，以及是否支持一种sdk并发的管理类
 */
public class AdSdkInitManager
{

    /**
     * Created lazily with double-checked locking, and volatile makes the constructed object
     * visible to other threads.
     */
    private static volatile AdSdkInitManager   instance;
    public static final    String              CONCURRENCY_SDK_KEY = "SP_KEY_INIT_SDK_CONCURRENCY_SDK";
    private static final   String              TAG                 = "AdSDKInitMgr";
    private static final   String              INIT_SDK_JSON_KEY   = "SP_KEY_INIT_SDK_JSON";
    /**
     * Stays false unless the stored switch equals exactly "1".
     */
    private                boolean             concurrencySdk;
    /**
     * Null until a non-empty JSON string is parsed, and isConcurrentPlatform treats null or empty
     * as no concurrency.
     */
    private                List<InitSdkConfig> initSdkList;
    private volatile       boolean             initialized;

    private AdSdkInitManager()
    {

    }

    public static AdSdkInitManager getInstance()
    {
        if (instance == null)
        {
            synchronized (AdSdkInitManager.class)
            {
                if (instance == null)
                {
                    instance = new AdSdkInitManager();
                }
            }
        }
        return instance;
    }

    private void loadConfig()
    {
        if (initialized)
        {
            return;
        }
        // Set before reading, so a missing or unparseable config is not retried, and later changes
        // to the stored values are not picked up by this instance.
        initialized = true;
        String concurrencySdkString = SPHelperInit.getInstance().getString(CONCURRENCY_SDK_KEY, "");
        String initSdkJsonString = SPHelperInit.getInstance().getString(INIT_SDK_JSON_KEY, "");
        LOG.I(TAG, "concurrencySdkString:" + concurrencySdkString + ",initSdkJsonString:" + initSdkJsonString);
        if (!TextUtils.isEmpty(concurrencySdkString))
        {
            try
            {
                this.concurrencySdk = TextUtils.equals(concurrencySdkString, "1");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(initSdkJsonString))
        {
            try
            {
                // Example: [{"platform":"CY","concurrency":1}] yields one CY entry that counts as
                // concurrent, while an entry lacking concurrency gets 0 from optInt and does not.
                // A parse error keeps whatever entries were added before it.
                JSONArray jsonArray = new JSONArray(initSdkJsonString);
                int length = jsonArray.length();
                this.initSdkList = new ArrayList<>();
                for (int i = 0; i < length; i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String platform = jsonObject.optString("platform");
                    int concurrency = jsonObject.optInt("concurrency");
                    InitSdkConfig initSdkConfig = new InitSdkConfig(platform, concurrency);
                    this.initSdkList.add(initSdkConfig);
                }
                if (Util.isEmpty(this.initSdkList))
                {
                    LOG.I(TAG, "initSdkList:null");
                }
                else
                {
                    for (int i = 0; i < this.initSdkList.size(); i++)
                    {
                        InitSdkConfig initSdkConfig = this.initSdkList.get(i);
                        LOG.I(TAG, "initSdkList:" + i + ":" + initSdkConfig);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android 9 (API 28) and above every platform passes; below that only "CSJ" does, and the
     * skip is logged as a warning.
     */
    public boolean isPlatformSupported(String platform)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            return true;
        }
        if (TextUtils.equals("CSJ", platform))
        {
            return true;
        }
        LOG.W(TAG, "SDK initialization skipped for platform '" + platform + "' on Android " + android.os.Build.VERSION.RELEASE + " (below 9.0)");

        return false;
    }

    /**
     * 是否支持对应平台的广告SDK并发初始化
     *
     * @param platform 广告平台
     * @return 是否并发
     */
    public boolean isConcurrentPlatform(String platform)
    {
        // Loads the stored config on first use, and later calls return immediately.
        loadConfig();
        boolean result = false;
        // Both the global switch and a matching list entry are needed; with the switch off, the
        // list is never consulted.
        if (!this.concurrencySdk)
        {
            reportInitTrace(platform, false);
            return false;
        }
        if (Util.isEmpty(this.initSdkList))
        {
            reportInitTrace(platform, false);
            return false;
        }
        // The first entry whose platform equals the argument decides; null entries are skipped,
        // and no match leaves the result false.
        for (int i = 0; i < this.initSdkList.size(); i++)
        {
            InitSdkConfig initSdkConfig = this.initSdkList.get(i);
            if (initSdkConfig == null)
            {
                continue;
            }
            if (TextUtils.equals(platform, initSdkConfig.getPlatform()))
            {
                result = initSdkConfig.isConcurrent();
                break;
            }
        }
        reportInitTrace(platform, result);
        return result;
    }

    /**
     * Concurrent platforms are reported as "io" and all others as "main".
     */
    private static void reportInitTrace(String adPlatform, boolean concurrent)
    {
        String initType;
        if (concurrent)
        {
            initType = "io";
        }
        else
        {
            initType = "main";
        }
        AdInitTrace adInitTrace = new AdInitTrace(adPlatform, initType);
        adInitTrace.report(false);
    }

    /**
     * 是否为 Android 10 的华为/荣耀设备
     */
    public static boolean isAndroid10HuaweiDevice()
    {
        // API 29 is Android 10.
        return Build.VERSION.SDK_INT == 29 && isHuaweiDevice();
    }

    /**
     * Matches either the manufacturer or the brand against HUAWEI or HONOR, ignoring case.
     */
    public static boolean isHuaweiDevice()
    {
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer))
        {
            return true;
        }
        String brand = Build.BRAND;
        return "HUAWEI".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand);
    }

    /**
     * Holds one parsed JSON entry; only a concurrency value of exactly 1 counts as concurrent, so
     * 2 or -1 do not.
     */
    private static class InitSdkConfig
    {
        private String platform;
        private int    concurrency;

        public InitSdkConfig(String platform, int concurrency)
        {
            this.platform = platform;
            this.concurrency = concurrency;
        }


        public void setPlatform(String platform)
        {
            this.platform = platform;
        }

        public void setConcurrency(int concurrency)
        {
            this.concurrency = concurrency;
        }

        public int getConcurrency()
        {
            return concurrency;
        }

        public String getPlatform()
        {
            return platform;
        }

        public boolean isConcurrent()
        {
            return getConcurrency() == 1;
        }

        @NonNull
        @Override
        public String toString()
        {
            return "InitSdk{" + "platform='" + platform + '\'' + ", concurrency=" + concurrency + '}';
        }
    }

}
