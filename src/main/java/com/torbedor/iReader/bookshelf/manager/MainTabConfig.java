/*
 * Keeps the bottom navigation tabs and the welfare tab's bubble text in static state shared by
 * every caller. getBottomTabs lazily builds a fixed five-tab list. makeFragment turns a list
 * position into a page by the tab's type, preferring a dynamic-plugin instance when one is
 * returned. Tip text comes from two sources. getWelfareTips picks a label from mall red-dot
 * settings, a server bean, and the last welfare entry time and box end time stored in SPHelper. A
 * keyed tip map is filled from local preferences by initTipsOnce and from the server by
 * fetchTabTipsTask, and getHighestPriorityTip reads it in a fixed order.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.dj.cihuai.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.WelfareTabRedDotShowCountManager;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleBean;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Only static members; apart from the volatile isLocalTipShown nothing is synchronized, and server
 * tip results are applied through runOnUiThread.
 */
public class MainTabConfig {

    private static final String TAG = "MainTabConfig";

    /**
     * Start value of currentTabType, so none of the isCurrentTab helpers match until a tab type is
     * stored.
     */
    public static final int TAB_TYPE_NONE = -1;
    @Deprecated
    public static int welfareTabDefaultIndex = 3;
    private static final int TAB_TYPE_INVALID = 0;
    private static final int TAB_TYPE_OPEN_BOX_ALT = 3;
    /**
     * Also stored into welfareTipsType by getWelfareTips, where getWelfareTipsLabel maps it to
     * "赚钱"; equal to TIP_TYPE_EARN_MONEY.
     */
    public static final int TAB_TYPE_EARN = 5;

    public static final int TAB_INDEX_FIRST = 0;
    /**
     * Compared against tab types 0 to 5 by the isCurrentTab helpers; getCurrentTabName uses it as
     * a list index into bottomTabs, so there it must lie between 0 and the list size minus one.
     */
    public static int currentTabType = TAB_TYPE_NONE;

    /**
     * Only compared with "新版见面礼" in the old-style branch of markWelfareTipsShown, and set to null
     * by resetWelfareTips.
     */
    private static String currentTipText;
    private static final int DEFAULT_TAB_INDEX = 4;
    private static final int DEFAULT_EARN_TAB_TYPE = TAB_TYPE_EARN;
    @Deprecated
    public static int welfareTabType = 3;
    @Deprecated
    public static int LEGACY_TAB_TYPE_ONE = 1;
    private static final int TAB_TYPE_DEFAULT_ONE = 1;
    private static final int TAB_TYPE_WELFARE_ALT = 2;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, well within int range; added to a long day start to get
     * the next day's start.
     */
    public static int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Written by getWelfareTips with TIP_TYPE_NONE, TIP_TYPE_NEW_USER_GIFT, TIP_TYPE_SIGN_NOW,
     * TIP_TYPE_OPEN_BOX or TAB_TYPE_EARN, then turned into text by getWelfareTipsLabel; starts at
     * 0, i.e. TIP_TYPE_NONE.
     */
    public static int welfareTipsType;
    public static boolean isTabSwitchPending;
    public static boolean isMallTipShown;
    public static boolean isBoxCountdownActive;
    public static boolean isWelfareTabActive;
    public static boolean isNewWelfareStyle;
    public static boolean isTabRedDotVisible;
    public static boolean isDarkThemeSwitchEnabled;
    private static boolean defaultTabBackNotified;

    /**
     * Null until getBottomTabs runs; makeFragment and getCurrentTabName read the field directly,
     * so getBottomTabs must be called before them.
     */
    private static List<BookStoreBottomTab> bottomTabs;

    /**
     * In makeFragment the type picks the page: 0 shelf, 1 book store, 2 welfare web page, 3
     * category plugin, 4 mine, 5 short player, anything else mine. getBottomTabs leaves rawRes
     * fields, tabConfigType and tabIndex unset.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabIconNormalDark;
        public int tabIconSelectedDark;
        public int rawResNormal;
        public int rawResSelected;
        public String tabName;
        public String tabUrl;
        public int type;
        public String tabConfigType;
        public int tabIndex;
    }

    /**
     * 显示福利类型
     * 不显示提示语
     */
    public static final int TIP_TYPE_NONE = 0;
    /**
     * 未领取新人大礼
     */
    public static final int TIP_TYPE_NEW_USER_GIFT = 1;
    /**
     * 立即签到
     */
    public static final int TIP_TYPE_SIGN_NOW = 2;
    /**
     * 开宝箱
     */
    public static final int TIP_TYPE_OPEN_BOX = 3;

    @Deprecated
    public static final int TIP_TYPE_OLD_DEPRECATED = 4;
    public static final int TIP_TYPE_UNUSED_4 = 4;
    /**
     * 赚钱
     */
    public static final int TIP_TYPE_EARN_MONEY = 5;
    public static final int TIP_TYPE_PRIMARY = TIP_TYPE_NEW_USER_GIFT;

