/*
 * Forwards Xiaomi push command results to listeners held in static fields: a register result
 * passes the result code and first command argument, as registration ID, to the RegisterListener;
 * a set-alias result passes the code and reason to the SetAliasListener. Other commands, and
 * results with no listener set, are dropped. Notification arrival and click callbacks do nothing.
 */
package com.torbedor.iReader.thirdplatform.push.service;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送消息接收器。
 */
public class SubMIMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "push_" + SubMIMessageReceiver.class.getSimpleName();
    /**
     * Static, so all receiver instances share it; each setter call replaces it and null clears it.
     */
    private static RegisterListener mRegisterListener;
    private static SetAliasListener mSetAliasListener;

    public static void setOnRegisterListener(RegisterListener listener) {
        mRegisterListener = listener;
    }

    public static void setOnSetAliasListener(SetAliasListener listener) {
        mSetAliasListener = listener;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // 处理register和set-alias结果
        final String command = message.getCommand();
        final long code = message.getResultCode();
        final List<String> arguments = message.getCommandArguments();
        final String reason = message.getReason();
        switch (command) {
            case "register":
                // Read into a local once so the null check and the call use the same listener even
                // if a setter runs meanwhile.
                final RegisterListener registerListener = mRegisterListener;
                if (registerListener != null) {
                    final String regId = getRegisterID(arguments);
                    registerListener.onResult(code, regId);
                }
                break;
            case "set-alias":
                final SetAliasListener setAliasListener = mSetAliasListener;
                if (setAliasListener != null) {
                    setAliasListener.onResult(code, reason);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Yields null for a null or empty list, so the register listener can receive a null ID.
     */
    private String getRegisterID(List<String> list) {
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

    }


    public interface RegisterListener {
        void onResult(long code, String regId);
    }

    public interface SetAliasListener {
        void onResult(long code, String reason);
    }
}
