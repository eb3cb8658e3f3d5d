// Stand-in for the GLXH (aggmoread) ad SDK's privacy controller (the SDK is not shipped).
package com.aggmoread.sdk.client;

import android.content.pm.PackageInfo;
import android.location.Location;

import java.util.List;

public abstract class AMCustomController {
    public boolean canUsePhoneState() { return false; }
    public boolean canUseStoragePermission() { return false; }
    public String getImei() { return ""; }
    public String getSerialNumberInner() { return ""; }
    public String getAndroidId() { return ""; }
    public String getDevOaid() { return ""; }
    public List<PackageInfo> getInstalledPackages() { return null; }
    public boolean canReadInstalledPackages() { return false; }
    public boolean canUseMacAddress() { return false; }
    public String getMacAddress() { return ""; }
    public boolean canUseNetworkState() { return false; }
    public boolean canReadLocation() { return false; }
    public String getIMSI() { return ""; }
    public Location getLocation() { return null; }
    public boolean canUseAndroidId() { return false; }
}