    @Deprecated
    public static final int TIP_TYPE_SIGN_DEPRECATED = 2;
    @Deprecated
    public static final int TIP_TYPE_ZERO_DEPRECATED = 0;

    /**
     * 新版见面礼
     */
    public final static String KEY_NEW_VERSION_GIFT = "key_newversion_gift";
    public final static String KEY_RED_POINT = "key_red_point";
    /**
     * 领现金
     */
    public final static String KEY_GET_CASH = "key_get_cash";
    /**
     * 回归礼
     */
    public final static String KEY_PULL_LIVE = "key_pull_live";
    /**
     * 签到
     */
    public final static String KEY_SIGN = "key_sign";
    /**
     * Set to true by initTipsOnce when a return-gift or new-version-gift tip is added; while true
     * the server handler leaves the cash and sign tips out.
     */
    private static volatile boolean isLocalTipShown;
    /**
     * 提示语的Key 展示类型
     * 优先级 回流 > 新版礼包 > 领现金 > 签到 > 红点
     */
    private static ArrayMap<String, TabTipBean> tipsByKey = new ArrayMap<>();

    /**
     * showType 0 marks local one-shot tips and 1 server cash/sign tips, both removed by
     * markWelfareTipsShown once shown; 2 marks the red point, which only updateRedPointTip(false)
     * removes.
     */
    public static class TabTipBean {
        public String name;
        public String priorityKey;
        @Override
        public String toString() {
            return "TabTipBean{" +
                    "name='" + name + '\'' +
                    ", mPriorityKey='" + priorityKey + '\'' +
                    ", showType=" + showType +
                    '}';
        }

        public int showType;

    }

    /**
     * Guards initTipsOnce; resetWelfareTips clears it so the next ensureTipsLoaded re-reads local
     * preferences.
     */
    private static boolean hasCheckedTabTips;

    /**
     * Set by fetchTabTipsIfNeeded when the fetch is skipped because the tab list is null or empty.
     */
    private static boolean pendingTabConfigLoad;

    /**
     * An empty key is ignored; tipBean is used for logging before the put, so it must not be null.
     * A key already present has its tip replaced.
     */
    public static void putTip(String key, TabTipBean tipBean) {
        if (TextUtils.isEmpty(key)) return;
        LOG.D(TAG, "updateOrAddTip: " + tipBean.toString());
        tipsByKey.put(key, tipBean);
    }

    /**
     * The red-point tip has no name and showType 2, so displaying it through markWelfareTipsShown
     * does not remove it; only a false argument does.
     */
    public static void updateRedPointTip(boolean showRedPoint) {
        if (showRedPoint) {
            TabTipBean redPointTip = new TabTipBean();
            redPointTip.priorityKey = KEY_RED_POINT;
            redPointTip.showType = 2;
            putTip(KEY_RED_POINT, redPointTip);
        } else {
            removeTip(MainTabConfig.KEY_RED_POINT);
        }
    }

    /**
     * Runs on the calling thread and sends the request; the listener only handles event type 5
     * with a non-null payload, which it casts to String and parses on the UI thread.
     */
    static Runnable fetchTabTipsTask = new Runnable() {
        @Override
        public void run() {
            HttpChannel httpChannel = new HttpChannel();
            AbsHttpChannel.OnHttpEventListener fetchTabInfoTask = (channel1, type, o) -> {
                if (type == 5) {
                    if (o != null) {
                        PluginRely.runOnUiThread(() -> {
                            try {
                                JSONObject json = new JSONObject((String) o);
                                LOG.D(TAG, "请求服务端tab提示语结果：" + json);
                                int code = json.optInt("code");
                                // Any non-zero code leaves the tip map exactly as it was.
                                if (code != 0) {
                                    return;
                                }
                                JSONObject btnInfo = json.optJSONObject("body");
                                if (btnInfo != null && btnInfo.length() > 0) {
                                    // Local tips are loaded first so that isLocalTipShown is
                                    // settled before deciding whether server cash or sign tips may
                                    // be added.
                                    ensureTipsLoaded();
                                    // 本地已有提示语时，不显示领现金或签到
                                    if (!isLocalTipShown) {
                                        int status = btnInfo.optInt("status");
                                        int rewardType = btnInfo.optInt("reward_type");
                                        // Both keys are cleared before one is re-added, so a
                                        // change of reward type does not leave the old tip behind.
                                        // Example: status 2 with reward_type 1 adds "领现金" under
                                        // KEY_GET_CASH; status 2 with reward_type 3 adds "签到"
                                        // under KEY_SIGN; any other status adds neither.
                                        removeTip(KEY_SIGN);
                                        removeTip(KEY_GET_CASH);
                                        if (status == 2) {
                                            TabTipBean tabTipCash = new TabTipBean();
                                            if (rewardType == 1) {
                                                tabTipCash.name = "领现金";
                                                tabTipCash.priorityKey = KEY_GET_CASH;
                                            } else {
                                                tabTipCash.name = "签到";
                                                tabTipCash.priorityKey = KEY_SIGN;
                                            }
                                            tabTipCash.showType = 1;
                                            putTip(tabTipCash.priorityKey, tabTipCash);
                                        }
                                    } else {
                                        LOG.D(TAG, "本地显示了 回归礼，或者新版礼包，不显示领现金or签到了");
                                    }
                                    // Applied whether or not local tips exist; a missing
                                    // isShowRedDot reads as false and removes the red point.
                                    boolean isShowRedDot = btnInfo.optBoolean("isShowRedDot");
                                    updateRedPointTip(isShowRedDot);

                                } else {  // 无数据
                                    // An empty or missing body drops every tip, red point
                                    // included; local tips come back only if hasCheckedTabTips is
                                    // false, because initTipsOnce otherwise returns at once.
                                    tipsByKey.clear();
                                    ensureTipsLoaded();
                                }

                            } catch (Exception e) {
                            }
                        });
                    }
                }
            };
            httpChannel.setOnHttpEventListener(fetchTabInfoTask);
            String url = URL.URL_GET_TAB_TIPS_INFO;
            LOG.I(TAG, "请求tab提示：" + URL.appendURLParam(url));
            httpChannel.getUrlString(URL.appendURLParam(url));
        }
    };

