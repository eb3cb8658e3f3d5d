// Stand-in for the Pangle (CSJ) SDK's location value (the SDK is not shipped).
package com.bytedance.sdk.openadsdk;

public class LocationProvider {
    public double getLatitude() { return 0; }
    public double getLongitude() { return 0; }
}
