/*
 * Handles the exit handshake that the WiFi client and server share. A peer that receives
 * server_exit or client_exit replies with the matching ace acknowledgement, shuts its endpoint
 * down and posts a broadcast. A peer that receives an ace stops its writer and shuts down without
 * broadcasting. SocketWriter calls isExitMessage after each send, so its loop ends once an ace has
 * gone out.
 */
package com.dj.cihuai.socket;

import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;

/**
 * WiFi 传输的退出协议处理。
 */
public class ExitProtocol {

    /**
     * 根据消息内容分发退出协议。
     *
     * @return {@code true} 表示已处理（客户端/服务端可停止读取循环）。
     */
    public static boolean handleMessage(SocketEndpoint endpoint, SocketWriter writer, String message) {
        // Strips every frame tag, so the switch compares bare content; e.g.
        // "<SOAP-BEGIN>client_exit</SOAP-END>" becomes "client_exit". Two frames read together
        // join into text such as "client_exitenter", and no case matches that.
        message = message.replace(SoapConstants.BEGIN_TAG, "").replace(SoapConstants.END_TAG, "");
        switch (message) {
            case SoapConstants.SERVER_EXIT:
                writer.setMessage(SoapConstants.ACE_SERVER_EXIT);
                endpoint.shutDown();
                // Passes the stripped text, which broadcastExit maps to an action name.
                broadcastExit(message);
                return true;
            case SoapConstants.CLIENT_EXIT:
                writer.setMessage(SoapConstants.ACE_CLIENT_EXIT);
                endpoint.shutDown();
                broadcastExit(message);
                return true;
            case SoapConstants.ACE_SERVER_EXIT:
            case SoapConstants.ACE_CLIENT_EXIT:
                writer.stop();
                endpoint.shutDown();
                return true;
            // Returns false for enter and any other content, so SocketReader clears its buffer and
            // keeps reading.
            default:
                return false;
        }
    }

    /**
     * 消息是否为 ace 之一（用于发送后结束 writer）。
     */
    public static boolean isExitMessage(String message) {
        message = message.replace(SoapConstants.BEGIN_TAG, "").replace(SoapConstants.END_TAG, "");
        switch (message) {
            case SoapConstants.ACE_SERVER_EXIT:
            case SoapConstants.ACE_CLIENT_EXIT:
                return true;
            default:
                return false;
        }
    }

    public static void broadcastExit(String message) {
        if (APP.getCurrHandler() == null) {
            return;
        }

        String actionKey;
        switch (message) {
            case SoapConstants.SERVER_EXIT:
                actionKey = "ACTION_WIFI_SERVER_EXIT";
                break;
            case SoapConstants.CLIENT_EXIT:
                actionKey = "ACTION_WIFI_CLIENT_EXIT";
                break;
            default:
                actionKey = null;
                break;
        }

        if (actionKey != null) {
            final String broadcastAction = actionKey;
            // Posts the send, so sendBroadcast runs on that handler's thread rather than on the
            // socket reader's thread.
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    ActionManager.sendBroadcast(new Intent(broadcastAction));
                }
            });
        }
    }
}