    /**
     * getBottomTabs builds the default list when the field is null, so the check looks at the
     * built list; the fetch then runs synchronously on this thread.
     */
    public static void fetchTabTipsIfNeeded() {
        if (getBottomTabs()==null|| getBottomTabs().isEmpty()) {
            pendingTabConfigLoad = true;
            return;
        }
        fetchTabTipsTask.run();
    }

    /**
     * Maps an old tab index to its current position through the tab name known to NaviManager.
     * Example: an old index with no name, or a name whose index is -1, is returned unchanged.
     */
    public static int toNewTabIndex(int mOldIndex) {
        String name = NaviManager.INSTANCE.getNaviByOldIndex(mOldIndex);
        if (!TextUtils.isEmpty(name)) {
            int index = NaviManager.INSTANCE.getIndexByTabName(name);
            if (index != -1) {
                return index;
            }
        }
        return mOldIndex;
    }

    public static void removeTip(String key) {
        if (TextUtils.isEmpty(key)) return;
        tipsByKey.remove(key);
    }

    /**
     * Clears the stored next-show time to 0 and re-enables initTipsOnce; the tip map itself is not
     * cleared.
     */
    public static void resetWelfareTips() {
        currentTipText = null;
        SPHelper.getInstance().setLong("main_tab_welfare_tips", 0);
        hasCheckedTabTips = false;
    }

    /**
     * 福利商城红点是否可展示
     */
    public static boolean isMallRedDotEnabled() {
        // A null strategy bundle means no red dot; missing keys read as false and -1.
        Bundle mallRedDotTractic = AdUtil.getMallRedDotTractic();
        if (mallRedDotTractic == null) return false;
        boolean isCanShow;
        boolean isShow = mallRedDotTractic.getBoolean("param_show_welfare_tab_red_dot", false);
        int showCount = mallRedDotTractic.getInt("param_show_welfare_tab_red_dot_count", -1);
        WelfareTabRedDotShowCountManager redDotShowCountManager = WelfareTabRedDotShowCountManager.INSTANCE;
        // The count is pushed into the manager before its checks run, so both checks see this
        // bundle's limit.
        redDotShowCountManager.setShowCount(showCount);
        boolean isCanShowWelfareTabRed = redDotShowCountManager.isCanShowRedDot();
        isCanShow = redDotShowCountManager.isCanShowMallRedDot();
        LOG.D("OnlineCoverView", "MainTabConfig getIsHasMallTips -> isShow " + isShow + " showCount = " + showCount + " 福利tab展示次数是否满足 = " + isCanShowWelfareTabRed + " 福利商城是否展示红点 = " + isCanShow);
        // All three conditions must hold: the switch, the welfare tab show-count check and the
        // mall red-dot check.
        return isShow && isCanShowWelfareTabRed && isCanShow;
    }

    public static String getMallRedDotText() {
        Bundle mallRedDotTractic = AdUtil.getMallRedDotTractic();
        // Returns "" rather than null whenever the bundle or the text is missing or empty.
        if (mallRedDotTractic == null) return "";
        String mall_show_red_text = mallRedDotTractic.getString("mall_show_red_text", "");
        if (!TextUtils.isEmpty(mall_show_red_text)) {
            LOG.D("OnlineCoverView", "MainTabConfig getMallRedDotText = " + mall_show_red_text);
            return mall_show_red_text;
        }
        return "";
    }

