/*
 * Initializes the Noah SDK, registered under the ALHC platform code, with a settings object that
 * answers the SDK's device and privacy queries itself. init queues doInit on AdTaskRunner when
 * AdSdkInitManager enables the platform, while init2BS runs it synchronously under the class lock;
 * both share the volatile initialized flag. doInit checks AdUtil and builds NoahSdkConfig from the
 * app key and those settings. It then starts the SDK with a default GlobalConfig and reports
 * success.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.elravo.api.GlobalConfig;
import com.elravo.api.NoahSdk;
import com.elravo.api.NoahSdkConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NoahAdHelper extends AdSdkBase {

    private static final String LOG_TAG = "NoahAdHelper";

    /**
     * Set only after NoahSdk.init returns, so an exception from the SDK leaves it false and
     * reports neither success nor failure.
     */
    private static volatile boolean initialized = false;

    private static void doInit(Context context) {
        // Thread and state logging happens only in debuggable builds; it helps because doInit may
        // run on either AdTaskRunner pool or on the thread calling init2BS.
        if(PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }

        if (!initialized) {
            // A refused check reports failure code 0 and returns without setting the flag, so a
            // later call tries again.
            if(!AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_ALHC)){
                reportInitFail("0", getAdPlatformString());
                return;
            }
            // Privacy-related device queries are answered with empty values
            NoahSdkConfig config = new NoahSdkConfig.Builder()
                    .setAppKey(getAppId())
                    .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                        // The cell, package, application and Wi-Fi configuration lists are all
                        // immutable empty lists, so the SDK sees none of them and cannot add to
                        // them.
                        @Override
                        public List<NeighboringCellInfo> getNeighboringCellInfo(TelephonyManager telephonyManager) {
                            return Collections.emptyList();
                        }

                        // Location, cell location, connection info and network operator come back
                        // as null, so the SDK gets no value at all for these rather than an empty
                        // one.
                        @Override
                        public Location getLastKnownLocation(LocationManager locationManager, String provider) {
                            return null;
                        }

                        @Override
                        public List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
                            return Collections.emptyList();
                        }

                        @Override
                        public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
                            return Collections.emptyList();
                        }

                        @Override
                        public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int i) {
                             return Collections.emptyList();
                        }

                        @Override
                        public List<WifiConfiguration> getConfiguredNetworks(WifiManager wifiManager) {
                            return Collections.emptyList();
                        }

                        // forceUseOldModel, getUserId and getLocation keep the SDK's default
                        // behaviour by delegating to the superclass.
                        @Override
                        public boolean forceUseOldModel() {
                            return super.forceUseOldModel();
                        }

                        @Override
                        public String getUserId() {
                            return super.getUserId();
                        }

                        // Both OAID variants are filled from DeviceInfor.getOaid, unlike the other
                        // device identifiers here, which are blanked.
                        @Override
                        public String getOAID() {
                            return DeviceInfor.getOaid();
                        }

                        @Override
                        public String getOAID2() {
                            return DeviceInfor.getOaid();
                        }

                        @Override
                        public Location getLocation() {
                            return super.getLocation();
                        }

                        // Returns a zero-length array for every network interface, so no hardware
                        // address reaches the SDK.
                        @Override
                        public byte[] getHardwareAddress(NetworkInterface networkInterface) {
                            return new byte[0];
                        }

                        // MEID, MAC, device id, subscriber id, SIM serial, operator name and IMEI
                        // all return empty strings, including the per-slot overloads that take an
                        // index.
                        @Override
                        public String getMeid(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getMeid(TelephonyManager telephonyManager, int i) {
                            return "";
                        }

                        @Override
                        public CellLocation getCellLocation(TelephonyManager telephonyManager) {

                            return null;
                        }

                        @Override
                        public WifiInfo getConnectionInfo(WifiManager wifiManager) {

                            return null;
                        }

                        @Override
                        public String getMacAddress(WifiInfo wifiInfo) {
                            return "";
                        }

                        @Override
                        public String getDeviceId(TelephonyManager telephonyManager, int i) {
                            return "";
                        }

                        @Override
                        public String getDeviceId(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getSubscriberId(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getSimSerialNumber(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getNetworkOperator(TelephonyManager telephonyManager) {
                            return null;
                        }

                        @Override
                        public String getNetworkOperatorName(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getImei(TelephonyManager telephonyManager) {
                            return "";
                        }

                        @Override
                        public String getImei(TelephonyManager telephonyManager, int i) {
                            return "";
                        }
                    })
                    .build();
            // GlobalConfig uses all builder defaults, and the SDK is started with the application
            // instance from IreaderApplication.
            GlobalConfig config1 = new GlobalConfig.Builder().build();
            NoahSdk.init(IreaderApplication.getInstance(), config,config1);
            reportInitSuc(getAdPlatformString());
            initialized = true;
        }
    }

    /**
     * A fixed app key is returned on each call; doInit passes it to NoahSdkConfig.
     */
    public static String getAppId() {
        return "YOUR_NOAH_APP_KEY";
    }

    /**
     * Returns at once when the platform is disabled or already initialized. Otherwise
     * AdSdkInitManager picks the concurrent or serial AdTaskRunner. doInit checks the flag again
     * because several queued tasks may run.
     */
    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
            return;
        }

        if (initialized) {
            return;
        }

        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())) {
            AdTaskRunner.runConcurrent(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            AdTaskRunner.runSerial(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * Holds the class lock for the whole synchronous run, so concurrent init2BS callers start the
     * SDK once between them.
     */
    public static void init2BS(final Context context) {
        synchronized (NoahAdHelper.class) {
            if (initialized) {
                return;
            }

            doInit(context);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_ALHC;
    }
}
