// Stand-in for the Galtedor (FL) ad SDK's init config (the SDK is not shipped).
package com.galtedor.adsdk;

import java.util.List;

public class GaltedorAdConfig {
    private String appId;
    private boolean debug;
    private List<AppData> appList;
    private String oaid;

    public void setAppId(String appId) { this.appId = appId; }
    public String getAppId() { return appId; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public void setAppList(List<AppData> appList) { this.appList = appList; }
    public void setOaid(String oaid) { this.oaid = oaid; }
}