    /**
     * Precedence is: isNull gives "", then mall red-dot text, then a valid server bean's desc,
     * then a label chosen from the stored welfare entry time. The local branch also writes
     * welfareTipsType for later readers.
     */
    public static String getWelfareTips(WelfareTabBubbleBean tipsBean,boolean isNull) {
        if (isNull) {
            LOG.W("WelfareTabBubbleFetcher", "config 未配置， 无法获取tips文案");
            return "";
        }

        long welfareEnterTime = getWelfareEnterTime();
        LOG.I("WelfareTabBubbleFetcher", "上次进入福利页时间: " + DATE.getDateYMDHM(welfareEnterTime) + "---当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "getWelfareTips 服务端数据:" + (tipsBean == null ? "null" : tipsBean.toString()));
        }
        // When enabled, the bundle text is read twice, once here and once for the return value.
        boolean hasMallTips = isMallRedDotEnabled() && !TextUtils.isEmpty(getMallRedDotText());
        if (hasMallTips) {
            // Records whether the mall text won, so callers can tell it apart from the welfare
            // labels.
            isMallTipShown = true;
            return getMallRedDotText();
        }
        isMallTipShown = false;

        if (tipsBean != null && tipsBean.isValid()) {
            return tipsBean.desc;
        }

        // The stored time is -1 when never saved; 0 also counts as never entered. After
        // repairWelfareEnterTime runs, this branch is skipped and the "other day" branch applies
        // instead.
        if (welfareEnterTime <= 0) { // 从来没点过
            {
                // 命中 从未进入过福利页
                LOG.D("WelfareTabBubbleFetcher", "命中 从未进入过福利页");
                MainTabConfig.welfareTipsType = TIP_TYPE_NEW_USER_GIFT;
            }

        } else if (DATE.isSameDayOfMillis(welfareEnterTime, PluginRely.getServerTimeOrPhoneTime())) { // 当天点击过 // 开宝箱
            String currentUser = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
            long byShowTime = getBoxCountdownEndTime();
            if (PluginRely.isDebuggable()) {
                LOG.D("WelfareTabBubbleFetcher", "开宝箱条件 user:" + currentUser + ", 宝箱结束时间:" + byShowTime + ", 当前时间：" + PluginRely.getServerTimeOrPhoneTime());
            }
            // Needs a saved end time of 0 or more that has already passed, and the saved box user
            // must equal the current account name; the defaults -1 and "def" fail. Example: end
            // time earlier than now and matching user gives TIP_TYPE_OPEN_BOX; otherwise
            // TIP_TYPE_NONE.
            if (byShowTime >=0 && byShowTime <= PluginRely.getServerTimeOrPhoneTime() && currentUser.equals(Account.getInstance().getUserName())) {
                LOG.D("WelfareTabBubbleFetcher", "命中 开宝箱");
                MainTabConfig.welfareTipsType = TIP_TYPE_OPEN_BOX;
            } else {
                MainTabConfig.welfareTipsType = MainTabConfig.TIP_TYPE_NONE;
            }
        } else {
            // Entered on an earlier day: always ends with TIP_TYPE_SIGN_NOW; the inner check only
            // skips rewriting the same value.
            LOG.D("WelfareTabBubbleFetcher", "命中 今日未进入福利页");
            if (MainTabConfig.welfareTipsType != TIP_TYPE_SIGN_NOW) {
                MainTabConfig.welfareTipsType = TIP_TYPE_SIGN_NOW;
            }

        }
        if (PluginRely.isDebuggable()) {
            LOG.D("WelfareTabBubbleFetcher", "mWelfareTipsType:" + MainTabConfig.welfareTipsType + ", 是否登录：" + PluginRely.isLoginSuccess());
        }
        // Only a logged-out user with no other tip falls back to the earn label; a logged-in user
        // with TIP_TYPE_NONE gets "".
        if (MainTabConfig.welfareTipsType == TIP_TYPE_NONE && !PluginRely.isLoginSuccess()) {
            LOG.D("WelfareTabBubbleFetcher", "命中 默认 赚钱");
            MainTabConfig.welfareTipsType = TAB_TYPE_EARN;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("MainTabConfig", TextUtils.isEmpty(getWelfareTipsLabel()) ? "目前提示语为空！空！空！" : getWelfareTipsLabel());
        }
        LOG.D("WelfareTabBubbleFetcher", TextUtils.isEmpty(getWelfareTipsLabel()) ? "目前提示语为空！空！空！" : getWelfareTipsLabel());
        return getWelfareTipsLabel();
    }

    public static boolean isCurrentTabEarnMoney() {
        return MainTabConfig.currentTabType == TAB_TYPE_EARN;
    }


