package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

/**
 * The system closes its dialogs because the home or the recent-apps key was pressed: the app goes
 * to the background from the shelf. The time of the last press is kept.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyEventReceiver";
    private static final String KEY_REASON = "reason";
    public static final String REASON_HOME_KEY = "homekey";
    public static final String REASON_RECENT_APPS = "recentapps";

    private static volatile long sLastHomeKeyTime;

    public static long getLastHomeKeyTime() {
        return sLastHomeKeyTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(KEY_REASON);
        if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
            sLastHomeKeyTime = System.currentTimeMillis();
            LOG.D(TAG, "key: " + reason);
        }
    }
}
