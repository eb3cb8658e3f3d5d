/*
 * Alarm listener that runs a book update check with force-update off on a background executor,
 * keeping that work off the thread delivering the alarm.
 */
package com.dj.cihuai.alarm;

import com.torbedor.iReader.read.chap.BookUpdateChecker;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;

public class AlarmRefreshListener implements AlarmLooper.OnAlarmLoopListener {
   @Override
    public void onAlarm() {
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookUpdateChecker.getInstance().setForceUpdate(false);
                BookUpdateChecker.getInstance().checkForUpdates();
            }
        });
    }
}