    /***
     * 未记录过进入福利页时间时，记为昨天的最后一刻
     */
    public static void repairWelfareEnterTime() {
        long welfareEnterTime = getWelfareEnterTime();
        if (welfareEnterTime <= 0){
            LOG.E(TAG, "版本变更，修正进入福利页时间：" + DATE.getDateYMDHMS(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1));
            saveWelfareEnterTime(DATE.getDayBegin(PluginRely.getServerTimeOrPhoneTime()) - 1);
        }
    }

    /**
     * Any type not listed, including TIP_TYPE_NONE, maps to "".
     */
    private static String getWelfareTipsLabel() {
        if (welfareTipsType == TIP_TYPE_NEW_USER_GIFT) {
            return "新人大礼包";
        } else if (welfareTipsType == TIP_TYPE_SIGN_NOW) {
            return "立即签到";
        } else if (welfareTipsType == TIP_TYPE_OPEN_BOX) {
            return "开宝箱";
        } else if (welfareTipsType == TAB_TYPE_EARN) {
            return "赚钱";
        } else {
            return "";
        }
    }

    public static long getWelfareEnterTime() {
        return SPHelper.getInstance().getLong("sp_key_enter_welfare_timestamp", -1);
    }

    /**
     * Null when BarConfigManager reports the global config as invalid, so callers must check
     * before use.
     */
    public static List<BarConfigBean> getGlobalBarConfig() {
        if (BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return BarConfigManager.INSTANCE.getGlobalBarList();
        } else {
            return null;
        }
    }

