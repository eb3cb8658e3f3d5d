package com.torbedor.iReader.bookshelf.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.Platform.msg.channel.ChannelListener;

/**
 * 书架启动时注册的定时消息通道回调：任务结果记日志，消息以系统通知显示。
 */
public class ShelfChannelListener implements ChannelListener {

    private static final String TAG = "ShelfChannelListener";
    private static final String CHANNEL_ID = "shelf_msg";

    @Override
    public void onResult(int taskId, int result, String msg, String cat, String data) {
        LOG.I(TAG, "task " + taskId + " result " + result + " " + msg);
    }

    @Override
    public void onMessage(int m, String txt, String title, String showTime, String img) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        Context context = APP.getAppContext();
        if (!NotificationRemindManager.isNotificationEnabled(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                .setContentText(txt)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(m, builder.build());
        } catch (SecurityException e) {
            LOG.e(e);
        }
    }
}
