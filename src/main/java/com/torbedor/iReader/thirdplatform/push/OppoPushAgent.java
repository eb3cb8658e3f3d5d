/*
 * Wraps HeytapPushManager as a PushAgent2: it registers the app in the main process, keeps the
 * returned registration id, uploads it through PushRegistrar and reports the upload result to
 * MultiPushAgent. Start and stop requests that arrive before registration completes are stored as
 * pending flags and replayed from the register callback, with a pending stop taking precedence.
 * When the device lacks support or registration returns an error code, changePushAgent hands over
 * to another platform. The notification permission request is made at most once per process, only
 * after push starts.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.dj.cihuai.permission.PermissionUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.torbedor.iReader.app.IreaderApplication;

public class OppoPushAgent extends PushAgent2 {

    /**
     * Both values are passed to HeytapPushManager.register; getAppKey returns the key.
     */
    private static final String appKey = "OPPO_APP_KEY_PLACEHOLDER";
    private static final String appSecret = "OPPO_APP_SECRET_PLACEHOLDER";

    private static final String logTag = "push_OPPOPushAgent";

    /**
     * Set from the first successful register callback and sent by setCid.
     */
    private String registrationId;

    private boolean registered = false;

    // 注册完成前收到的启动/停止请求，注册成功后再执行
    private boolean startPending = false;

    private boolean stopPending = false;

    /**
     * Static, so shared by every instance in the process; permissionRequested limits the
     * permission request to one call.
     */
    private static boolean permissionRequested;
    private static boolean pushStarted;
    /**
     * requestNotificationPermission does nothing while this is false.
     */
    public static boolean pushPermissionEnabled;

    public OppoPushAgent() {
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public static void requestNotificationPermission() {
        // Skipped while a permission view is showing; permissionRequested is set only after the
        // call, so a skipped request can run on a later startPush.
        if (PermissionUtils.permissionView != null) return;
        if (permissionRequested) return;
        if (!pushPermissionEnabled) return;

        HeytapPushManager.requestNotificationPermission();
        permissionRequested = true;
    }

    @Override
    public PushAgent2 createNextAgent() {
        return new NextPushAgent();
    }

    @Override
    public void onApplicationCreate(Context context) {
        // Once registered, repeat calls do not register again.
        if (registered) {
            return;
        }
        // Outside the main process nothing registers, so start and stop only set pending flags.
        if (!IreaderApplication.isMainProcess) {
            return;
        }
        HeytapPushManager.init(context, false);
        // init runs before the support check; unsupported devices hand over at once.
        if (!HeytapPushManager.isSupportPush(context)) {
            changePushAgent();
            return;
        }

        HeytapPushManager.register(context.getApplicationContext(), appKey, appSecret, new ICallBackResultService() {

            @Override
            public void onRegister(int i, String s, String s1, String s2) {
                // Ignores repeat callbacks after the first success.
                if (registered) {
                    return;
                }
                // Code 0 is success and s carries the registration id.
                if (i == 0) {
                    registrationId = s;
                    registered = true;
                    // If both were requested before registration, e.g. start then stop, only
                    // pausePush runs.
                    if (stopPending) {
                        stopPush(context);
                    } else if (startPending) {
                        startPush(context);
                    } else {
                        HeytapPushManager.getPushStatus();
                    }
                    MultiPushAgent.getInstance().onPushAgentRegisterSuccess();
                    // Refreshed after success so the new registration id can be uploaded.
                    PushRegistrar.getInstance().refreshRegistration();
                } else {
                    // Any nonzero code hands over to another platform.
                    changePushAgent();
                }
            }

            @Override
            public void onUnRegister(int i, String s, String s1) {

            }

            @Override
            public void onError(int i, String s, String s1, String s2) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }
        });
    }

    @Override
    public void setCid(Context context, String cid) {
        // Before registration there is no id, so nothing is sent and MultiPushAgent's flag stays
        // false for a later retry.
        if (!registered) {
            return;
        }
        PushRegistrar.getInstance().registerPush(getAppKey(), registrationId, getPushName(), new com.torbedor.iReader.message.data.ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object target) {
                // Reports as this instance, so MultiPushAgent ignores it if this agent has been
                // replaced.
                MultiPushAgent.getInstance().setCidSent(OppoPushAgent.this, true);
            }

            @Override
            public void onActionFailed(Object target) {
                MultiPushAgent.getInstance().setCidSent(OppoPushAgent.this, false);
            }
        });
    }

    @Override
    public void startPush(Context context) {
        // Deferred until the register callback replays it.
        if (!registered) {
            startPending = true;
            return;
        }
        startPending = false;
        HeytapPushManager.resumePush();
        HeytapPushManager.getPushStatus();
        pushStarted = true;
        // Runs after resumePush, so the permission request only ever follows a started push.
        requestNotificationPermission();
    }

    @Override
    public void stopPush(Context context) {
        // Deferred like startPush; on replay a pending stop is chosen over a pending start.
        if (!registered) {
            stopPending = true;
            return;
        }
        stopPending = false;
        HeytapPushManager.pausePush();
        HeytapPushManager.getPushStatus();
    }

    @Override
    public int getPushPF() {
        return 10;
    }

    @Override
    public String getPushName() {
        return "oppo";
    }
}
