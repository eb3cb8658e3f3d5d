/*
 * Shows an ongoing notification built from the title and content extras and promotes the service
 * to the foreground with it. The static start and stop helpers send the intents. Each start runs
 * onStartCommand again and rebuilds the notification under the same id. The static activeCount
 * rises in onCreate and falls in onDestroy, so other code can see whether an instance exists.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * Keeps a notification in the foreground (extras "title", "content") while the app works on
 * something the user started. activeCount tells the other notification services that it runs.
 */
public class NotificationForegroundService extends Service {

    private static final String TAG = "NotificationFgService";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    private static final int NOTIFICATION_ID = 0x6F01;

    /**
     * Running instances (0 or 1).
     */
    public static volatile int activeCount = 0;

    public static void start(Context context, String title, String content) {
        Intent intent = new Intent(context, NotificationForegroundService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        // Failures from startService are logged instead of thrown, so the caller gets no sign that
        // the service did not start.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LOG.E(TAG, "start: " + e);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NotificationForegroundService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activeCount++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extras become an empty title and text.
        String title = intent == null ? null : intent.getStringExtra(EXTRA_TITLE);
        String content = intent == null ? null : intent.getStringExtra(EXTRA_CONTENT);
        Notification notification = new NotificationCompat.Builder(this,
                NotificationChannels.getChannelId(NotificationChannels.TYPE_3))
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(title == null ? "" : title)
                .setContentText(content == null ? "" : content)
                .setOngoing(true)
                .build();
        try {
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            LOG.E(TAG, "startForeground: " + e);
            // If promotion to the foreground fails, the service stops itself rather than keep
            // running without its notification.
            stopSelf();
        }
        // Not sticky: the system does not restart the service after the process is killed, and
        // activeCount begins at zero again in a new process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clamped so an extra destroy cannot push the count below zero.
        activeCount = Math.max(0, activeCount - 1);
        stopForeground(true);
        super.onDestroy();
    }
}
