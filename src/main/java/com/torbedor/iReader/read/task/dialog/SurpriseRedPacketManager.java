/*
 * Decides whether the home surprise red packet popup may be shown, keeping all state in
 * SPHelperTemp. A show needs no active ban and no show recorded for today; checkServerFlag also
 * requires the server value "1". recordShow stamps today's date. recordClose counts closes on
 * consecutive days, at most one per day, and three in a row start a ban lasting 604,800,000 ms.
 * isBanned lifts an expired ban lazily on its next check, which also resets the close streak.
 */
package com.torbedor.iReader.read.task.dialog;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 首页惊喜弹窗管理类
 * 规则：
 * 1. 连续3天关闭弹窗，则进入冷却期，7天内不再展示
 * 2. 每天只展示一次
 * 3. 服务端动态配置是否展示
 */
public class SurpriseRedPacketManager {

    /**
     * Date keys hold yyyy-MM-dd strings and time keys hold epoch milliseconds.
     */
    private static final String LAST_SHOW_DATE_KEY = "surprise_red_packet_last_show_date";
    private static final String CLOSE_COUNT_KEY = "surprise_red_packet_close_count";
    private static final String LAST_CLOSE_DATE_KEY = "surprise_red_packet_last_close_date";
    private static final String IS_BANNED_KEY = "surprise_red_packet_is_banned";
    private static final String BAN_START_TIME_KEY = "surprise_red_packet_ban_start_time";
    private static final String LAST_CLOSE_TIME_KEY = "surprise_red_packet_last_close_time";

    private static final int CLOSE_LIMIT = 3; // 连续关闭次数限制
    private static final long BAN_DURATION_MS = 7 * 24 * 60 * 60 * 1000L; // 7天的毫秒数

    /**
     * Only the local calendar date is formatted, so any two moments on the same day produce equal
     * strings, which the date comparisons rely on.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 检查是否满足展示条件
     */
    public static boolean canShowSurprisePacket() {
        // 1. 检查是否在冷却期内
        if (isBanned()) {
            LOG.D("SurpriseRedPacket", "7天内展示过首页惊喜弹窗， 不再展示");
            return false;
        }

        // 2. 检查今天是否已经展示过
        if (isShownToday()) {
            LOG.D("SurpriseRedPacket", "今天已展示过弹窗，不再展示");
            return false;
        }

        // Nothing here records the show; isShownToday only becomes true after recordShow stores
        // today's date.
        return true;
    }

    public static boolean checkServerFlag(String flag) {
            // 检查服务端开关
            if (!"1".equals(flag)) {
                LOG.D("SurpriseRedPacket", "后端不允许展示惊喜红包弹窗");
                return false;
            }

            return SurpriseRedPacketManager.canShowSurprisePacket();
    }

