// Stand-in for the Umeng push SDK: settings are kept, registration fails (no push service here).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent sInstance;

    private boolean packageListenerEnable;
    private String resourcePackageName;
    private Object messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setPackageListenerEnable(boolean enable) {
        packageListenerEnable = enable;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setMessageHandler(Object handler) {
        messageHandler = handler;
    }

    /**
     * Fails at once here; the Umeng SDK registers in the background and may pass onSuccess a
     * device token.
     */
    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service unavailable");
        }
    }
}
