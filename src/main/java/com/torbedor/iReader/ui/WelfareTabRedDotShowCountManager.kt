/*
 * Decides whether the welfare mall red dot may be shown. A daily display count is kept in
 * SPHelperTemp and resets on the first read or increment of a new day; isCanShowRedDot compares it
 * with the limit given to setShowCount. isCanShowMallRedDot requires the mall ad slot and the ad
 * plugin's red dot config to allow the dot, then enforces a ten-minute gap after the last show or
 * click. The timestamps, limit and cached mall decision live only in memory.
 */
package com.torbedor.iReader.ui

import android.os.Bundle
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.MallRedDotStats
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import java.util.Calendar

/**
 * 福利相关红点的展示次数与展示间隔控制
 */
object WelfareTabRedDotShowCountManager {

    // 红点再次展示需间隔的最短时间（毫秒）
    const val FTRESHTIME = 600000L

    private const val TAG = "RedDotShowCountManager"

    private const val SP_KEY_COUNT = "welfare_mall_red_dot_count"

    private const val SP_KEY_TIMESTAMP = "welfare_mall_red_dot_timestamp"

    // 更新展示过小红点的时间
    private var showRedDotTime: Long = 0L;

    // 更新点击过小红点的时间
    private var clickTime: Long = 0L;

    // 该小红点最多可以展示的次数
    private var showCount = -1;

    /**
     * The default limit of -1 makes isCanShowRedDot return false until a positive value is set
     * here.
     */
    fun setShowCount(canShowCount: Int) {
        LOG.D(TAG, "setShowCount canShowCount = " + canShowCount)
        showCount = canShowCount;
    }

    fun setClickTime(cTime: Long) {
        clickTime = cTime
    }

    fun setShowRedDotTime(sTime: Long) {
        showRedDotTime = sTime
    }

