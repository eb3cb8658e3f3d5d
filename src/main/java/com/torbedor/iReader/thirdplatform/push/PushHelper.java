package com.torbedor.iReader.thirdplatform.push;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;

/**
 * Push state of the system.
 */
public class PushHelper {

    /**
     * @return true when the system lets the app post notifications
     */
    public static boolean isPushEnabled() {
        try {
            return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
