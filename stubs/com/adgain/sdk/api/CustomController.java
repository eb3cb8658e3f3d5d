// Stand-in for the AdGain ad SDK's privacy controller (the SDK is not shipped).
package com.adgain.sdk.api;

public abstract class CustomController {
    public String getOaid() { return ""; }
}
