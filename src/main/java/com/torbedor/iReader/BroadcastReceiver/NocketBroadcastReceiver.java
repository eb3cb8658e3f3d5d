package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;

/**
 * "&lt;package&gt;nocket_notify": a message of the long connection for one group (extra "group",
 * e.g. "community", and "time"); it is counted and the red points are drawn again.
 */
public class NocketBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NocketReceiver";
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_TIME = "time";

    /**
     * Time of the last message handled; messages not newer are repeats.
     */
    private static long sLastMessageTime;

    /**
     * A new shelf starts: repeats are counted from now on.
     */
    public static void init() {
        sLastMessageTime = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String group = intent.getStringExtra(EXTRA_GROUP);
        long time = intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis());
        if (TextUtils.isEmpty(group) || time <= sLastMessageTime) {
            return;
        }
        sLastMessageTime = time;
        LOG.D(TAG, "message of " + group + " at " + time);
        PushManager.getInstance().onMessageArrived(group, time);
        APP.sendEmptyMessage(PushBroadcastReceiver.MSG_REFRESH_RED_DOT);
    }
}
