// Stand-in for the UBIX mediation SDK's privacy config (the SDK is not shipped).
package com.zaltelio.core.api;

public abstract class UMNPrivacyConfig {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public String getDevOaid() { return ""; }
}
