// Stand-in for the trace SDK's ad platform names.
package com.torbedor.sls.tech;

public enum AdPlatform {
    BD("baidu", "com.baidu.mobads"),
    CSJ("csj", "com.bytedance.sdk.openadsdk"),
    GDT("gdt", "com.qq.e."),
    KS("ks", "com.kwad.");

    private final String platformName;
    private final String packagePrefix;

    AdPlatform(String platformName, String packagePrefix) {
        this.platformName = platformName;
        this.packagePrefix = packagePrefix;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPackagePrefix() {
        return packagePrefix;
    }
}
