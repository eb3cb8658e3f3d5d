// Stand-in for the Ocean Engine conversion SDK's config (the SDK is not shipped).
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    private boolean autoSendLaunchEvent = true;
    private boolean enableLog;
    private boolean enableIPFetch = true;

    public boolean isAutoSendLaunchEvent() { return autoSendLaunchEvent; }
    public void setAutoSendLaunchEvent(boolean v) { autoSendLaunchEvent = v; }
    public void setEnableLog(boolean v) { enableLog = v; }
    public boolean isEnableIPFetch() { return enableIPFetch; }
    public void setEnableIPFetch(boolean v) { enableIPFetch = v; }
}
