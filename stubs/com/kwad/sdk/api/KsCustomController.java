// Stand-in for the Kuaishou ad SDK's privacy controller (the SDK is not shipped).
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

public abstract class KsCustomController {
    public boolean canReadLocation() { return false; }
    public boolean canUsePhoneState() { return false; }
    public boolean canUseOaid() { return false; }
    public String getOaid() { return ""; }
    public String getAndroidId() { return ""; }
    public String getImei() { return ""; }
    public String[] getImeis() { return null; }
    public boolean canReadInstalledPackages() { return false; }
    public List<String> getInstalledPackages() { return null; }
    public Location getLocation() { return null; }
    public String getMacAddress() { return ""; }
    public boolean canUseNetworkState() { return false; }
    public boolean canUseStoragePermission() { return false; }
}
