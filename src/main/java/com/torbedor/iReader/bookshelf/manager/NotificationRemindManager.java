package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;

/**
 * 系统通知开关的查询（更新提醒、推送设置页用）
 */
public final class NotificationRemindManager {

    private NotificationRemindManager() {
    }

    public static boolean isNotificationEnabled(Context context) {
        Context cx = context != null ? context : APP.getAppContext();
        return cx != null && NotificationManagerCompat.from(cx).areNotificationsEnabled();
    }
}
