// Stand-in for the BeiZi ad SDK's privacy controller (the SDK is not shipped).
package com.beizi.fusion;

public abstract class BeiZiCustomController {
    public boolean isCanUseOaid() { return false; }
    public String getDevOaid() { return ""; }
}
