package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.tools.Util;

/**
 * Handler of the messages a push SDK delivers to the app: the message is counted by PushManager
 * and shown as a notification whose tap opens the welcome page with the message link.
 */
public class PushMessageHandlerFactory {

    public static final String EXTRA_PUSH_PLATFORM = "push_platform";
    public static final String EXTRA_PUSH_MESSAGE_ID = "push_message_id";

    private static final MessageHandler sHandler = new MessageHandler();

    public static MessageHandler getMessageHandler() {
        return sHandler;
    }

    public static class MessageHandler {

        private int notifyId = 0x7000;

        /**
         * @param group message group counted by PushManager (e.g. "community"), may be empty
         * @param url   link opened on tap (djireader:// or http), may be empty
         */
        public void dealWithNotificationMessage(Context context, String platform, String msgId, String group,
                                                String title, String text, String url) {
            if (!TextUtils.isEmpty(group)) {
                PushManager.getInstance().onMessageArrived(group, System.currentTimeMillis());
            }
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.setAction(TextUtils.isEmpty(platform) ? Intent.ACTION_VIEW : "com.torbedor.iReader.dj.push." + platform);
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }
            intent.putExtra(EXTRA_PUSH_PLATFORM, platform);
            intent.putExtra(EXTRA_PUSH_MESSAGE_ID, msgId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int id = notifyId++;
            PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    NotificationChannels.getChannelId(NotificationChannels.TYPE_1))
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pending);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(id, builder.build());
            }
        }
    }
}