    /**
     * 记录点击福利时间
     */
    public static void recordWelfareEnter() {
        saveWelfareEnterTime(PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * 获取福利页url参数
     */
    public static String getWelfareParam() {
        // Returned as "" when no proxy is created or transact returns no bundle; when the bundle
        // lacks PARAMS_WELFARE_PARAM the Bundle lookup gives null.
        String mWelfareParam = "";

        Proxy sProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (sProxy != null) {
            Bundle mParams = new Bundle();
            mParams.putString("transact_command", "COMMAND_GET_WELFARE_PARAM");
            Bundle bundle = (Bundle) sProxy.transact(mParams, null);
            if (bundle != null) {
                return bundle.getString("PARAMS_WELFARE_PARAM");
            }
        }
        return mWelfareParam;
    }

    /**
     * Same as makeFragment without the scroll-to-task URL parameter.
     */
    public static BaseFragment getFragmentAt(int position) {
        return makeFragment(position, false);
    }
    public static String getCurrentTabName() {
        // Indexes bottomTabs by currentTabType, so both the list and an in-range type are
        // preconditions.
        return bottomTabs.get(currentTabType).tabName;
    }
    public static long getBoxCountdownEndTime() {
        // -1 when no end time has been saved, which fails the box check in getWelfareTips.
        return SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", -1);
    }

    public static void saveBoxCountdownEndTime(long endTime) {
        if (PluginRely.isDebuggable()) {
            // In debuggable builds the caller's stack trace is logged with the new end time.
            LOG.D(TAG, "updateBoxCountDownEndTime: " + DATE.getDateYMDHMS(endTime) + "\n" + Log.getStackTraceString(new Throwable()));
        }
        SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", endTime);
    }

    public static void markWelfareTipsShown() {
        // Start of tomorrow: today's day start plus 86,400,000 ms.
        long nextShowTips = ONE_DAY_MILLIS + DATE.getDayBegin(Util.getServerTimeOrPhoneTime());
        LOG.E(TAG, "WelfareTips--下次展示时间戳" + nextShowTips);
        SPHelper.getInstance().setLong("main_tab_welfare_tips", nextShowTips);
        // New style: showing the new-version gift stores the time, so initTipsOnce (which needs a
        // stored value of 0 or less) will not add it again; tips of showType 0 or 1 are removed so
        // the next one in priority shows, while the red point stays.
        if (ABTestUtil.isWelfareTabShowNewStyle()) {
            TabTipBean highestPriorityTip = getHighestPriorityTip();
            if (highestPriorityTip != null) {
                if (highestPriorityTip.priorityKey.equals(KEY_NEW_VERSION_GIFT)) {
                    LOG.D(TAG, "当前提示的是：新版见面礼--只显示一次，记录时间：" + nextShowTips);
                    SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTips);
                }
                if ((highestPriorityTip.showType == 0 || highestPriorityTip.showType == 1)) {
                    removeTip(highestPriorityTip.priorityKey);
                }

            }
        } else {
            if ("新版见面礼".equals(currentTipText)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "当前提示的是：" + currentTipText + "--只显示一次，记录时间：" + nextShowTips);
                }
                SPHelper.getInstance().setLong("sp_key_show_once_welfare_tips", nextShowTips);
            }
        }
    }

    public static BaseFragment makeFragment(int index, boolean isScrollTask) {

        BaseFragment fragmentAt;
        // True only when index is a valid position in bottomTabs; any other index builds a plain
        // welfare web page below.
        boolean isThreeToOne = index >= 0 && !bottomTabs.isEmpty() && index < bottomTabs.size();
        if (isThreeToOne) {
            switch (bottomTabs.get(index).type) {
                case 0:
                    fragmentAt = new BKShelfContainerFragment();
                    break;
                case 1:
                    fragmentAt = new BookLibraryFragment();
                    break;
                case 2: {
                  LOG.E("jump_welfare", "makeFragment : scrollTo ： " + isScrollTask);
                    String scrollToViewTaskType = "&scrollToViewTaskType=1006";
                    // The scroll parameter is added only when isScrollTask is true. The plugin
                    // registered for the URL is tried first, and a WebFragment with the same
                    // arguments is the fallback.
                    String welfareUrl = URL.URL_WELFARE_DEFAULT + "&" + "showContentInStatusBar=1&" + getWelfareParam() + (isScrollTask?scrollToViewTaskType:"");
                    Bundle arg = buildWelfareArguments(welfareUrl, "福利");
                    arg.putString("event_parameter_page", "福利");
                    arg.putBoolean("needHandleImmersive", false);
                    arg.putBoolean("needHandleImmersive", false);
                    arg.putBoolean("is_in_main_tab", true);
                    BaseFragment fragment = DynamicPluginLauncher.launchPlugin(welfareUrl, arg);
                    if (fragment == null) {
                        fragment = WebFragment.newInstance(arg);
                    }
                    fragmentAt = fragment;
                    break;
                }
                case 3:
                    Bundle arg = new Bundle();
                    arg.putString("argument_pageType", "首页");
                    arg.putString("previous_page", "阅读记录_书城");
                    // The category page is created only by the plugin at this resolved path plus
                    // "/BookCategoryFragment".
                    fragmentAt = DynamicPluginLauncher.launchPlugin(DynamicPluginLauncher.resolvePluginPath("pluginwebdiff_djbookstore") + "/" + "BookCategoryFragment", arg);
                    break;
                case 4:
                    fragmentAt = new MineFragment();
                    break;
                case 5:
                    fragmentAt = new ShortPlayerContainerFragment();
                    break;
                default:
                    fragmentAt = new MineFragment();
                    break;
            }
        } else {
            // This fallback page gets only the URL, none of the arguments built by
            // buildWelfareArguments.
            String welfareUrl = URL.URL_WELFARE_DEFAULT + "&" + "showContentInStatusBar=1&" + getWelfareParam() + (isScrollTask ?"&scrollToViewTaskType=1006":"");
            fragmentAt = WebFragment.newInstanceWithUrl(welfareUrl);
        }

        // Every page is offered to DynamicPluginLauncher by its class name with the same
        // arguments; a non-null plugin instance replaces the locally built one.
        BaseFragment fragment = DynamicPluginLauncher.launchPlugin(DynamicPluginLauncher.resolveFragmentClass(fragmentAt.getClass().getName()), fragmentAt.getArguments());
        return fragment != null ? fragment : fragmentAt;
    }

    /**
     * 按底导配置中的位置创建对应页面
     */
    private static BaseFragment makeFragmentFromBarList(List<BarConfigBean> barList, int position, boolean isScrollTask) {
        // Takes the first entry whose getIndex equals position; later entries with the same index
        // are ignored.
        Iterator<BarConfigBean> iterator = barList.iterator();
        BarConfigBean barConfig = null;
        while (iterator.hasNext()) {
            BarConfigBean bean = iterator.next();
            if (bean.getIndex() == position) {
                barConfig = bean;
                break;
            }
        }
        if (barConfig == null) {
            LOG.E(TAG, "在配置中找不到position: " + position);
            return null;
        }

        BaseFragment fragmentAt;
        // Titles are matched exactly and case-sensitively; an unknown title logs and returns null,
        // so callers must handle null.
        switch (barConfig.getTitle()) {
            case "mine":
                fragmentAt = new MineFragment();
                break;
            case "welfare": {
                LOG.E("jump_welfare", "makeFragmentFromBarList : scrollTo ： " + isScrollTask);
                String welfareUrl = URL.URL_WELFARE_DEFAULT + "&" + "showContentInStatusBar=1&" + getWelfareParam() + (isScrollTask ? "&scrollToViewTaskType=1006" : "");
                Bundle arg = buildWelfareArguments(welfareUrl, "福利");
                arg.putString("event_parameter_page", "福利");
                arg.putBoolean("needHandleImmersive", false);
                arg.putBoolean("needHandleImmersive", false);
                arg.putBoolean("is_in_main_tab", true);
                BaseFragment fragment = DynamicPluginLauncher.launchPlugin(welfareUrl, arg);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(arg);
                }
                fragmentAt = fragment;
                break;
            }
            case "shortplayer":
                fragmentAt = new ShortPlayerContainerFragment();
                break;
            case "bookshelf":
                fragmentAt = new BKShelfContainerFragment();
                break;
            case "bookstore":
                fragmentAt = new BookLibraryFragment();
                break;
            default:
                LOG.E(TAG, "未知的tab名称: " + barConfig.getName());
                return null;
        }

        BaseFragment fragment = DynamicPluginLauncher.launchPlugin(DynamicPluginLauncher.resolveFragmentClass(fragmentAt.getClass().getName()), fragmentAt.getArguments());
        return fragment != null ? fragment : fragmentAt;
    }

    /**
     * 优先级 回流 > 新版礼包 > 领现金 > 签到 > 红点
     * @return 根据优先级取高
     */
    public static TabTipBean getHighestPriorityTip() {
        // An empty map returns null before ensureTipsLoaded runs, so local tips are loaded here
        // only when the map already holds an entry.
        if (Util.isEmpty(tipsByKey)) {
            return null ;
        }
        ensureTipsLoaded();
        // Example: with only KEY_SIGN and KEY_RED_POINT present, the sign tip is returned; the red
        // point wins only when it is alone.
        TabTipBean liveBack = tipsByKey.get(KEY_PULL_LIVE);
        if (liveBack != null) return liveBack;

        TabTipBean newVersionGift = tipsByKey.get(KEY_NEW_VERSION_GIFT);
        if (newVersionGift != null) return newVersionGift;

        TabTipBean tabTipBeanT2 = tipsByKey.get(KEY_GET_CASH);
        if (tabTipBeanT2 != null) return tabTipBeanT2;

        TabTipBean tabTipBeanT4 = tipsByKey.get(KEY_SIGN);
        if (tabTipBeanT4 != null) return tabTipBeanT4;

        TabTipBean redPoint = tipsByKey.get(KEY_RED_POINT);
        return redPoint;
    }


    /**
     * 确保本地提示语已加载
     */
    static void ensureTipsLoaded() {
        initTipsOnce();
    }

    private static void saveWelfareEnterTime(long time) {
        LOG.D(TAG, "进入福利页时间：" + DATE.getDateYMDHMS(time));
        SPHelper.getInstance().setLong("sp_key_enter_welfare_timestamp", time);
    }

    /**
     * 返回键切回默认底导时的提示，本次运行只提示一次
     */
    public static boolean needNotifyDefaultTabBack() {
        // Static one-shot latch: the first call in the process returns true, and every later call
        // returns false.
        if (defaultTabBackNotified) {
            return false;
        }
        defaultTabBackNotified = true;
        return true;
    }

    public static boolean isWelfareTabSelected() {
        // Compares against the mutable welfareTabType field, not a constant.
        boolean isWelfare = currentTabType == welfareTabType;
        return isWelfare;
    }


    private static Bundle buildWelfareArguments(String url, String name) {
        Bundle arg = new Bundle();
        arg.putBoolean("isShowTitle", false);
        arg.putBoolean("isShow", true);
        arg.putBoolean("isShowTitleBar", false);
        arg.putBoolean("isShowLeftBtn", false);
        arg.putBoolean("isAddPaddingTop", true);
        arg.putBoolean("isShowBackground", true);
        arg.putBoolean("hideRightIcon", true);
        arg.putBoolean("isHomePage", true);
        arg.putString("channelName", name);
        arg.putBoolean("loadDataOnVisible", true);
        // The check is on the URL as passed in: one already containing "?" gets
        // "&pca=channel-visit", otherwise "?pca=channel-visit" is added after appendURLParam.
        if (url.contains("?")) {
            arg.putString("url", URL.appendURLParam(url) + "&" + "pca=channel-visit");
        } else {
            arg.putString("url", URL.appendURLParam(url) + "?" + "pca=channel-visit");
        }
        return arg;
    }

    public static boolean isCurrentTabTypeOne() {
        // This and isCurrentTabBookstore make the same test, for type 1, the 书城 tab in
        // getBottomTabs.
        boolean isThree = MainTabConfig.currentTabType == 1;
        return isThree;
    }

    public static boolean isCurrentTabBookstore() {
        boolean isThree = MainTabConfig.currentTabType == 1;
        return isThree;
    }

    public static boolean isCurrentTabTypeFour() {
        // Type 4 is the 我的 tab in getBottomTabs.
        boolean isFour = MainTabConfig.currentTabType == 4;
        return isFour;
    }

    public static boolean isCurrentTabTypeZero() {
        // Type 0 is the 书架 tab, the same test as isCurrentTabShelf.
        boolean isFour = MainTabConfig.currentTabType == 0;
        return isFour;
    }

    public static boolean isCurrentTabTypeTwo() {
        // Type 2 is the 福利 tab in getBottomTabs.
        boolean isFour = MainTabConfig.currentTabType == 2;
        return isFour;
    }

    public static boolean isCurrentTabShelf() {
        return currentTabType == 0;
    }

    public static boolean isWelfareTabActive() {
        return isWelfareTabActive;
    }

    /**
     * A read task reward waits to be claimed: the welfare tab shows its red point.
     */
    public static void setReadTaskRedPoint(boolean showRedPoint) {
        updateRedPointTip(showRedPoint);
    }

    public static List<BookStoreBottomTab> getBottomTabs() {

        // Built once and cached; later calls return the same mutable list, so changes made by
        // callers are seen everywhere.
        if (bottomTabs != null) {
            return bottomTabs;
        }
        // The welfare style A/B result is captured only at first build.
        isNewWelfareStyle = ABTestUtil.isWelfareTabShowNewStyle();
        MainTabConfig.bottomTabs = new ArrayList<>();

        BookStoreBottomTab tab0 = new BookStoreBottomTab();
        tab0.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        tab0.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        tab0.tabIconNormalDark = R.drawable.main_tab_icon_shelf_dark;
        tab0.tabIconSelectedDark = R.drawable.main_tab_icon_shelf_p_new;
        tab0.tabName = "书架";
        tab0.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        // List position equals type for all five default tabs, so makeFragment's index-to-type
        // lookup lines up with the bar order; type 5 is not in the default list.
        tab0.type = 0;
        MainTabConfig.bottomTabs.add(tab0);

        BookStoreBottomTab tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tab.tabIconNormalDark = R.drawable.main_tab_icon_store_dark;
        tab.tabIconSelectedDark = R.drawable.main_tab_icon_store_dark_selected;
        tab.tabName = "书城";
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = 1;
        MainTabConfig.bottomTabs.add(tab);

        BookStoreBottomTab tab1 = new BookStoreBottomTab();
        tab1.tabIconNormal = R.drawable.main_tab_icon_welfare_n_ic;
        tab1.tabIconSelected = R.drawable.main_tab_icon_welfare_p_ic;
        tab1.tabIconNormalDark = R.drawable.main_tab_icon_welfare_dark;
        tab1.tabIconSelectedDark = R.drawable.main_tab_icon_welfare_p_ic;
        tab1.tabName = "福利";
        // The welfare tab has no tabUrl; its page URL is built in makeFragment.
        tab1.type = 2;
        MainTabConfig.bottomTabs.add(tab1);

        BookStoreBottomTab tab2 = new BookStoreBottomTab();
        tab2.tabIconNormal = R.drawable.main_tab_icon_category;
        tab2.tabIconSelected = R.drawable.main_tab_icon_category_select;
        tab2.tabIconNormalDark = R.drawable.main_tab_icon_category;
        tab2.tabIconSelectedDark = R.drawable.main_tab_icon_category_select;
        tab2.tabName = "分类";
        tab2.type = 3;
        MainTabConfig.bottomTabs.add(tab2);

        BookStoreBottomTab tab3 = new BookStoreBottomTab();
        tab3.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab3.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab3.tabIconNormalDark = R.drawable.main_tab_icon_mine_dark;
        tab3.tabIconSelectedDark = R.drawable.main_tab_icon_mine_p_new;
        tab3.tabName = "我的";
        tab3.type = 4;
        MainTabConfig.bottomTabs.add(tab3);


        return MainTabConfig.bottomTabs;
    }

    private static void initTipsOnce() {
        // The flag is set before any work, so later calls, including those from the server
        // handler, return at once until resetWelfareTips clears it.
        if (hasCheckedTabTips) return;
        hasCheckedTabTips = true;
        long time = SPHelperTemp.getInstance().getLong("sp_key_improveactiveusr_task_deadline_time", 0);
        // The return-gift deadline comes from SPHelperTemp; the default 0 is never in the future,
        // so no tip is added.
        if (time > PluginRely.getServerTimeOrPhoneTime()) {
            TabTipBean tipBean = new TabTipBean();
            tipBean.priorityKey = KEY_PULL_LIVE;
            tipBean.name = "回归礼";
            tipBean.showType = 0;
            putTip(KEY_PULL_LIVE, tipBean);
            isLocalTipShown = true;
            LOG.E(TAG, "拉活任务有效期截止：" + DATE.getDateYMDHMS(time) + "添加 提示语： 回归礼");
        }
        long show = SPHelper.getInstance().getLong("sp_key_show_once_welfare_tips", 0);
        // No stored show time means the new-version gift has not been shown yet;
        // markWelfareTipsShown stores the time once it is.
        if (show <= 0) {
            TabTipBean tipBean = new TabTipBean();
            tipBean.priorityKey = KEY_NEW_VERSION_GIFT;
            tipBean.name = "新版见面礼";
            tipBean.showType = 0;
            isLocalTipShown = true;
            putTip(tipBean.priorityKey, tipBean);
        }
        // Local tips outrank the server cash and sign tips, so those are dropped whenever either
        // local tip was added.
        if (isLocalTipShown) {
            removeTip(KEY_GET_CASH);
            removeTip(KEY_SIGN);
        }
    }


}
