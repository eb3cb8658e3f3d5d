package com.dj.cihuai.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs each registered daily task at most once a day: at start, and again after midnight while
 * the app stays open. The day a task last ran is kept across starts.
 */
public class TaskScheduler {

    private static final String TAG = "TaskScheduler";
    private static final String SP_NAME = "daily_task_scheduler";

    private static final TaskScheduler sInstance = new TaskScheduler();

    private final Map<String, Runnable> tasks = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable midnightCheck = this::scheduleDailyTasks;

    public static TaskScheduler getInstance() {
        return sInstance;
    }

    /** Adds a task under a name; it runs at the next scheduleDailyTasks if it hasn't run today. */
    public synchronized void register(String name, Runnable task) {
        tasks.put(name, task);
    }

    /** Runs the tasks not yet run today and sets the check for the next midnight. */
    public void scheduleDailyTasks() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Map<String, Runnable> due = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<String, Runnable> e : tasks.entrySet()) {
                if (!today.equals(sp.getString(e.getKey(), ""))) {
                    due.put(e.getKey(), e.getValue());
                }
            }
        }
        for (Map.Entry<String, Runnable> e : due.entrySet()) {
            sp.edit().putString(e.getKey(), today).apply();
            try {
                e.getValue().run();
            } catch (Exception ex) {
                LOG.E(TAG, "daily task " + e.getKey() + " failed: " + ex);
            }
        }
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 5);
        handler.removeCallbacks(midnightCheck);
        handler.postDelayed(midnightCheck, next.getTimeInMillis() - System.currentTimeMillis());
    }
}
