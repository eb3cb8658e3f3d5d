/*
 * Debug-only guard that flags requests made close to the start of the day: it logs the url with
 * the call stack, then raises a custom crash report.
 */
package com.dj.cihuai.manager;

import android.util.Log;

import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

public class RequestDebugChecker {
    /**
     * 判断两个时间相差是否小于指定分钟数
     * @param time1 时间1
     * @param time2 时间2
     * @param minutes 分钟数
     * @return true: 小于指定分钟数，false: 大于等于指定分钟数
     */
    private static boolean isWithinMinutes(long time1, long time2, int minutes) {
        // Absolute difference, so both directions count. With minutes 8, a 7-minute gap returns
        // true and an 8-minute gap returns false.
        return Math.abs(DATE.getOffsetMinutes(time1, time2)) < minutes;
    }
    /**
     * debug包下检查0点附近发起的请求
     * @param url 请求链接
     */
    public static void checkMidnightRequest(String url) {
        if (PluginRely.isDebuggable()) {
            // Either the server-or-phone time or the device clock being near the value from
            // DATE.getDayBegin() is enough to trigger the report.
            if (isWithinMinutes(PluginRely.getServerTimeOrPhoneTime(), DATE.getDayBegin(), 8) || 
                    isWithinMinutes(DATE.currDateLong(), DATE.getDayBegin(), 8)) {
                LOG.D("NetRequestDataException", "0点附近触发的请求: " + url +
                    Log.getStackTraceString(new Throwable()));
                CrashHandler.throwCustomCrash("DJ_CRASH_NetRequestDataException", new Throwable());
            }
        }
    }
}
