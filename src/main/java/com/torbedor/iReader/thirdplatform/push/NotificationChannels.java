/*
 * Maps a notification type constant to an Android notification channel id, creating that channel
 * on first request. Each of the five types has its own id, display name and cached
 * NotificationChannel field; getChannelId calls the matching createChannelN, which on API 26 and
 * above builds the channel, registers it with the NotificationManager from the app context and
 * keeps it cached so later calls skip the work. Below API 26 no channel is built but the id is
 * still returned. Any unknown type falls back to channel 1.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

public class NotificationChannels {

    private static final String CHANNEL_ID_1 = "1";
    private static final String CHANNEL_ID_2 = "2";
    private static final String CHANNEL_ID_3 = "3";
    private static final String CHANNEL_ID_4 = "4";
    private static final String CHANNEL_ID_5 = "5";

    private static final String CHANNEL_NAME_1 = "活动通知";
    private static final String CHANNEL_NAME_2 = "音频通知";
    private static final String CHANNEL_NAME_3 = "进度通知";
    private static final String CHANNEL_NAME_4 = "阅读提示";
    private static final String CHANNEL_NAME_5 = "继续阅读提示";

    /**
     * Non-null once the matching createChannelN has built the channel in this process; each
     * creator returns early on that check.
     */
    private static volatile NotificationChannel channel1;
    private static volatile NotificationChannel channel2;
    private static volatile NotificationChannel channel3;
    private static volatile NotificationChannel channel4;
    private static volatile NotificationChannel channel5;

    //非常规/活动通知
    public static final int TYPE_1 = 1;
    //音频通知
    public static final int TYPE_2 = 2;
    //进度通知
    public static final int TYPE_3 = 3;
    //阅读提示
    public static final int TYPE_4 = 4;
    //继续阅读提示
    public static final int TYPE_5 = 5;


    /**
     * Always returns an id, creating the channel as a side effect; e.g. getChannelId(TYPE_3) calls
     * createChannel3 and returns "3", while getChannelId(9) takes the default branch and returns
     * "1".
     */
    public static String getChannelId(int type) {
        switch (type) {
            case TYPE_1:
            // default shares the TYPE_1 branch, so any value outside 1 to 5, such as 0, gets
            // channel 1.
            default:
                createChannel1();
                return CHANNEL_ID_1;
            case TYPE_2:
                createChannel2();
                return CHANNEL_ID_2;
            case TYPE_3:
                createChannel3();
                return CHANNEL_ID_3;
            case TYPE_4:
                createChannel4();
                return CHANNEL_ID_4;
            case TYPE_5:
                createChannel5();
                return CHANNEL_ID_5;
        }
    }

    private static void createChannel5() {
        // NotificationChannel exists only from Android 8.0 (API 26), so older systems return
        // before touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel5 != null) {
            return;
        }
        // Built with IMPORTANCE_LOW and raised to IMPORTANCE_HIGH before registration; the
        // importance held when createNotificationChannel runs is what the system keeps for a new
        // channel.
        channel5 = new NotificationChannel(CHANNEL_ID_5, CHANNEL_NAME_5, NotificationManager.IMPORTANCE_LOW);
        try {
            // An exception from the setter is swallowed and the channel is still registered with
            // whatever importance it holds.
            channel5.setImportance(NotificationManager.IMPORTANCE_HIGH);
        } catch (Exception e) {
        }
        Context context = APP.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no manager the channel stays cached but unregistered, and later calls return early
        // at the cache check.
        if (manager != null) {
            manager.createNotificationChannel(channel5);
        }
    }

    @SuppressLint("WrongConstant")
    private static void createChannel2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel2 != null) {
            return;
        }
        channel2 = new NotificationChannel(CHANNEL_ID_2, CHANNEL_NAME_2, NotificationManager.IMPORTANCE_LOW);
        try {
            // The audio channel is also shown in full on the lock screen, set before registration
            // like its importance.
            channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel2.setImportance(NotificationManager.IMPORTANCE_HIGH);
        } catch (Exception e) {
        }
        Context context = APP.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel2);
        }
    }

    @SuppressLint("WrongConstant")
    private static void createChannel1() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel1 != null) {
            return;
        }
        // Activity notifications use IMPORTANCE_DEFAULT with no further settings, and are the
        // fallback for unknown types.
        channel1 = new NotificationChannel(CHANNEL_ID_1, CHANNEL_NAME_1, NotificationManager.IMPORTANCE_DEFAULT);
        Context context = APP.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel1);
        }
    }

    @SuppressLint("WrongConstant")
    private static void createChannel4() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel4 != null) {
            return;
        }
        // Reading hints stay at IMPORTANCE_LOW, unlike the continue-reading channel which is
        // raised to high.
        channel4 = new NotificationChannel(CHANNEL_ID_4, CHANNEL_NAME_4, NotificationManager.IMPORTANCE_LOW);
        Context context = APP.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel4);
        }
    }

    @SuppressLint("WrongConstant")
    private static void createChannel3() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel3 != null) {
            return;
        }
        // Progress notifications use IMPORTANCE_LOW with no further settings.
        channel3 = new NotificationChannel(CHANNEL_ID_3, CHANNEL_NAME_3, NotificationManager.IMPORTANCE_LOW);
        Context context = APP.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel3);
        }
    }
}
