/*
 * Date and time helpers on millisecond timestamps. In the no-argument methods, "now" comes from
 * Util.getServerTimeOrPhoneTime through getFixedTimeStamp. Day, week and month boundaries use a
 * default-timezone Calendar, so results follow the device time zone. format builds a new
 * SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具（时间戳均为毫秒）
 */
public class DATE {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 当前时间戳，以服务端时间为准 */
    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static long currDateLong() {
        return getFixedTimeStamp();
    }

    public static String getDateYMD() {
        return getDateYMD(getFixedTimeStamp());
    }

    public static String getDateYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getDateYMDHM(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getDateYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** 当前小时 "HH" */
    public static String getDateH() {
        return format("HH", getFixedTimeStamp());
    }

    /** 比较两个 yyyy-MM-dd 字符串，返回负、零、正 */
    public static int compareYMD(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        // Plain string order matches date order because yyyy-MM-dd is zero-padded and fixed width.
        // signum maps compareTo's character difference to -1, 0 or 1; null sorts before any date,
        // and two nulls are equal.
        return Integer.signum(a.compareTo(b));
    }

    /** date 是否为今天（yyyy-MM-dd） */
    public static boolean isSameDate(String date) {
        // A null date gives false.
        return getDateYMD().equals(date);
    }

    public static boolean isSameDayOfMillis(long a, long b) {
        // Compares local calendar days, not a 24-hour window: 23:59 and 00:01 of the next day
        // count as different days.
        return getDayBegin(a) == getDayBegin(b);
    }

    public static long getDayBegin() {
        return getDayBegin(getFixedTimeStamp());
    }

    /** time 当天 0 点 */
    public static long getDayBegin(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Clears the time-of-day fields in the default time zone, so the result is local midnight
        // of that day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getTodayStartTime() {
        return getDayBegin();
    }

    /** 本周一 0 点 */
    public static long getWeekStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayBegin());
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days SUNDAY = 1 to SATURDAY = 7 with MONDAY = 2, so Wednesday (4)
        // steps back 2 days. Sunday counts as the last day of the week and steps back 6.
        int back = dow == Calendar.SUNDAY ? 6 : dow - Calendar.MONDAY;
        // add carries across month ends, so going back past the 1st lands in the previous month.
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTimeInMillis();
    }

    /** 本月 1 日 0 点 */
    public static long getMonthStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayBegin());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** 两个时间相差的天数（按自然日，time1 - time2） */
    public static int getOffsetDay(long time1, long time2) {
        // Both times are moved to local midnight first, so only calendar days count. Rounding
        // absorbs 23- or 25-hour days at clock changes, e.g. 90,000,000 / 86,400,000 = 1.04 rounds
        // to 1.
        return (int) Math.round((double) (getDayBegin(time1) - getDayBegin(time2)) / DAY);
    }

    /** 相差的分钟数（time1 - time2） */
    public static long getOffsetMinutes(long time1, long time2) {
        // Integer division truncates toward zero: 90 seconds gives 1, and minus 90 seconds gives
        // -1.
        return (time1 - time2) / (60 * 1000);
    }

    public static Date getDateOffsetDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // add carries across month and year ends, e.g. the last day of a month plus 1 gives the
        // 1st of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
