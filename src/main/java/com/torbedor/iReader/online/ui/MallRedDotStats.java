package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State of the welfare-mall tab's red dot / coupon: flags shared by the main tab and the cover view,
 * and the number of times the dot was seen today (the config caps it per day).
 */
public class MallRedDotStats {

    private static final String SP_NAME = "mall_red_dot";
    private static final String KEY_DAY = "day";
    private static final String KEY_COUNT = "count";

    /** 按配置默认进入福利商城：这次不显示红点 */
    public static boolean isFirstShowRedDot;
    /** 入口动效待显示：由动效显示红点，页面创建时不显示 */
    public static boolean needShowEffect;
    /** 等待首页的吸睛动效广播 */
    public static boolean eyeCatchPending;

    private static SharedPreferences sp() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * 今天红点（优惠券）被看到并点击的次数
     */
    public static int todayShowCount() {
        SharedPreferences sp = sp();
        if (!today().equals(sp.getString(KEY_DAY, ""))) {
            return 0;
        }
        return sp.getInt(KEY_COUNT, 0);
    }

    public static int getTodayShowCount() {
        return todayShowCount();
    }

    /**
     * 记一次：红点（优惠券）可见时用户点了商城 tab
     */
    public static void markRead() {
        int count = todayShowCount() + 1;
        sp().edit().putString(KEY_DAY, today()).putInt(KEY_COUNT, count).apply();
    }
}