    /**
     * 获取昨天的日期字符串（yyyy-MM-dd格式）
     */
    private static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Truncating to midnight and then subtracting a day lets Calendar roll back across month
        // and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return DATE_FORMAT.format(calendar.getTime());
    }

    /**
     * 检查是否在冷却期内
     */
    private static boolean isBanned() {
        boolean isBanned = SPHelperTemp.getInstance().getBoolean(IS_BANNED_KEY, false);
        if (!isBanned) {
            return false;
        }

        // A missing start time reads as 0, so a stored ban flag without a start time expires on
        // this check.
        long banStartTime = SPHelperTemp.getInstance().getLong(BAN_START_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();

        // 如果超过7天，自动解除禁令
        if (currentTime - banStartTime >= BAN_DURATION_MS) {
            // This check writes as well as reads: lifting the ban also zeroes the close count and
            // clears the last close date.
            clearBan();
            return false;
        }

        return true;
    }

    /**
     * 记录弹窗关闭
     */
    public static void recordClose() {
        String today = getTodayDate();
        String lastCloseDate = SPHelperTemp.getInstance().getString(LAST_CLOSE_DATE_KEY, "");

        // 检查今天是否已经关闭过（防止重复计数）
        if (today.equals(lastCloseDate)) {
            LOG.D("SurpriseRedPacket", "今天已关闭过弹窗，不再重复计数");
            return;
        }

        // 检查是否是连续关闭
        String yesterday = getYesterdayDate();
        int closeCount = getCloseCount();
        
        // Trace: closes on three consecutive days give counts 1, 2 and 3, and the third starts the
        // ban. A skipped day, or an empty last close date, makes the next close count 1.
        if (yesterday.equals(lastCloseDate)) {
            // 昨天也关闭了，继续累加
            closeCount++;
            LOG.D("SurpriseRedPacket", "连续关闭，当前连续天数: " + closeCount);
        } else {
            // 不是连续关闭，重置为1
            closeCount = 1;
            LOG.D("SurpriseRedPacket", "非连续关闭或者首次关闭，重置计数为1");
        }

        // Count and date are saved first; startBan then overwrites them with 0 and an empty date.
        SPHelperTemp.getInstance().setInt(CLOSE_COUNT_KEY, closeCount);
        SPHelperTemp.getInstance().setString(LAST_CLOSE_DATE_KEY, today);
        SPHelperTemp.getInstance().setLong(LAST_CLOSE_TIME_KEY, System.currentTimeMillis());

        // 如果连续关闭3次，进入冷却期
        if (closeCount >= CLOSE_LIMIT) {
            LOG.D("SurpriseRedPacket", "连续3天关闭弹窗，进入冷却期");
            startBan();
        }
    }

    /**
     * 记录弹窗展示
     */
    public static void recordShow() {
        String today = getTodayDate();
        SPHelperTemp.getInstance().setString(LAST_SHOW_DATE_KEY, today);
        LOG.D("SurpriseRedPacket", "记录弹窗展示日期: " + today);
    }

    /**
     * 检查今天是否已经展示过
     */
    public static boolean isShownToday() {
        String lastShowDate = SPHelperTemp.getInstance().getString(LAST_SHOW_DATE_KEY, "");
        String today = getTodayDate();
        return today.equals(lastShowDate);
    }

    /**
     * 开始冷却期
     */
    private static void startBan() {
        LOG.D("SurpriseRedPacket", "进入到退场函数里面");
        long currentTime = System.currentTimeMillis();
        // Wall-clock time, so changing the device clock moves when isBanned sees the ban end.
        SPHelperTemp.getInstance().setLong(BAN_START_TIME_KEY, currentTime);
        SPHelperTemp.getInstance().setBoolean(IS_BANNED_KEY, true);

        // 重置关闭计数
        LOG.D("SurpriseRedPacket", "KEY_CLOSE_COUNT设置为0");
        SPHelperTemp.getInstance().setInt(CLOSE_COUNT_KEY, 0);
        // Clearing the date makes the first close after the ban count 1 instead of extending the
        // old streak.
        SPHelperTemp.getInstance().setString(LAST_CLOSE_DATE_KEY, "");
    }

    /**
     * 清除冷却期
     */
    private static void clearBan() {
        SPHelperTemp.getInstance().setBoolean(IS_BANNED_KEY, false);
        SPHelperTemp.getInstance().setLong(BAN_START_TIME_KEY, 0);
        SPHelperTemp.getInstance().setInt(CLOSE_COUNT_KEY, 0);
        SPHelperTemp.getInstance().setString(LAST_CLOSE_DATE_KEY, "");
    }

    /**
     * 获取今天的日期字符串（yyyy-MM-dd格式）
     */
    private static String getTodayDate() {
        // Calendar.getInstance uses the default time zone, so "today" changes at the device's
        // local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return DATE_FORMAT.format(calendar.getTime());
    }

    /**
     * 清除展示记录
     */
    public static void clearLastShowDate() {
        // After this, canShowSurprisePacket can return true again on the same day if no ban is
        // active.
        SPHelperTemp.getInstance().setString(LAST_SHOW_DATE_KEY, "");
        LOG.D("SurpriseRedPacket", "清除最后展示日期");
    }

    /**
     * 获取当前连续关闭次数
     */
    public static int getCloseCount() {
        // Defaults to 0 when nothing is stored; recordClose builds the next streak value from
        // this.
        return SPHelperTemp.getInstance().getInt(CLOSE_COUNT_KEY, 0);
    }
}
