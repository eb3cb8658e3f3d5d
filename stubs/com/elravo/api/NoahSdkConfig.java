// Stand-in for the Noah (Elravo) ad SDK's config (the SDK is not shipped).
package com.elravo.api;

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

import java.net.NetworkInterface;
import java.util.List;

public class NoahSdkConfig {
    public String appKey;
    public NoahOuterSettings outerSettings;

    /** The app answers the SDK's device queries here. */
    public abstract static class NoahOuterSettings {
        public List<NeighboringCellInfo> getNeighboringCellInfo(TelephonyManager tm) { return null; }
        public Location getLastKnownLocation(LocationManager lm, String provider) { return null; }
        public List<CellInfo> getAllCellInfo(TelephonyManager tm) { return null; }
        public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) { return null; }
        public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) { return null; }
        public List<WifiConfiguration> getConfiguredNetworks(WifiManager wm) { return null; }
        public boolean forceUseOldModel() { return false; }
        public String getUserId() { return null; }
        public String getOAID() { return null; }
        public String getOAID2() { return null; }
        public Location getLocation() { return null; }
        public byte[] getHardwareAddress(NetworkInterface ni) { return null; }
        public String getMeid(TelephonyManager tm) { return null; }
        public String getMeid(TelephonyManager tm, int slot) { return null; }
        public CellLocation getCellLocation(TelephonyManager tm) { return null; }
        public WifiInfo getConnectionInfo(WifiManager wm) { return null; }
        public String getMacAddress(WifiInfo info) { return null; }
        public String getDeviceId(TelephonyManager tm, int slot) { return null; }
        public String getDeviceId(TelephonyManager tm) { return null; }
        public String getSubscriberId(TelephonyManager tm) { return null; }
        public String getSimSerialNumber(TelephonyManager tm) { return null; }
        public String getNetworkOperator(TelephonyManager tm) { return null; }
        public String getNetworkOperatorName(TelephonyManager tm) { return null; }
        public String getImei(TelephonyManager tm) { return null; }
        public String getImei(TelephonyManager tm, int slot) { return null; }
    }

    public static class Builder {
        private final NoahSdkConfig config = new NoahSdkConfig();

        public Builder setAppKey(String v) { config.appKey = v; return this; }
        public Builder setOuterSettings(NoahOuterSettings v) { config.outerSettings = v; return this; }
        public NoahSdkConfig build() { return config; }
    }
}
