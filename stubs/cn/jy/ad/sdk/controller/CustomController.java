// Stand-in for the JY ad SDK's privacy controller (the SDK is not shipped; no ad is ever filled).
package cn.jy.ad.sdk.controller;

import java.util.List;

public abstract class CustomController {
    public boolean isCanUseLocation() { return false; }
    public JyLocation getLocation() { return null; }
    public boolean isCanUsePhoneState() { return false; }
    public String getImei() { return ""; }
    public boolean isCanUseAndroidId() { return false; }
    public String getOaid() { return ""; }
    public boolean isCanReadInstalledPackages() { return false; }
    public List<String> getInstalledPackages() { return null; }
    public String getMacAddress() { return ""; }
    public boolean isCanUseWifiState() { return false; }
}
