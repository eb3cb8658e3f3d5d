/*
 * Singleton that tracks today's reading minutes. updateReadTime caps the incoming value, stores it
 * with today's date, recomputes the other-device share and sends a local broadcast.
 * getCurrentMinutes loads the stored value lazily and discards it once the saved date is no longer
 * today. All state is static, and reload clears the in-memory copy.
 */
package com.torbedor.iReader.sign;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class ReadTimeHelper {

    public static ReadTimeHelper getInstance() {
        if (instance == null) {
            synchronized (ReadTimeHelper.class) {
                if (instance == null) {
                    instance = new ReadTimeHelper();
                }
            }
        }
        return instance;
    }

    private static ReadTimeHelper instance;
    /**
     * Holds -1 (INVALID_VALUE) until a value is loaded from storage or set by updateReadTime.
     */
    private static int currentMinutes = -1;
    private static String lastDate;
    public static final String TAG = "readTimeHelper";

    private static final int MAX_READ_MINUTES = 24 * 60;
    public static final int REFRESH_INTERVAL_MS = 15 * 60 * 1000;

    public static final int INVALID_VALUE = -1;

    /**
     * Set once memory holds a loaded or updated value, so getCurrentMinutes reads storage at most
     * once per reset, even when the stored value is -1.
     */
    private static volatile boolean hasPendingUpdate = false;

    private void saveLatestDate() {
        String now = DateFormatHelper.format2(new Date(System.currentTimeMillis()));
        lastDate = now;
        SPHelper.getInstance().setString("read_time_latest_date", now);
    }

    private boolean isToday() {
        String now = DateFormatHelper.format2(new Date(System.currentTimeMillis()));
        // The saved date is read from storage only when memory has none, for example after process
        // start or after reload.
        if (TextUtils.isEmpty(lastDate)) {
            lastDate = SPHelper.getInstance().getString("read_time_latest_date", "");
        }
        return now.equals(lastDate);
    }

    private void syncOtherDeviceTime() {

        // Util.getTodayReadingTime is treated as seconds, since it is added to minutes times 60.
        // Example: 1200 local seconds and 5 stored minutes give diff 1500. With currentMinutes 30,
        // 1800 > 1500, so (1800 - 1500) / 60 = 5 is stored. Integer division drops leftover
        // seconds.
        if (Util.getTodayReadingTime() == 0) {
            SPHelper.getInstance().setInt("read_time_on_other_devices", currentMinutes);
        } else {
            int diff = Util.getTodayReadingTime()
                    + SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60;

            //预期同步时间-》超过本地阅读时长
            if (currentMinutes * 60 > diff) {
                //阅读时间差时间
                int readTime = (currentMinutes * 60 - diff) / 60;
                SPHelper.getInstance().setInt("read_time_on_other_devices", readTime);
            }
        }
    }

    public int getTotalReadingMinutes() {

        // The result is in Util.getTodayReadingTime's unit, because the stored minutes are
        // multiplied by 60 before the addition.
        return SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60
                + Util.getTodayReadingTime();
    }

    public void sendUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.todayReadTimeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        LOG.D(TAG, "updateReadTime： " + "----发送时长变化广播---- ");
    }

    public void updateReadTime(int minutes) {

        LOG.D(TAG, "updateReadTime： " + " " + minutes);
        // Negative input is ignored, and values over 24 hours are capped at 1440.
        if (minutes < 0){
            return;
        }
        if (minutes > MAX_READ_MINUTES) {
            minutes = MAX_READ_MINUTES;
        }
        // Calling getCurrentMinutes here also clears a value left from a previous day, which turns
        // current into -1, so the day's first update always takes the else branch.
        int current = getCurrentMinutes();
        //当前值有效，且没变化，不发广播
        if (current != INVALID_VALUE && minutes == current) {
            LOG.D(TAG, "updateReadTime： " + "未发送时长变化广播 ");
        } else {
            currentMinutes = minutes;
            hasPendingUpdate = true;
            SPHelperTemp.getInstance().setInt("read_time_latest_value", minutes);
            // Saving today's date makes later getCurrentMinutes calls accept this value as
            // today's.
            saveLatestDate();
            syncOtherDeviceTime();
            LOG.D(TAG, "current time: " + currentMinutes + " 分钟");
            sendUpdateBroadcast();
        }
    }

    /**
     * Forgets the minutes and date held in memory, so the next getCurrentMinutes reads them from
     * storage again.
     */
    public void reload() {
        currentMinutes = INVALID_VALUE;
        lastDate = null;
        hasPendingUpdate = false;
    }

    public int getCurrentMinutes() {
        if (isToday()) {
            //无效值，或者没有更新过，则从存储中取一次
            if (currentMinutes < 0 && !hasPendingUpdate) {
                hasPendingUpdate = true;
                currentMinutes = SPHelperTemp.getInstance().getInt("read_time_latest_value", INVALID_VALUE);
            }
        } else {
            SPHelperTemp.getInstance().setInt("read_time_latest_value", INVALID_VALUE);
            currentMinutes = INVALID_VALUE;
        }
        return currentMinutes;
    }
}
