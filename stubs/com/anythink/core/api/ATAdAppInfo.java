// Stand-in for the AnyThink (TopOn) SDK's download-app info (the SDK is not shipped).
package com.anythink.core.api;

public abstract class ATAdAppInfo {
    public abstract String getAppName();
    public abstract String getAppPackageName();
    public abstract String getPublisher();
    public abstract String getAppVersion();
    public abstract String getAppPermissonUrl();
    public abstract String getAppPrivacyUrl();
    public abstract long getAppSize();
    public abstract String getDownloadCount();
}
