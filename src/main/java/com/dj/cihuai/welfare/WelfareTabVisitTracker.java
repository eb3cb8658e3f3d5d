/*
 * Keeps the welfare tab's visit counters in a private SharedPreferences file, shared through one
 * instance: the day of the last visit, the visit count for that day, a running total and the time
 * of the last visit.
 */
package com.dj.cihuai.welfare;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the visits to the welfare tab: today's count, the total, and the last visit time.
 */
public class WelfareTabVisitTracker {

    private static final String SP_NAME = "welfare_tab_visits";
    private static final String KEY_DAY = "day";
    private static final String KEY_TODAY = "today_count";
    private static final String KEY_TOTAL = "total_count";
    private static final String KEY_LAST = "last_time";

    private static final WelfareTabVisitTracker sInstance = new WelfareTabVisitTracker();

    public static WelfareTabVisitTracker getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two calls in this process cannot read the same counts and lose an
     * increment; apply updates the in-memory values at once and writes them to disk later.
     */
    public synchronized void onWelfareTabShown() {
        SharedPreferences sp = prefs();
        // The day key uses the device's default time zone, and Locale.US keeps its digits ASCII so
        // keys compare equal.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // When the stored day differs from today, or none is stored yet, the daily count starts
        // again and this visit becomes 1.
        int todayCount = today.equals(sp.getString(KEY_DAY, "")) ? sp.getInt(KEY_TODAY, 0) : 0;
        sp.edit()
                .putString(KEY_DAY, today)
                .putInt(KEY_TODAY, todayCount + 1)
                .putInt(KEY_TOTAL, sp.getInt(KEY_TOTAL, 0) + 1)
                .putLong(KEY_LAST, System.currentTimeMillis())
                .apply();
    }
}
