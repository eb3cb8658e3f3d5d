/*
 * Runs an alarm as a process-wide singleton and passes each firing on to registered listeners.
 * getInstance builds the AlarmManager and a broadcast PendingIntent for ACTION_ALARM, and it
 * registers the inner receiver. No alarm is armed until scheduleAlarm or restart is called. On API
 * 19 and later each alarm fires once, so the receiver re-arms it before calling notifyListeners.
 * This gives a chain of one-shot alarms spaced by intervalMillis. stop and release unregister the
 * receiver, and restart registers it again and re-arms.
 */
package com.dj.cihuai.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlarmLooper {

    private static AlarmLooper INSTANCE;
    public static final String ACTION_ALARM = "com.torbedor.iReader.AlarmLooper";//闹钟

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Re-arming comes before notifying, so the next alarm is already set even if a listener
     * throws.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LOG.I("LOG", "----onReceive-----");

            // setExact 只触发一次，需要重新设置下一次闹钟
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                scheduleAlarm();
            }
            notifyListeners();

        }
    };
    /**
     * Guards add, remove and clear on listeners, while stop, restart and release lock the instance
     * itself.
     */
    private Object lock = new Object();

    private List<OnAlarmLoopListener> listeners = new ArrayList<OnAlarmLoopListener>();

    /**
     * 1000 × 60 × 15 = 900000 ms, read each time scheduleAlarm arms an alarm.
     */
    private long intervalMillis = 1000 * 60 * 15;//默认，15分钟，

    /**
     * Exceptions are printed and swallowed, so callers get no signal when registration fails.
     */
    private void registerReceiver2() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_ALARM);
            APP.getAppContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlarmLooper() {

    }

    /**
     * Double-checked creation: initAlarm runs inside the class lock before the instance is first
     * returned, so later callers get a ready AlarmManager and PendingIntent.
     */
    public static AlarmLooper getInstance() {
        if (INSTANCE == null) {
            synchronized (AlarmLooper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AlarmLooper();
                    INSTANCE.initAlarm();
                }
            }
        }
        return INSTANCE;
    }

    private void initAlarm() {
        alarmManager = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ACTION_ALARM);
        int flag = PendingIntent.FLAG_IMMUTABLE;
        pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(), 0, i, flag);
        registerReceiver2();
    }

    public static synchronized boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * 添加闹钟监听器
     */
    public void addListener(OnAlarmLoopListener h) {
        Objects.requireNonNull(h, "OnAlarmLoopListener 不能为 null");
        synchronized (lock) {
            if (!listeners.contains(h)) {
                listeners.add(h);
            }
        }
    }

    /**
     * 清空闹钟监听器
     */
    public void clearListeners() {
        synchronized (lock) {
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    /**
     * 停止闹钟 并释放广播接收器
     */
    public synchronized void stop() {
        try {
            APP.getAppContext().unregisterReceiver(receiver);
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable e) {

        }
    }

    public void removeListener(OnAlarmLoopListener h) {
        Objects.requireNonNull(h, "OnAlarmLoopListener 不能为 null");
        synchronized (lock) {
            if (listeners.contains(h)) {
                listeners.remove(h);
            }
        }
    }

    /**
     * 重启闹钟
     */
    public synchronized void restart() {
        registerReceiver2();
        scheduleAlarm();
    }

    /**
     * 设置闹钟时间
     */
    public AlarmLooper setInterval(long millis) {
        intervalMillis = millis;
        return INSTANCE;
    }

    /**
     * 注销广播接收器并置空
     */
    public synchronized void release() {
        try {
            APP.getAppContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    /**
     * On API 19+ setExact arms one alarm intervalMillis from now on the elapsed-realtime clock,
     * which does not wake the device, and the receiver re-arms it. Older systems get one repeating
     * alarm whose first firing is 1 s from now. Example: elapsed 10000 ms with the default
     * interval fires at 910000 ms.
     */
    public void scheduleAlarm() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, intervalMillis, pendingIntent);
        }
    }

    /**
     * Runs each listener in turn on the thread that delivers the broadcast, skipping null entries.
     */
    public void notifyListeners() {
        if (listeners.size() == 0) return;
        for (OnAlarmLoopListener h : listeners) {
            if (h != null) h.onAlarm();
        }
    }

    public interface OnAlarmLoopListener {
        void onAlarm();
    }
}
