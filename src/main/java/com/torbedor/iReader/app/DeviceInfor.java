/*
 * Collects device facts for the rest of the app: screen size and density, model and system
 * strings, device identifiers and the network type. Identifiers are cached in static fields on
 * first read. IMEI and OAID can also be filled in on background threads, and the OAID is persisted
 * through SPHelper so later launches read it back. Network type is computed fresh on each query
 * from ConnectivityManager and TelephonyManager and remembered in sLastNetType, which the shared
 * broadcast receiver also refreshes. Two encodings exist: one from getNetType and one from
 * parserNetType.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torbedor.iReader.DB.SPHelper;

import java.lang.reflect.Method;

/**
 * 设备信息：屏幕尺寸与密度、机型与系统、设备标识（Android ID、IMEI、OAID）、网络类型。
 */
public class DeviceInfor {

    /** 屏幕类别 */
    public enum ScreenType {
        PHONE, PAD
    }

    /** 屏幕尺寸档位（英寸） */
    public enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN
    }

    public static String mModelNumber = Build.MODEL == null ? "" : Build.MODEL;
    public static String mBrand = Build.BRAND == null ? "" : Build.BRAND;
    public static String mAndroidVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    /**
     * Stays PHONE until init runs; init switches it to PAD when the diagonal is 6.9 inches or
     * more.
     */
    public static ScreenType mScreenType = ScreenType.PHONE;

    private static String sAndroidId;
    private static String sIMEI;
    private static String sOaid;
    /**
     * -1, meaning no network, until the first network query stores a result.
     */
    private static int sLastNetType = -1;
    private static BroadcastReceiver sNetReceiver;

    /** 初始化屏幕类别与网络状态 */
    static void init(Context context) {
        if (context == null) {
            return;
        }
        // 6.9 inches is the same boundary getScreenInch uses between SIX and SEVEN, so PAD
        // corresponds to the SEVEN and TEN buckets.
        mScreenType = getScreenInchValue(context) >= 6.9f ? ScreenType.PAD : ScreenType.PHONE;
        getNetTypeImmediately(context);
    }

    private static Context ctx() {
        return APP.getAppContext();
    }

    private static DisplayMetrics metrics() {
        return ctx().getResources().getDisplayMetrics();
    }

    // ------------------------------------------------------------------ screen

    public static int DisplayWidth() {
        return metrics().widthPixels;
    }

    public static int DisplayHeight() {
        return metrics().heightPixels;
    }

    public static int DisplayWidth(Context context) {
        return (context != null ? context : ctx()).getResources().getDisplayMetrics().widthPixels;
    }

    public static int DisplayHeight(Context context) {
        return (context != null ? context : ctx()).getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static float getScaledDensity() {
        return metrics().scaledDensity;
    }

    public static float getDensityDpiY() {
        return metrics().ydpi;
    }

    /**
     * getRealSize gives the full physical display including system bars; without a window manager
     * the metrics size is used, and it may leave those bars out.
     */
    private static Point realSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRealSize(point);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static int getRealScreenWidth(Context context) {
        return realSize(context).x;
    }

    public static int getRealScreenHeight(Context context) {
        return realSize(context).y;
    }

    private static float getScreenInchValue(Context context) {
        Point point = realSize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Falls back to densityDpi when a device reports zero or negative physical dpi, which
        // avoids dividing by zero.
        float xdpi = dm.xdpi > 0 ? dm.xdpi : dm.densityDpi;
        float ydpi = dm.ydpi > 0 ? dm.ydpi : dm.densityDpi;
        // The diagonal comes from Pythagoras: 1080x2340 px at 400 dpi gives 2.7 by 5.85 inches,
        // about 6.44 inches, which is SIX and PHONE.
        double w = point.x / (double) xdpi;
        double h = point.y / (double) ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    /** 屏幕对角线尺寸档位 */
    public static ScreenInch getScreenInch() {
        float inch = getScreenInchValue(ctx());
        // The ranges are half-open, so exactly 3.8 is FOUR and exactly 9.0 is TEN.
        if (inch < 3.8f) {
            return ScreenInch.THREE;
        } else if (inch < 4.8f) {
            return ScreenInch.FOUR;
        } else if (inch < 5.8f) {
            return ScreenInch.FIVE;
        } else if (inch < 6.9f) {
            return ScreenInch.SIX;
        } else if (inch < 9f) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    /** 系统是否显示虚拟导航栏 */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Reads the platform's own boolean resource by name; an id of 0 means the resource is
        // absent, and that is treated as no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean has = id > 0 && res.getBoolean(id);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            // The system property overrides the resource: "1" forces no bar, "0" forces a bar, and
            // any other value keeps the resource answer. It is read by reflection, and any failure
            // keeps the resource answer.
            String override = (String) m.invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(override)) {
                has = false;
            } else if ("0".equals(override)) {
                has = true;
            }
        } catch (Exception e) {
            // 读不到时按系统配置
        }
        return has;
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getNavigationBarHeight(activity, false);
    }

    /**
     * 导航栏高度；checkShowing 为 true 时只在导航栏确实占据屏幕时返回高度
     */
    public static int getNavigationBarHeight(Activity activity, boolean checkShowing) {
        // Without an activity, the application context is used for the plain height lookup.
        Context context = activity != null ? activity : ctx();
        if (checkShowing) {
            if (activity == null) {
                return 0;
            }
            Point real = realSize(activity);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // If the real display is no larger than the window metrics in both directions, no bar
            // takes space and 0 is returned. With real 1080x2400 against metrics 1080x2274, the
            // height is looked up.
            if (real.y <= dm.heightPixels && real.x <= dm.widthPixels) {
                return 0;
            }
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns the system dimension value, not the measured difference; 0 when the dimension is
        // not defined.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 是否可以使用沉浸式（隐藏导航栏） */
    public static boolean isCanImmersive(Context context) {
        // Immersive mode needs KITKAT or later and a navigation bar to hide.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasNavigationBar(context);
    }

    // ------------------------------------------------------------------ system

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            Object v = m.invoke(null, key);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(systemProperty("ro.build.version.emui"));
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> c = Class.forName("com.huawei.system.BuildEx");
            // Called through reflection, so devices without this class get false; catching
            // Throwable also covers linkage errors.
            Object os = c.getMethod("getOsBrand").invoke(null);
            return os != null && "harmony".equalsIgnoreCase(os.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /** 系统 ROM 标识 */
    public static String getRomId() {
        // Checks three vendor version properties in a fixed order and returns the first that is
        // not empty. The first is returned as it is and the next two with a prefix; when none is
        // set, Build.DISPLAY is used.
        String emui = systemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emui)) {
            return emui;
        }
        String miui = systemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(miui)) {
            return "MIUI_" + miui;
        }
        String color = systemProperty("ro.build.version.opporom");
        if (!TextUtils.isEmpty(color)) {
            return "ColorOS_" + color;
        }
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public static String getApkPackageName() {
        return ctx().getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ ids

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Cached after the first read; a null result is stored as "", so the secure setting is not
        // queried again.
        if (sAndroidId == null) {
            String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
            sAndroidId = id == null ? "" : id;
        }
        return sAndroidId;
    }

    /** 读电话信息（需要电话权限；没有权限或系统不再提供时为空） */
    public static void initTelepone(Context context) {
        sIMEI = readIMEI(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Uses getImei from Android O on and getDeviceId before that; a missing permission
            // throws, and the throw is caught and turned into "".
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getIMEI() {
        // Only null triggers a read, so an earlier "" result stays cached, while initTelepone
        // always overwrites the cache.
        if (sIMEI == null) {
            sIMEI = readIMEI(ctx());
        }
        return sIMEI;
    }

    public static String getOaid() {
        // Unlike the other ids, an empty cache is retried from SPHelper on each call, so a value
        // saved later by fetchTFReportOAID becomes visible.
        if (TextUtils.isEmpty(sOaid)) {
            sOaid = SPHelper.getInstance().getString(OAIDHelper.SP_KEY_OAID, "");
        }
        return sOaid;
    }

    /** 投放上报用的 IMEI，启动时在后台读取 */
    public static void fetchTFReportIMEI() {
        // Reads on a new thread named fetch_imei; until it finishes, getIMEI may still do its own
        // synchronous read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTelepone(ctx());
            }
        }, "fetch_imei").start();
    }

    /** 投放上报用的 OAID，经 OAIDHelper 取得后保存 */
    public static void fetchTFReportOAID() {
        // Skips the work when an OAID is already cached or stored.
        if (!TextUtils.isEmpty(getOaid())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OAIDHelper(new OAIDHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsValid(String oaid) {
                        // Only ids that pass OAIDHelper.isOAIDValid are kept, both in memory and
                        // in SPHelper under OAIDHelper.SP_KEY_OAID.
                        if (OAIDHelper.isOAIDValid(oaid)) {
                            sOaid = oaid;
                            SPHelper.getInstance().setString(OAIDHelper.SP_KEY_OAID, oaid);
                        }
                    }
                }).getDeviceIds(ctx());
            }
        }, "fetch_oaid").start();
    }

    // ------------------------------------------------------------------ network

    /**
     * 网络类型：-1 无网络，3 WiFi，0 2G/未知移动网络，1 3G，2 4G 及以上
     */
    public static int getNetType(Context context) {
        return getNetTypeImmediately(context);
    }

    public static int getNetTypeImmediately(Context context) {
        // A null context falls back to the application context, and each result also becomes the
        // remembered last type.
        int type = readNetType(context != null ? context : ctx());
        sLastNetType = type;
        return type;
    }

    /** 最近一次得到的网络类型（网络变化广播会更新） */
    public static int getLastNetType(Context context) {
        // Queries nothing and ignores the context; it returns what the last getNetTypeImmediately
        // call or network broadcast left, or -1 before any of them.
        return sLastNetType;
    }

    /** 网络类型与接入点合并后的值，同 getNetType */
    public static int getNetAndApnType(Context context) {
        return getNetTypeImmediately(context);
    }

    /**
     * 另一套编码：-1 无网络，1 WiFi，2 2G，3 3G，4 4G，5 5G
     */
    public static int parserNetType() {
        // Unlike readNetType, this does not require the INTERNET capability, so a connected
        // network without internet still reports a type.
        Context context = ctx();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return -1;
        }
        // Ethernet counts as WiFi here, as it does in readNetType.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 1;
        }
        switch (mobileGeneration(context)) {
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                // Generation 2 and unknown generation 0 both map to 2 in this encoding.
                return 2;
        }
    }

    private static int readNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A network without the INTERNET capability counts as no network.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return -1;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 3;
        }
        // 3G maps to 1, 4G and 5G share 2, and 2G and unknown share 0; an LTE link gives
        // generation 4, so the result is 2.
        switch (mobileGeneration(context)) {
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
            default:
                return 0;
        }
    }

    /** 移动网络代数：2、3、4、5，未知为 0 */
    @SuppressLint("MissingPermission")
    private static int mobileGeneration(Context context) {
        int networkType;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return 0;
            }
            // Reading the data network type may need phone-state permission; any throw is treated
            // as an unknown generation.
            networkType = tm.getDataNetworkType();
        } catch (Throwable e) {
            return 0;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /** 网络变化广播接收器，更新最近的网络类型 */
    static synchronized BroadcastReceiver getNetReceiver() {
        // Created lazily once under the class lock and then reused, so every caller gets the same
        // receiver instance, and unregistering can match an earlier registration.
        if (sNetReceiver == null) {
            sNetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each connectivity broadcast recomputes the type, so getLastNetType stays
                    // current.
                    getNetTypeImmediately(context);
                }
            };
        }
        return sNetReceiver;
    }
}
