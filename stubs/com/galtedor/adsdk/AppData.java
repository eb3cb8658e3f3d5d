// Stand-in for the Galtedor (FL) ad SDK's app entry (the SDK is not shipped).
package com.galtedor.adsdk;

public class AppData {
    private String appName;
    private String packageName;

    public void setAppName(String appName) { this.appName = appName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
