/*
 * Records the startup permission outcome as an allow or deny click event under the
 * start_permission name.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * 启动页权限申请结束后的埋点（同意或拒绝）。
 */
public class PermissionBehaviorHandler {
    public static final String PERMISSION_START = "start_permission";

    public static void onPermissionChecked(boolean isAllow) {
        PermissionTracker.trackResult(PERMISSION_START, isAllow);
    }
}
