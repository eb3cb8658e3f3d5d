/*
 * Sets up the shared audio notification service base for text-to-speech. It supplies
 * ClubPlayerActivity as the activity to open, 3 as both the notification ID and the player type,
 * and the action strings for the notification buttons and intents. No action names are given for
 * foreground or stop.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

public class NewTTSService extends AudioNotificationServiceBase {
    /**
     * The update, clear and show actions are exposed as constants, so senders can use the same
     * strings that the update, quit and start getters return.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";

    public static final int NOTIFICATION_ID = 3;

    @Override
    public Class getActivityClass() {
        return ClubPlayerActivity.class;
    }

    @Override
    public int getPlayerType() {
        // The notification ID doubles as the player type, so this service is identified by the
        // value 3 in both roles.
        return NOTIFICATION_ID;
    }

    @Override
    public String getCloseActionName() {
        return "com.torbedor.iReader.tts.exit";
    }

    @Override
    public String getPlayActionName() {
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getPreActionName() {
        return "com.torbedor.iReader.tts.pre";
    }

    @Override
    public String getNextActionName() {
        return "com.torbedor.iReader.tts.next";
    }

    @Override
    public String getForegroundActionName() {
        return null;
    }

    @Override
    public String getStopActionName() {
        return null;
    }

    @Override
    public String getQuitActionName() {
        return ACTION_CLEAR_NOTIFICATION;
    }

    @Override
    public String getUpdateActionName() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    @Override
    public String getStartActionName() {
        return ACTION_SHOW_NOTIFICATION;
    }
}
