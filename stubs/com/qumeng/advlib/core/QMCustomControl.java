// Stand-in for the Qumeng ad SDK's privacy controller (the SDK is not shipped).
package com.qumeng.advlib.core;

import android.content.pm.PackageInfo;

import java.util.List;

public abstract class QMCustomControl {
    public String getDevImei() { return ""; }
    public String getAndroidId() { return ""; }
    public String getOaid() { return ""; }
    public boolean isCanUseAndroidId() { return false; }
    public boolean isCanUsePhoneState() { return false; }
    public String getDevImsi() { return ""; }
    public IQLocation getQLocation() { return null; }
    public String getMacAddress() { return ""; }
    public List<PackageInfo> getAppList() { return null; }
    public boolean isCanUseAppList() { return false; }
    public boolean isCanUseBootId() { return false; }
}