    /**
     * 检查是否跨天，跨天则重置计数
     */
    private fun checkAndResetIfNeeded() {
        // The stored timestamp changes only on first use and on a day change, so it holds the time
        // of the first check of the current day; the comparison uses day-of-year alone.
        val currentTime = System.currentTimeMillis()
        val lastTimestamp = SPHelperTemp.getInstance().getLong(SP_KEY_TIMESTAMP, 0L)

        if (lastTimestamp == 0L) {
            // 首次使用，初始化时间戳
            SPHelperTemp.getInstance().setLong(SP_KEY_TIMESTAMP, currentTime)
            return
        }

        // 检查是否跨天
        val currentCalendar = Calendar.getInstance().apply { timeInMillis = currentTime }
        val lastCalendar = Calendar.getInstance().apply { timeInMillis = lastTimestamp }

        val currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR)
        val lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR)

        if (currentDay != lastDay) {
            // 跨天了，重置计数
            SPHelperTemp.getInstance().setInt(SP_KEY_COUNT, 0)
            SPHelperTemp.getInstance().setLong(SP_KEY_TIMESTAMP, currentTime)
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "跨天了，重置计数")
            }
        }
    }

    /**
     * 获取今日已展示次数
     *
     * @return 展示次数
     */
    fun getTodayShowCount(): Int {
        checkAndResetIfNeeded()
        val tt = SPHelperTemp.getInstance().getInt(SP_KEY_COUNT, 0)
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "今日已展示次数: $tt" + "  今日可以展示的次数: " + showCount)
        }
        return tt
    }


    /**
     * 今日展示次数+1
     *
     * @return 展示次数
     */
    fun incrementShowCount(): Int {
        // The reset runs first, so the first increment on a new day returns 1.
        checkAndResetIfNeeded()
        val ct = SPHelperTemp.getInstance().getInt(SP_KEY_COUNT, 0) + 1
        SPHelperTemp.getInstance().setInt(SP_KEY_COUNT, ct)
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "展示次数+1，当前次数: $ct")
        }
        return ct;
    }

    /**
     * 福利商城是否展示
     */
    private var isShowMall: Boolean? = null
    private var mAdProxy: AdProxy? = null
    private var mAdMallView: IAdView? = null

    /** 福利商城 红点可以展示
     *
     * 对外逻辑入口
     * */
    fun isCanShowMallRedDot(): Boolean {

        if (!isShowMallRedDot()) return false

        // A click newer than the last show takes priority: with clickTime 1,000 and now 600,500
        // the interval is 599,500 ms, not above 600,000, so the dot stays hidden.
        if (clickTime > 0 && clickTime > showRedDotTime) {
            val interval = System.currentTimeMillis() - clickTime
            LOG.D(TAG, "interval:$interval")
            LOG.D(TAG, "clickTime interval 需要大于 FTRESHTIME = $FTRESHTIME 才会继续展示红点")
            return interval > FTRESHTIME
        }

        if (showRedDotTime > 0) {
            val interval = System.currentTimeMillis() - showRedDotTime
            LOG.D(TAG, "interval:$interval")
            LOG.D(TAG, "showRedDotTime interval 需要大于 FTRESHTIME = $FTRESHTIME 才会继续展示红点")
            return interval > FTRESHTIME
        }

        return true
    }

    /** 按今日展示次数判断红点是否可以展示
     *
     * 对外逻辑入口
     * */
    fun isCanShowRedDot(): Boolean {
        // A limit of zero or below, including the unset -1, always hides the dot.
        if (showCount <= 0) return false

        // Example: with showCount 3, a count of 3 still returns true; a count of 4 returns false
        // and clears MainTabConfig.isMallTipShown.
        if (showCount >= getTodayShowCount()) return true

        MainTabConfig.isMallTipShown = false
        return false
    }

    /** 判断是否为福利商城 */
    private fun isMallWeb(): Boolean {
        // A cached decision is reused for the rest of the process. A missing activity or ad view
        // returns false without caching, so later calls try again.
        if (isShowMall != null) return isShowMall!!

        initAd()

        val currActivity = PluginRely.getCurrActivity() ?: return false
        mAdMallView = mAdProxy?.getAdView(currActivity, APP.getCurrHandler(), "WELFARE_MALL_TAB")
        if (mAdMallView == null) {
            return false
        }

        val read = ReadDuration.create()
        val adParam = Bundle()
        // The ad plugin receives the reading duration from ReadDuration under the key read_time
        // when deciding whether the mall slot shows.
        adParam.putLong("read_time", read.readDuration)
        isShowMall = AdUtil.isShowAd(mAdMallView, adParam)

        return isShowMall!!
    }

    private fun isShowMallRedDot(): Boolean {

        if (!isMallWeb()) {
            LOG.E(TAG, "福利商城不展示")
            return false
        }

        val tractic = AdUtil.getMallRedDotTractic()
        if (tractic == null) {
            LOG.E(TAG, "没有获取到广告插件的配置")
            return false
        }
        // Missing config keys read as -1, which fails both checks below; the dot needs the flag to
        // be exactly 1 and a positive maximum.
        val showMallShowReddot = tractic.getInt("param_show_mall_show_reddot", -1)
        LOG.E(TAG, "福利商城配置是否显示红点：$showMallShowReddot")
        if (showMallShowReddot != 1) return false

        val showMallShowReddotNumber = tractic.getInt("param_show_mall_show_reddot_number", -1)
        LOG.E(TAG, "福利商城配置显示红点最大次数：$showMallShowReddotNumber")
        if (showMallShowReddotNumber <= 0) return false

        // This limit uses MallRedDotStats' own daily count, not the count stored by this object;
        // with a maximum of 3, a count of 3 already hides the dot.
        val todayShowCount = MallRedDotStats.getTodayShowCount()
        LOG.E(TAG, "福利商城红点，今日已展示次数：$todayShowCount")
        if (todayShowCount >= showMallShowReddotNumber) return false

        return true
    }

    private fun initAd() {
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy::class.java)
            // Falls back to a plain AdProxy when the factory returns none, so mAdProxy is non-null
            // after this call.
            if (null == mAdProxy) mAdProxy = AdProxy()
        }
    }

}
