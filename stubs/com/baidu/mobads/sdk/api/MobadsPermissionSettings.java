// Stand-in for the Baidu ad SDK's permission switches (the SDK is not shipped): it records them.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    private static boolean sReadDeviceID;
    private static boolean sLocation;
    private static boolean sAppList;
    private static boolean sAppUpdate;

    public static void setPermissionReadDeviceID(boolean allow) { sReadDeviceID = allow; }
    public static void setPermissionLocation(boolean allow) { sLocation = allow; }
    public static void setPermissionAppList(boolean allow) { sAppList = allow; }
    public static void setPermissionAppUpdate(boolean allow) { sAppUpdate = allow; }
}
