package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdplatform.push.PushManager;

/**
 * "&lt;package&gt;pull_msgcenter_num": the unread count of the message center arrived (extra
 * "count"); the mine tab's red point is drawn again.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRA_COUNT = "count";
    /**
     * The main tabs redraw their red points on this message.
     */
    public static final int MSG_REFRESH_RED_DOT = 910031;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null
                || !intent.getAction().endsWith("pull_msgcenter_num")) {
            return;
        }
        int count = intent.getIntExtra(EXTRA_COUNT, -1);
        if (count >= 0) {
            PushManager.getInstance().resetUnreadCount(count);
            PushManager.getInstance().setRedPointCount(count);
        }
        APP.sendEmptyMessage(MSG_REFRESH_RED_DOT);
    }
}
