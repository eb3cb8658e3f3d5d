// Stand-in for the Honor push SDK client: supported on Honor devices only; it issues a local token and records the switches.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient sInstance = new HonorPushClient();

    private boolean initialized;
    private String token;
    private boolean notificationCenterOn = true;

    public static HonorPushClient getInstance() {
        return sInstance;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitEnabled) {
        initialized = true;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (!initialized) {
            callback.onFailure(-1, "not initialized");
            return;
        }
        if (token == null) {
            // Made locally and kept only in memory, so each new process gets another token; the
            // real client gets one from Honor's service.
            token = "honor-" + UUID.randomUUID();
        }
        callback.onSuccess(token);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        notificationCenterOn = true;
        callback.onSuccess(null);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        notificationCenterOn = false;
        callback.onSuccess(null);
    }

    public boolean isNotificationCenterOn() {
        return notificationCenterOn;
    }
}
