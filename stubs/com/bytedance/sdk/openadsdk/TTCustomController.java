// Stand-in for the Pangle (CSJ) SDK's privacy controller (the SDK is not shipped).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return false; }
    public LocationProvider getTTLocation() { return null; }
    public boolean alist() { return false; }
    public boolean isCanUsePhoneState() { return false; }
    public String getDevImei() { return ""; }
    public boolean isCanUseWriteExternal() { return false; }
    public String getDevOaid() { return ""; }
    public String getAndroidId() { return ""; }
    public boolean isCanUseAndroidId() { return false; }
    public boolean isCanUsePermissionRecordAudio() { return false; }
    public String getMacAddress() { return ""; }
    public boolean isCanUseWifiState() { return false; }
    public Map<String, Object> userPrivacyConfig() { return null; }
    public MediationPrivacyConfig getMediationPrivacyConfig() { return null; }
}
