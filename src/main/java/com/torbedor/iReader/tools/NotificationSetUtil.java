/*
 * Checks whether the app may post notifications, and sends the user to the screen where that is
 * changed. The screen is picked by API level, with a fallback when the first one cannot be opened.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationSetUtil {

    public static boolean isNotificationEnabled(Context context) {
        // A null context counts as disabled.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** 打开本应用的通知设置页，打不开时退到应用详情页；afterOpen 在跳转后执行 */
    public static void OpenNotificationSetting(Activity activity, Runnable afterOpen) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // From API 26 (O) the per-app notification screen takes the package as an extra. Older
        // versions only have the app details screen, which is addressed by a package: Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If the first screen throws, for example because no activity handles the action, the
            // app details screen is tried once. A second failure is only logged.
            Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            detail.setData(Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivity(detail);
            } catch (Exception ignored) {
                LOG.e(ignored);
            }
        }
        // afterOpen runs even when neither screen could be started, so callers cannot take it as
        // proof that the user saw a settings page.
        if (afterOpen != null) {
            afterOpen.run();
        }
    }
}
