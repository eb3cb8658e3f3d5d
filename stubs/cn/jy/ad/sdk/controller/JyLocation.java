// Stand-in for the JY ad SDK's location value (the SDK is not shipped).
package cn.jy.ad.sdk.controller;

public class JyLocation {
    public double latitude;
    public double longitude;
}
