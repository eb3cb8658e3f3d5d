/*
 * Reports permission events: a request is sent as an expose event, and a result as a click event
 * whose cli_res_type is allow or deny.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * 电话状态权限的申请与结果埋点。
 */
public class PermissionTracker {
    public static final String PERMISSION_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public static void trackPhoneStateRequest() {
        Map<String, String> event = new HashMap<>();
        event.put("page_type", "permission");
        event.put("cli_res_type", "expose");
        event.put("cli_res_name", PERMISSION_PHONE_STATE);
        BEvent.showEvent(event, false, null);
    }

    public static void trackPhoneStateResult(boolean granted) {
        trackResult(PERMISSION_PHONE_STATE, granted);
    }

    /**
     * Shared by the phone-state result and PermissionBehaviorHandler. For example, granted=false
     * for READ_PHONE_STATE gives cli_res_type deny with that permission name in cli_res_name.
     */
    static void trackResult(String permission, boolean granted) {
        Map<String, String> event = new HashMap<>();
        event.put("page_type", "permission");
        event.put("cli_res_type", granted ? "allow" : "deny");
        event.put("cli_res_name", permission);
        BEvent.clickEvent(event, false, null);
    }
}
