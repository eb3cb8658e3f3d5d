// Stand-in for the Sigmob ad SDK's privacy controller (the SDK is not shipped).
package com.sigmob.windad;

import android.content.pm.PackageInfo;
import android.location.Location;

import java.util.List;

public abstract class WindCustomController {
    public boolean isCanUseLocation() { return false; }
    public Location getLocation() { return null; }
    public List<PackageInfo> getInstallPackageInfoList() { return null; }
    public boolean isCanUseAppList() { return false; }
    public boolean isCanUseAndroidId() { return false; }
    public String getAndroidId() { return ""; }
    public boolean isCanUsePhoneState() { return false; }
    public String getDevImei() { return ""; }
    public String getDevOaid() { return ""; }
}
