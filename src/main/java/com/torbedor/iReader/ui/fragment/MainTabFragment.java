/*
 * Hosts the app's bottom-tab home screen: it builds the tab bar from MainTabConfig, picks a start
 * tab, and keeps one child fragment per tab in the tabs array, driving each child's lifecycle by
 * hand instead of through a FragmentManager. setPosition is the single path for every tab change;
 * it saves and hides the old child, obtains or builds the new one, moves the selection, updates
 * MainTabConfig.currentTabType and ZYStateRecover, and runs per-tab side effects. This fragment's
 * lifecycle, back, menu and result callbacks are forwarded to the current child or to all built
 * children, and getHandler returns the current child's handler. Alongside, it manages floating
 * tips over the bottom bar, the welfare tab's bubble text and countdown, the mine tab's red dot
 * and the dark icon set, and reacts to local broadcasts and handler messages.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.SelectGuideUtil;
import com.dj.cihuai.R;
import com.dj.cihuai.dialog.DialogStateManager;
import com.dj.cihuai.mine.MineActivityManager;
import com.dj.cihuai.welfare.WelfareTabVisitTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.app.shortplay.player.utils.Utils;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaHelper;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.window.ActiveIncentiveVideoManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.bookshelf.coldread.ColdReadHelper;
import com.torbedor.iReader.bookshelf.manager.BarConfigManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterConfigManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NaviManager;
import com.torbedor.iReader.bookshelf.manager.NotificationApplyManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.Interface.LoginGuideCallback;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.MallRedDotStats;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.task.dialog.ImproveActiveUsrDialog;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;
import com.torbedor.iReader.read.ui.manager.OpenBookCacheManager;
import com.torbedor.iReader.read.ui.manager.RetentionConfigManager;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.recommend.presenter.RecommendManager;
import com.torbedor.iReader.recommend.presenter.RecommendTipsHelper;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.OnNoFastClickListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareABUtil;
import com.torbedor.iReader.ui.WelfareTabRedDotShowCountManager;
import com.torbedor.iReader.ui.fetcher.GoldInfoFetcher;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleBean;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.presenter.NewUserGiftPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.TabItemView;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MainTabConfig.currentTabType is the shared static record of the visible tab, read by most
 * methods here: -1 means no tab yet, otherwise it indexes both the tab views and the tabs array,
 * and only setPosition writes a tab into it.
 */
public class MainTabFragment extends BaseFragment<NewUserGiftPresenter> {

    /**
     * 100 毫秒内视为连续点击
     */
    public static final int CLICK_INTERVAL_MS = 100;

    public static final String TAB_FOCUS_KEY = "tabFocus";
    public static final String DISCOVERY_GUIDE_RED_POINT_KEY = "discovery_guide_red_point";
    /**
     * The container handed to onCreateView, returned as this fragment's view; the tab item views
     * and every child's view are added to it.
     */
    private NightAnimateMainTabFrameLayout tabLayout;
    private GoldInfoFetcher goldRewardHelper;
    private ShelfGoldTipLayout goldTipLayout;
    private LinearLayout communityTipLayout;
    private WelfareTabBubbleBean welfareBubble;

    private boolean communityTipShowing;
    private boolean communityTipReady;
    /**
     * Slots indexed by tab type, the same number as each tab view's tag; a slot stays null until
     * obtainTabFragment or initOtherTabsDelayed builds that tab, and replaceFragment may null it
     * again.
     */
    private TabInfo[] tabs = new TabInfo[5];
    private boolean goldTipShowing;
    /**
     * True between a forwarded onResume and the next onPause; it keeps a child from being resumed
     * or paused twice and gates the dialog and tip branches of handlerReceive.
     */
    private boolean isResumed;

    private final int tabSwitchDelay = 3000;
    /**
     * Reset in each onCreateView; notifyTabReturned treats a resume within 1000 ms of it as part
     * of start-up rather than a return from another screen.
     */
    public long createTimeMillis;

    /**
     * Set when showCommunityTipIfNeeded runs before communityTipReady; setCommunityTipReady(true)
     * then replays the request.
     */
    private boolean pendingCommunityTip;

    /**
     * End of the welfare countdown in the time base of PluginRely.getServerTimeOrPhoneTime; set
     * back to 0 once the 920042 tick sees it has passed.
     */
    private long countdownEndTime;


    /**
     * Which icon set the bar shows: true for the dark variants, false for the normal ones;
     * applyVideoTabIcon compares against it to skip a redraw that would change nothing.
     */
    private boolean isVideoTabIcon;

    /**
     * Registered by onViewCreated only when no user name is present. After the first account
     * change it requests the retention config and unregisters itself, so it runs once per
     * registration; both hooks return false.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onAfterAccountChange(String pre, String next) {
            // 登录后重新请求留存配置
            RetentionConfigManager.INSTANCE.requestConfig();
            Account.getInstance().removeAccountChangeCallback(MainTabFragment.this.accountChangeCallback);
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String pre, String next) {
            return false;
        }
    };
    /**
     * Assigned in buildBottomTabs to the tab whose name equals the welfare string resource; stays
     * null if no configured tab matches, and each use checks for that.
     */
    public TabItemView welfareTab;
    /**
     * Created lazily in startGuideNine the first time guide9 is allowed.
     */
    private GuidePopupManager guideHelper;

    /**
     * 气泡文案更新中标识
     */
    private boolean isBubbleUpdating = false;

    /**
     * Runs each time the looper goes idle while registered (added in onViewCreated, removed in
     * onDestroy). If the tab layout still has a layout pending, it climbs to the first ancestor
     * without one and requests layout there; it also starts a size check of the open-book cache.
     * Returning false once the tab layout has no parent lets the queue drop the handler.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (tabLayout != null && tabLayout.isLayoutRequested()) {
                ViewParent vp = tabLayout.getParent();
                while (vp != null && vp.isLayoutRequested()) {
                    vp = vp.getParent();
                }
                if (vp != null) {
                    vp.requestLayout();
                }
            }
            OpenBookCacheManager.getInstance().checkSizeAsync();
            return tabLayout != null && tabLayout.getParent() != null;
        }
    };

    /**
     * Each tab view carries its index as tag, set in buildBottomTabs. A tap on another tab
     * switches to it, refreshes the shelf ad and reports the click; a tap on the current tab
     * instead posts message 910030 to the current child's handler through the getHandler override.
     * The red dot is re-evaluated on every tap.
     */
    private final OnNoFastClickListener tabClickListener = new OnNoFastClickListener(CLICK_INTERVAL_MS) {

        @Override
        public void onNoFastClick(View v) {
            int tag = (Integer) v.getTag();
            if (tag != MainTabConfig.currentTabType) {
                if (OpenTFBookHelper.fromRTA) {
                    APP.initDJAdSDK(IreaderApplication.getInstance(), this.getClass().getName());
                }
                switchTab(tag);
                forceInvalidateShelfAd();
                reportTabItemClick(tag);
                reportTabClick(tag);
            } else {
                getHandler().sendEmptyMessage(910030);
            }

            updateTabRedDot();

            // Tag 0 is the shelf tab; tapping it before the select guide has been shown runs
            // handleSelectGuide, which marks the guide shown when offline.
            if (!PluginRely.hasShowedSelect() && tag == 0) {
                handleSelectGuide("点击了书架按钮的");
            }
            notifyShelfOtherTabClick();
        }
    };

    /**
     * The presenter is attached at construction so mPresenter is ready before handlerReceive,
     * refreshWelfareTip or refreshWelfareBubble read it.
     */
    public MainTabFragment() {
        setPresenter(new NewUserGiftPresenter(this));
    }

    /**
     * Shows or refreshes the gold tip above the tab from getMineTabView, fed with the day's read
     * time and remaining gold from GoldInfoFetcher. It returns early while goldTipShowing is set,
     * when either value is zero or negative, or when the shelf's current sub-page reports a login
     * guide. The layout is created once, and only while this fragment is the top of the cover
     * fragment manager; later calls just update progress and show it again.
     */
    private void showGoldRewardTip(int time, int gold) {
        if (goldTipShowing) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + time + "--金币数是：" + gold);
        }
        if (time <= 0 || gold <= 0) {
            return;
        }
        if (MainTabConfig.isCurrentTabTypeZero()) {//当前页面是书架
            // 判断是否处于登录引导
            BaseFragment currentFragment = currentTabFragment();
            if (currentFragment != null && currentFragment instanceof BaseBKShelfContainerFragment) {
                BaseFragment subFragment = ((BaseBKShelfContainerFragment) currentFragment).getCurrentFragment();
                LoginGuideCallback callback;
                if (subFragment != null && subFragment instanceof LoginGuideCallback) {
                    callback = (LoginGuideCallback) subFragment;
                    if (callback.isLoginGuideShowing()) {//如果处于登录引导界面不展示气泡
                        if (PluginRely.isDebuggable()) {
                            LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                        }
                        return;
                    }
                }
            }
        }
        TabItemView goldTabView = getMineTabView();
        if (goldTipLayout == null) {
            if (goldTabView != null && getView() != null) {
                if (getView() != null && getCoverFragmentManager() != null) {
                    if (getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                        showGoldTip(goldTabView);
                        updateGoldTipProgress(time, gold);
                        showGoldTipLayout(goldTabView);
                    }
                }
            }
        } else {
            updateGoldTipProgress(time, gold);
            showGoldTipLayout(goldTabView);
        }
    }

    /**
     * A null fromTab leaves arguments untouched. Otherwise its keys are copied over the existing
     * arguments, so a key present in both takes the fromTab value; a fragment without arguments
     * receives fromTab itself.
     */
    private void mergeFragmentArguments(Bundle fromTab, BaseFragment fragment) {
        if (fromTab == null) {
            return;
        }
        Bundle fragmentArgs = fragment.getArguments();
        if (fragmentArgs != null) {
            fragmentArgs.putAll(fromTab);
            fragment.setArguments(fragmentArgs);
        } else
            fragment.setArguments(fromTab);
    }

    /**
     * Hides with GONE and clears communityTipShowing, which lets showCommunityTip run again; the
     * layout stays in the root view for reuse.
     */
    private void hideCommunityTip() {
        if (communityTipLayout != null) {
            communityTipLayout.setVisibility(View.GONE);
            communityTipShowing = false;
        }
    }

    /**
     * Called from onResume for the current child and acts only while the select guide has not been
     * shown. More than 1000 ms after onCreateView, a shelf container runs handleSelectGuide and a
     * library fragment posts app message 186; within that first second, a shelf with no network
     * just marks the guide shown. E.g. created at t and resumed at t + 400 ms counts as start-up.
     */
    private void notifyTabReturned(TabInfo info) {
        if (!PluginRely.hasShowedSelect()) {
            long curTime = System.currentTimeMillis();
            if (curTime - createTimeMillis > 1000) {
                if (info.fragment instanceof BaseBKShelfContainerFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + info.fragment);
                    handleSelectGuide("监听从其他界面回来时");
                } else if (info.fragment instanceof BookLibraryFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + info.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }
            } else {
                if (info.fragment instanceof BKShelfContainerFragment) {
                    if (NetUtil.isNetInvalid()) {
                        SelectGuideUtil.markGuideShown();
                    }
                }
            }
        }
    }

    /**
     * Needs the community-tip config flag and this fragment on top of the cover stack. Before
     * setCommunityTipReady(true) the request is only remembered; once ready, the tip shows when
     * there is at least one unread community message with a positive timestamp.
     */
    private void showCommunityTipIfNeeded() {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip
                && getCoverFragmentManager().getTopFragment() == this) {
            if (communityTipReady) {
                pendingCommunityTip = false;
                int showCommunityTipCount = PushManager.getInstance().getUnreadCount("community");
                long commuintyTipTime = PushManager.getInstance().getLatestMessageTime("community");
                if (showCommunityTipCount > 0 && commuintyTipTime > 0) {
                    showCommunityTip(commuintyTipTime, showCommunityTipCount);
                }
            } else {
                pendingCommunityTip = true;
            }
        }
    }

    /**
     * Creates the gold tip and sets only its Y; showGoldTipLayout adds it to the root view. The
     * offset is 37 dp plus 5 dp above the anchor tab, each converted by Util.dipToPixel2, moved
     * down by the status-bar height when the page is not immersive.
     */
    private void showGoldTip(View goldTabView) {
        goldTipLayout = new ShelfGoldTipLayout(getActivity());
        goldTipLayout.setOnTipClickListener(v -> onGoldTipClicked(v));
        int topMargin = -Util.dipToPixel2(37) - Util.dipToPixel2(5);
        if (!getIsImmersive()) {//非沉浸式增加状态栏高度
            topMargin += Util.getStatusBarHeight();
        }
        goldTipLayout.setY(goldTabView.getY() + topMargin);
    }

    /**
     * Decides whether setPosition reapplies the tab icons; setPosition passes the previous tab as
     * svrPosition and the new one as serverPosition. With both config flags on, a move from 1 to 5
     * or from 5 to 1 only sets isTabSwitchPending and returns false. Every other case returns
     * true, and setPosition then applies dark icons when isTabSwitchPending is set and normal ones
     * otherwise.
     */
    private boolean isDarkThemeToggle(int svrPosition, int serverPosition) {
        if (MainTabConfig.isDarkThemeSwitchEnabled && MainTabConfig.isTabRedDotVisible) {
            // 在 1 与 5 之间切换时不立即切换 tab 图标，只做标记
            if (svrPosition == 1 && serverPosition == 5) {
                MainTabConfig.isTabSwitchPending = true;
                return false;
            }
            if (svrPosition == 5 && serverPosition == 1) {
                MainTabConfig.isTabSwitchPending = true;
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the tip is a direct child of the root view and VISIBLE; INVISIBLE counts as
     * not visible here, unlike isGoldTipVisible.
     */
    private boolean isCommunityTipVisible() {
        int index = -1;
        if (communityTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(communityTipLayout);
        }
        if (index > -1 && communityTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Attached to the root view and not GONE; INVISIBLE still counts, so a tip that onPause made
     * INVISIBLE is still hidden by the 3-second timer in showGoldTipLayout.
     */
    private boolean isGoldTipVisible() {
        int index = -1;
        if (goldTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(goldTipLayout);
        }
        if (index > -1 && goldTipLayout.getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * Picks the tab shown at creation through a chain of steps, each later one able to replace the
     * result: a fresh start uses NaviManager's default position, a restore uses TAB_FOCUS_KEY; no
     * network forces 0, otherwise the ZYStateRecover state maps back to a tab; then come the
     * select-guide check, NaviManager's default again, the navPosition extra, the welfare AB
     * checks and the drama undertake index. reasonMsg records the deciding step and is reported
     * with the result.
     */
    private int /* position */ resolveInitialPosition(Bundle savedInstanceState) {
        int position;
        String reasonMsg = "";

        if (savedInstanceState == null) {
            // With -1 as the current tab, setPosition's same-tab early return cannot trigger and
            // saveCurrentTabState and setTabSelected do nothing for the old tab.
            MainTabConfig.currentTabType = -1;
            if (SPHelper.getInstance().getBoolean("enterBookStore", false)) {
                reasonMsg = "from SP - ENTER_BOOKSTORE ";
            }
            if (NaviManager.INSTANCE.getDefaultPosition() != 1) {  //启动时是否承接
                position = NaviManager.INSTANCE.getDefaultPosition();
                LOG.D("initPosition", "getDefaultPosition 启动承接 -- position = " + NaviManager.INSTANCE.getDefaultPosition());
            } else {
                position = 1;
            }
        } else {
            // The value saved by onSaveInstanceState; -1 when the key is missing.
            position = savedInstanceState.getInt(TAB_FOCUS_KEY, -1);
        }

        // 0:书架 1:书城 2:福利页 4:我的
        if (Device.getNetType() == -1) { // 手机没有网络
            position = 0;
        } else {
            // Reads back the state written by setRecoverState or syncZYStateWithTab: 1 gives the
            // shelf unless exactly one book is stored, 2 depends on the state before reading, 4
            // and 5 depend on the launch interval, 6 gives 2 and 7 gives 1; any other state keeps
            // the earlier position.
            switch (ZYStateRecover.getCurrentState()) {
                case 1: {
                    if (DBAdapter.getInstance().queryALLBook().size() != 1) {
                        position = 0;
                        reasonMsg = "from ZYStateRecover.STATE_SHELF";
                    } else {
                        position = 1;
                        reasonMsg = "from ZYStateRecover.STATE_SHELF bookNum == 1";
                    }
                    break;
                }
                case 2: {
                    if (ZYStateRecover.getOpenReadPreState() == 1) {
                        //阅读页之前状态为书架时 应该返回到书架。
                        position = 0;
                        reasonMsg = "from ZYStateRecover.STATE_READ -- STATE_SHELF ";
                    } else {
                        position = 1;
                        reasonMsg = "from ZYStateRecover.STATE_READ -- else ";
                    }
                    break;
                }
                case 4:
                case 5: {
                    long lastTime = SPHelperTemp.getInstance().getLong("sp_home_key", 0);
                    // APP_LAUNCH_INTERVAL is stored in hours (default 1) and turned into ms, so 1
                    // gives 3,600,000. With sp_home_key at 0, or less than that since it, the
                    // shelf (0) is chosen; a setting of 0 hours always picks 1.
                    int intervalTime = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1) * 60 * 60 * 1000;

                    if (intervalTime != 0 && (lastTime == 0 || (System.currentTimeMillis() - lastTime) < intervalTime)) {
                        position = 0;
                        reasonMsg = "from ZYStateRecover.STATE_MINE";
                    } else {
                        position = 1;
                        reasonMsg = "from ZYStateRecover.STATE_MINE -- KEY_LAUNCH_INTERVAL";
                    }
                    // The timestamp is cleared after use, so the next start in state 4 or 5 sees
                    // lastTime 0 and, with a non-zero interval, picks the shelf.
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0);
                    break;
                }
                case 6: {
                    position = 2;
                    reasonMsg = "from ZYStateRecover.STATE_WELFARE";
                    break;
                }
                case 7: {
                    position = 1;
                    reasonMsg = "from ZYStateRecover.STATE_READ_DIALOGUE";
                    break;
                }
            }
        }

        // After these two checks the position is 0 only when the select guide has not been shown
        // and there is no network; in every other case it is 1.
        if (!PluginRely.hasShowedSelect()) {
            if (Device.getNetType() == -1) { // 手机没有网络
                position = 0;
            } else {
                position = 1;
                reasonMsg = "from !PluginRely.hasShowedSelect()";
            }
        }
        if (PluginRely.hasShowedSelect()) {
            position = 1;
            reasonMsg = "from PluginRely.hasShowedSelect()";
        }

        // NaviManager's default replaces the position whenever the two differ, so from here the
        // result equals getDefaultPosition unless a later step overrides it.
        if (NaviManager.INSTANCE.getDefaultPosition() != position) {  //底部bar是否承接
            LOG.D("initPosition", " --- 底部bar getDefaultPosition -- position = " + NaviManager.INSTANCE.getDefaultPosition());
            position = NaviManager.INSTANCE.getDefaultPosition();
            reasonMsg = "from 底部bar承接 getDefaultPosition != positon";
        }

        // A navPosition extra of 0 or more on the launching intent takes over; the -1 default
        // means absent.
        if (getActivity() != null && getActivity().getIntent() != null) {
            int tempPosition = getActivity().getIntent().getIntExtra("navPosition", -1);
            LOG.W("initPosition", "网赚投放 定位 position = " + tempPosition);
            if (tempPosition > -1) {
                position = tempPosition;
                reasonMsg = "from 底部bar 网赚投放 定位";
            }
        }
        // Either welfare AB condition forces tab 2 and clears the first-install-and-start-up flag.
        if (WelfareABUtil.isNetEarning()) {
            WelfareABUtil.INSTANCE.setSFirstInstallAndStartUp(false);
            position = 2;
            LOG.W("WelfareABUtil", "NetEarning=true ");
            reasonMsg = "from WelfareABUtil.isNetEarning()";
        } else {
            if (WelfareABUtil.INSTANCE.jump()) {
                WelfareABUtil.INSTANCE.setSFirstInstallAndStartUp(false);
                position = 2;
                LOG.W("WelfareABUtil", "initPosition: position = " + position);
                reasonMsg = "from WelfareABUtil.INSTANCE.jump()";
            }
        }

        // 投放短剧承接tab逻辑
        if (ToufangDramaHelper.INSTANCE.isTFUnderTake()) {
            // When the drama undertake applies, its bottom-bar index wins and is flagged as used;
            // otherwise the position chosen so far is handed to ToufangDramaHelper.
            position = ToufangDramaHelper.INSTANCE.getMTFBottomBarIndex();
            LOG.D("initPosition", "投放短剧数据返回了，处理承接position = " + position);
            ToufangDramaHelper.INSTANCE.setIsUnderTakePosition(true);
            reasonMsg = "from ToufangDramaHelper.INSTANCE.isTFUnderTake()";
        } else {
            ToufangDramaHelper.INSTANCE.setAlreadyInitPosition(position);
        }

        // The final position and the step that decided it are sent as a tech trace before
        // returning.
        new CustomCommonTechTrace("task_toufang_check", "KEY_CHECK_POSITION", "initPosition", reasonMsg, position, 0).report(false);
        LOG.W("initPosition", "position = " + position);
        return position;
    }

    /**
     * Matches only INVISIBLE, the state onPause sets; a tip removed with GONE by hideGoldTip is
     * not brought back by onResume.
     */
    private boolean isGoldTipHidden() {
        int index = -1;
        if (goldTipLayout != null && getView() != null && getView().getRootView() != null) {
            ViewGroup vp = (ViewGroup) getView().getRootView();
            index = vp.indexOfChild(goldTipLayout);
        }
        if (index > -1 && goldTipLayout.getVisibility() == View.INVISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Tapping the gold tip opens tab 2 and hides the tip; the tap is also passed to the click
     * tracker.
     */
    @SensorsDataInstrumented
    private void onGoldTipClicked(View v) {
        switchTab(2);//跳转到福利页
        hideGoldTip();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * One second later, on the current child's handler, builds every tab slot still empty so a
     * later switch finds it filled and only reuses it. Fragments whose hasWebView returns true are
     * skipped and left for obtainTabFragment to build on demand. Each fragment goes only through
     * attach, create, view creation and activity-created; its view is not added to tabLayout,
     * which setPosition does on first show. After the loop the bottom-bar data is requested.
     */
    private void initOtherTabsDelayed(Bundle savedInstanceState) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabs.length; i++) {
                    long start = SystemClock.elapsedRealtime();
                    if (tabs[i] != null && tabs[i].fragment != null) {
                        continue;
                    }
                    BaseFragment fragment = MainTabConfig.getFragmentAt(i);
                    if (fragment.hasWebView()) {
                        continue;
                    }
                    TabInfo info = new TabInfo();
                    fragment.setCoverFragmentManager(getCoverFragmentManager());
                    // The fragment is not added through a FragmentManager: parent, host and view
                    // fields are written by name through Util.setField, with a host callback whose
                    // onGetHost returns null. obtainTabFragment and replaceFragment repeat this
                    // sequence, so keep the three in step.
                    Util.setField(fragment, "mParentFragment", MainTabFragment.this);
                    FragmentHostCallback host = new FragmentHostCallback(getContext(), getHandler(), 0) {
                        @Override
                        public Object onGetHost() {
                            return null;
                        }
                    };
                    Util.setField(fragment, "mHost", host);
                    Util.setField(fragment.getChildFragmentManager(), "mHost", host);
                    Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

                    long onCreate = SystemClock.elapsedRealtime();
                    fragment.onAttach(getActivity());
                    fragment.onCreate(savedInstanceState);
                    // tabLayout is passed as container; a returned view without a parent is
                    // wrapped by FragmentViewWrapper before being stored as mView.
                    View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
                    if (view.getParent() == null) {
                        view = FragmentViewWrapper.wrap(view);
                    }
                    Util.setField(fragment, "mView", view);
                    long onCreateView = SystemClock.elapsedRealtime();
                    fragment.onViewCreated(view, savedInstanceState);
                    fragment.onActivityCreated(savedInstanceState);
                    fragment.setParentCallbak(MainTabFragment.this);
                    info.fragment = fragment;
                    tabs[i] = info;
                    long finish = SystemClock.elapsedRealtime();
                    // Prints phase timings only when building a tab took over 200 ms: time to
                    // onCreate, time spent creating the view, and the total.
                    if (finish - start > 200) {
                        System.out.println("PerfLOG initOtherTab:" + fragment + " -> [" + (onCreate - start) + "," + (onCreateView - onCreate) + "," + (finish - start) + "]");
                    }
                }
                NaviManager.INSTANCE.requestNaviBottomBarData();
            }
        }, 1000);
    }

    /**
     * Only for tab 2 with a non-empty param_welfare_jump_key in the tab arguments: sends a local
     * dj.action.welfare.refresh broadcast carrying that key.
     */
    private void handleWelfareRefresh(int position, Bundle bundle) {
        if (position != 2) {
            return;
        }

        boolean isWelfareRefreshTrigger = bundle != null && !TextUtils.isEmpty(bundle.getString("param_welfare_jump_key", ""));
        if (bundle == null) {
            WelfareWidgetUtil.log("isFromWelfareWidget arguments == null");
        }

        WelfareWidgetUtil.log("isFromWelfareWidget = " + isWelfareRefreshTrigger);
        if (isWelfareRefreshTrigger) {
            WelfareWidgetUtil.log("福利页已经创建，本次为刷新福利页");
            Intent broadcast = new Intent();
            broadcast.setAction("dj.action.welfare.refresh");
            String welfareJumpKey = bundle.getString("param_welfare_jump_key");
            if (!TextUtils.isEmpty(welfareJumpKey)) {
                broadcast.putExtra("param_welfare_jump_key", welfareJumpKey);
            }
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(broadcast);
        }
    }

    /**
     * Creates one TabItemView per configured bottom tab in config order and tags it with its
     * index, so the click listener, setTabSelected and the tabs array all use the same number.
     * Content descriptions come from a fixed five-entry array indexed by position, so the config
     * is expected to hold at most five tabs. Every tab starts unselected; setPosition selects one.
     */
    private void buildBottomTabs(NightAnimateMainTabFrameLayout tabLayout) {
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getBottomTabs();
        int count = tabs.size();
        String[] tabTypes;
        tabTypes = new String[]{"bookshelf_button", "bookstore_button", "discovery_button",  "welfare_button", "mine_button"};

        for (int i = 0; i < count; i++) {
            MainTabConfig.BookStoreBottomTab tab = tabs.get(i);
            TabItemView view = new TabItemView(getActivity(), tab.type);
            view.setIconsWithAnimation(tab.tabIconNormal,
                    tab.tabIconSelected, tab.rawResNormal, tab.rawResSelected);
            view.setText(tab.tabName);
            Util.setContentDesc(view, tabTypes[i]);
            view.setTag(i);
            view.setOnClickListener(tabClickListener);
            tabLayout.addTabView(view);
            setTabSelected(i, false);
            addThemeView(view);
            if (tab.tabName.equals(getResources().getString(R.string.tab_welfare))) {
                welfareTab = view;
            }
        }
    }

    /**
     * Callback of checkRecommendGuide. It stores showNum + 1 before launching the recommendation
     * activity, so from the 0 read by checkRecommendGuide the counter becomes 1 and later checks
     * stop early; nothing is stored when the guide config is off or the activity is gone.
     */
    private void showRecommendGuide(int showNum, boolean isShow) {
        if (!isShow) {
            LOG.I("book_user_recommend_guide", "回流用户：不符合条件：");
            return;
        }

        if (!RecommendTipsHelper.Companion.isConfigNewUserGuideConfig()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SPHelperTemp.getInstance().setInt("sp_key_recommend_guide_target_user_guide", ++showNum);
        Intent intentRecommend = new Intent(activity, NovelRecommendActivity.class);
        intentRecommend.putExtra("is_from_user_guide", true);
        intentRecommend.putExtra("from_source", 0);
        activity.startActivity(intentRecommend);
    }

    /**
     * Prepares the current child to be covered by another tab. It is paused and stopped only while
     * this fragment is showing, so a child that was not resumed gets no extra callbacks. Its state
     * goes into the slot's Bundle, reused and cleared each time, and its view is set GONE rather
     * than removed, which lets setPosition simply make it VISIBLE later.
     */
    private void saveCurrentTabState() {
        int currentTabType = MainTabConfig.currentTabType;
        if (currentTabType == -1) {
            return;
        }
        TabInfo info = tabs[currentTabType];
        if (info == null) {
            return;
        }
        BaseFragment fragment = info.fragment;
        if (isShowing()) {
            fragment.onPause();
            fragment.onStop();
        }
        Bundle bundle = info.savedState;
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle.clear();
        }

        fragment.onSaveInstanceState(bundle);
        info.savedState = bundle;
        if (fragment.getView() != null) {
            fragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Same as obtainTabFragment with isFromWelfareButton false.
     */
    private BaseFragment getOrCreateTab(int type, Bundle savedInstanceState, Bundle fromTab) {
        return obtainTabFragment(type, savedInstanceState, fromTab, false);
    }

    /**
     * Returns the tab's fragment, building it on first use. A built one is reused: fromTab is
     * merged into its arguments and, for tab 2, a token refresh broadcast may go out. A new one
     * comes from MainTabConfig.makeFragment, with setPosition's scrollTo passed as
     * isFromWelfareButton, and is taken through attach, create, view creation and
     * activity-created; starting and resuming are left to setPosition.
     */
    private BaseFragment obtainTabFragment(int type, Bundle savedInstanceState, Bundle fromTab, boolean isFromWelfareButton) {
        BaseFragment fragment;
        if (type != -1 && tabs[type] != null) {
            fragment = tabs[type].fragment;
            mergeFragmentArguments(fromTab, fragment);
            sendWelfareTokenRefresh(type, fromTab);
        } else {
            TabInfo info = new TabInfo();
            fragment = MainTabConfig.makeFragment(type, isFromWelfareButton);
            fragment.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(fragment, "mParentFragment", this);
            FragmentHostCallback host = new FragmentHostCallback(getActivity(), getHandler(), 0) {

                @Override
                public Object onGetHost() {
                    return null;
                }
            };
            Util.setField(fragment, "mHost", host);
            Util.setField(fragment.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

            if (fromTab != null) {
                // 只保留 http/https 的 url 参数
                if (fragment instanceof WebFragment && fromTab.containsKey("url")) {
                    String urlTarget = fromTab.getString("url");
                    if (TextUtils.isEmpty(urlTarget) || !(urlTarget.startsWith("http://") || urlTarget.startsWith("https://"))) {
                        fromTab.remove("url");
                    }
                }
            }
            mergeFragmentArguments(fromTab, fragment);
            fragment.onAttach(getActivity());
            fragment.onCreate(savedInstanceState);

            LOG.time("Maintab onCreateView");
            View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
            if (view.getParent() == null) {
                view = FragmentViewWrapper.wrap(view);
            }
            Util.setField(fragment, "mView", view);
            fragment.onViewCreated(view, savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
            fragment.setParentCallbak(this);
            info.fragment = fragment;
            tabs[type] = info;
        }
        // Runs on both paths, so a jump key sends the refresh broadcast even when the welfare
        // fragment was just built.
        handleWelfareRefresh(type, fromTab);
        return fragment;
    }

    /**
     * Maps a tab index to the ZYStateRecover state that resolveInitialPosition reads back on the
     * next start: 0 gives 1, 1 gives 5, 2 gives 6 and anything else gives 4. E.g. leaving on tab 2
     * stores 6, which maps back to tab 2.
     */
    public void setRecoverState(int position) {
        int zyState;
        if (position == 0) {
            zyState = 1;
        } else if (position == 1) {
            zyState = 5;
        } else if (position == 2) {
            zyState = 6;
        } else {
            zyState = 4;
        }
        ZYStateRecover.setCurrentState(zyState);
    }

    /**
     * Clears the welfare tip while tab 2 is current, else sets the text from getWelfareTips.
     * Removing pending 920042 messages from the current child's handler ends a running countdown
     * tick.
     */
    private void updateWelfareTabText() {
        if (welfareTab != null) {
            if (MainTabConfig.isCurrentTabTypeTwo()) {
                welfareTab.setTipText("");
            } else {
                welfareTab.setTipText(MainTabConfig.getWelfareTips(welfareBubble, !mPresenter.getShowGift()));
            }
        }
        getHandler().removeMessages(920042);
    }

    /**
     * With no network the guide is marked as shown; otherwise app message 185 is posted.
     */
    private void handleSelectGuide(String msg) {
        if (NetUtil.isNetInvalid()) {
            SelectGuideUtil.markGuideShown();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }

    /**
     * Fetcher callback: stores the bubble and applies it; refreshWelfareTip also clears
     * isBubbleUpdating, which ends the fetch started by refreshWelfareBubble.
     */
    private void setWelfareBubble(WelfareTabBubbleBean value) {
        welfareBubble = value;
        refreshWelfareTip();
    }

    /**
     * Does nothing before a gold tip has been created.
     */
    private void hideGoldTip() {
        if (goldTipLayout != null) {
            setGoldTipVisibility(View.GONE);
            goldTipShowing = false;
        }
    }

    /**
     * Reports a web view only while tab 1 is current.
     */
    @Override
    public boolean hasWebView() {
        return MainTabConfig.currentTabType == 1;
    }

    private void onShelfFlagChanged(boolean show) {
    }

    /**
     * Null when no tab is current (-1), when the index falls outside the array, or when that slot
     * is still empty.
     */
    private TabInfo currentTab() {
        int tabType = MainTabConfig.currentTabType;
        if (tabType >= 0 && tabType < tabs.length) {
            return tabs[tabType];
        }
        return null;
    }

    /**
     * Null unless the bar holds exactly five tabs; then the tab at
     * MainTabConfig.welfareTabDefaultIndex.
     */
    private TabItemView getBottomTabByConfig() {
        if (tabLayout.getTabCount() != 5) {
            return null;
        }

        return (TabItemView) tabLayout.getTabView(MainTabConfig.welfareTabDefaultIndex);
    }

    /**
     * Unlike setRecoverState, only tabs 0, 1, 2 and 4 change the state; any other value leaves it
     * as it was. Called from onResume so the stored state follows the visible tab.
     */
    private void syncZYStateWithTab(int type) {
        if (type == 0) {
            ZYStateRecover.setCurrentState(1);
        } else if (type == 1) {
            ZYStateRecover.setCurrentState(5);
        } else if (type == 2) {
            ZYStateRecover.setCurrentState(6);
        } else if (type == 4) {
            ZYStateRecover.setCurrentState(4);
        }
    }

    /**
     * The current child sees the back press first; the base handles it only if the child does not
     * consume it.
     */
    @Override
    public boolean onBackPress() {
        TabInfo info = currentTab();
        if (info != null && info.fragment != null && info.fragment.onBackPress()) {
            return true;
        }
        return super.onBackPress();
    }

    /**
     * The container is expected to be a NightAnimateMainTabFrameLayout: it becomes tabLayout and
     * is returned as this fragment's view instead of an inflated one. Tabs are built before the
     * first setPosition, which needs the tab views to select, and the delayed build of the other
     * tabs is scheduled afterwards, when the initial tab already occupies its slot.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        if (container instanceof NightAnimateMainTabFrameLayout)
            tabLayout = (NightAnimateMainTabFrameLayout) container;
        tabLayout.setClipChildren(false);
        //每次进入创建的时候更新一次
        createTimeMillis = System.currentTimeMillis();
        Context context = getContext();
        if (context != null) {
            BarConfigManager.INSTANCE.initializeConfig(context);
        }

        buildBottomTabs(tabLayout);

        int position = resolveInitialPosition(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");
        switchTabWithScroll(position, null, null, true, false);
        initOtherTabsDelayed(savedInstanceState);
        addThemeView(tabLayout);
        // Cold-open book initialisation runs on a background executor only while
        // ColdReadHelper.coldOpenPending is set; message 920054 runs the same step again.
        BackgroundTaskExecutor.execute(() -> {
            if (ColdReadHelper.coldOpenPending) {
                ColdReadHelper.initColdOpenBook();
            }
        });
        return tabLayout;
    }

    /**
     * Children are not managed by a FragmentManager, so each built one is destroyed here; the idle
     * handler added in onViewCreated is removed from the calling thread's queue, and a failure
     * there is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null)
                continue;
            if (tabs[i].fragment != null)
                tabs[i].fragment.onDestroy();
        }
        try {
            if (idleHandler != null) {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Forwards the result to the current child by invoking BaseFragment's onFragmentResult through
     * reflection, looked up with Util.getMethod, and then lets the base handle it too. Access and
     * invocation failures are printed, not rethrown.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            method.invoke(currentTab().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    /**
     * The menu event goes to the current child when it has a fragment; otherwise the base handles
     * it.
     */
    @Override
    public boolean onMenuOpened() {
        if (currentTab().fragment != null) {
            return currentTab().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    /**
     * Every built child is told, not only the current one, before the base handles the change.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null)
                continue;
            if (tabs[i].fragment != null) {
                tabs[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * isResumed keeps the child from being paused twice. The community tip is hidden with GONE and
     * the gold tip with INVISIBLE, so onResume can bring back only the gold tip.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isResumed) {
            TabInfo info = currentTab();
            if (info != null && info.fragment != null) {
                info.fragment.onPause();
            }
        }
        isResumed = false;
        if (isCommunityTipVisible()) {
            hideCommunityTip();
        }

        if (isGoldTipVisible()) {
            setGoldTipVisibility(View.INVISIBLE);//设置INVISIBLE不会触发 onLayout ,GONE 会触发onLayout
        }
    }

    /**
     * Forwarding and the refreshes below (red dot, bubble, state sync, exposure report, gold-tip
     * restore) run only on the first resume after a pause; the countdown check and the
     * notification dialog attempt run on every call.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isResumed) {
            TabInfo info = currentTab();
            if (info != null && info.fragment != null) {
                info.fragment.onResume();
                notifyTabReturned(info);
            }

            LOG.D("welfare_tip", "onResume");
            updateTabRedDot();
            refreshWelfareBubble();

            syncZYStateWithTab(MainTabConfig.currentTabType);
            reportTabItemEvent("get_Item", "tab曝光");

            if (isGoldTipHidden()) {
                setGoldTipVisibility(View.VISIBLE);
            }
        }
        isResumed = true;

        checkWelfareCountdown();

        LOG.D(Utils.ZJJ_TAG, "onResume isVideoTabIcon:" + isVideoTabIcon + ", MainTabConfig.sPosition:"+ MainTabConfig.currentTabType);
        // The toast appears only when the user confirms, with wording that depends on login state.
        NotificationApplyManager.INSTANCE.tryShowDialog(0, getActivity(), new PluginRely.IPluginOnNotificationApplyDialogListener() {
            @Override
            public void onConfirmResult(boolean ret) {
                if (ret) {
                    if (PluginRely.isLoginSuccess()) {
                        APP.showToast("通知开启成功,300金币已到账!可前往福利页进行领取");
                    } else {
                        APP.showToast("通知开启成功,300金币已到账!登录后可领取");
                    }
                }
            }
        });
    }

    /**
     * Stores the current tab under TAB_FOCUS_KEY and each non-empty per-tab Bundle under its index
     * as a string key, e.g. tab 2's state under "2".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_FOCUS_KEY, MainTabConfig.currentTabType);
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null && tabs[i].savedState != null && !tabs[i].savedState.isEmpty()) {
                outState.putBundle(String.valueOf(i), tabs[i].savedState);
            }
        }
    }

    /**
     * Only the current child is started; the others stay as saveCurrentTabState or
     * initOtherTabsDelayed left them.
     */
    @Override
    public void onStart() {
        super.onStart();
        TabInfo info = currentTab();
        if (info != null && info.fragment != null) {
            info.fragment.onStart();
        }
    }

    /**
     * Only the current child is stopped, mirroring onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        TabInfo info = currentTab();
        if (info != null && info.fragment != null) {
            info.fragment.onStop();
        }
    }

    /**
     * Registers the idle handler that onDestroy removes. The retention config is requested now for
     * a user with a name, otherwise deferred to accountChangeCallback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startGuideNine();
        Looper.myQueue().addIdleHandler(idleHandler);
        checkRecommendGuide();
        if (ABTestUtil.isChapterEndRecommendConfig()){
            EndChapterConfigManager.INSTANCE.requestConfig();
        } else {
            LOG.I("EndChapterRecommendedManager","没有配置章尾推书");
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        } else {
            RetentionConfigManager.INSTANCE.requestConfig();//如果用户是登录的，直接拉取留存配置
        }

    }

    /**
     * The broadcast actions that handlerReceive matches.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_exitread_request_gold_info",
                "dj.action.showthirtytask.dialog",
                "action_cold_config_finish",
                "dj.action.mall.effect.to.show",
                "dj.action.action_hot_launch_show_reward_video"
        );
    }


    /**
     * Dispatches on the broadcast action; an intent without an action is ignored. The dialog and
     * tip branches act only while the presenter's view is attached and this fragment is resumed.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // The fetcher is created once and reused; its callback passes the day's total read time
        // and remaining gold to showGoldRewardTip, and a failed request shows nothing.
        if ("action_exitread_request_gold_info".equals(intent.getAction())) {
            int gold = intent.getIntExtra("param_usr_gold_count", 0);
            int duration = intent.getIntExtra("param_usr_read_duration", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "阅读时长累计超过5分钟，触发关书：本次开书时金币数是--> " + gold + "---阅读时长：" + duration + "---当前页面是否resume：" + isResumed);
            }
            if (mPresenter.isViewAttached() && isResumed) {
                if (goldTipShowing) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
                    }
                    return;
                }
                if (goldRewardHelper == null) {
                    goldRewardHelper = new GoldInfoFetcher(new GoldInfoFetcher.GoldCallback() {
                        @Override
                        public void onResult(boolean success, int surplusDayGold, int dayReadTimeTotal) {
                            if (success) {
                                showGoldRewardTip(dayReadTimeTotal, surplusDayGold);
                            } else {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("gold_recon", "请求金币数失败了，不显示");
                                }
                            }
                        }
                    });
                }
                goldRewardHelper.requestGoldInfo(duration, gold);
            }
        } else if ("dj.action.showthirtytask.dialog".equals(intent.getAction())) {
            // Each refusal (current tab 2, a global dialog showing, the activity finishing, or not
            // resumed) completes the thirty-task guide step and tracks the reason; a payload that
            // is not ThirtyTaskData only tracks a parse failure. isNewStyle chooses between the
            // two dialog classes.
            if (mPresenter.isViewAttached() && isResumed) {
                if (MainTabConfig.isCurrentTabTypeTwo()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                    }
                    RecommendManager.INSTANCE.onCompleteThirtyTaskGuide();
                    SensorsDataHelper.trackThirtyDayPopup("展示失败", "", "当前在福利tab");
                    return;
                }

                if (GlobalFieldRely.isShowingGlobalDialog) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("UserThirtyTask_dialog", "有全局弹窗正在展示，不显示");
                    }
                    RecommendManager.INSTANCE.onCompleteThirtyTaskGuide();
                    SensorsDataHelper.trackThirtyDayPopup("展示失败", "", "有全局弹窗正在展示");
                    return;
                }
                Parcelable dataParcelable = intent.getParcelableExtra("param_parcelable_data");

                if (dataParcelable instanceof ThirtyTaskData) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        ThirtyTaskData data = (ThirtyTaskData) dataParcelable;
                        if (data.isNewStyle()) {
                            //新样式
                            ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
                            dialog.bindData(data);
                            dialog.show();
                        } else {//老样式
                            ImproveActiveUsrDialog usrDialog = new ImproveActiveUsrDialog(activity);
                            usrDialog.setInfoBean(data);
                            usrDialog.show();
                        }
                    } else {
                        RecommendManager.INSTANCE.onCompleteThirtyTaskGuide();
                        SensorsDataHelper.trackThirtyDayPopup("展示失败", "", "当前activity finish");
                    }
                } else {
                    SensorsDataHelper.trackThirtyDayPopup("展示失败", "", "数据解析失败");
                }
            } else {

                RecommendManager.INSTANCE.onCompleteThirtyTaskGuide();
                SensorsDataHelper.trackThirtyDayPopup("展示失败", "", "不在主界面");
            }

        } else if ("dj.action.shownewusrgift.dialog".equals(intent.getAction())) {
            // Acts only on tab 0 or 1; the gift dialog is shown one second later on the
            // application handler, and only when the payload is NewUsrGiftData.
            LOG.D("new_user_gift", "收到广播,ACTION_SHOW_NEW_USR_GIFT_DIALOG： isResume：" + isResumed + "--mPresenter.isViewAttached():" + mPresenter.isViewAttached());

            if (mPresenter.isViewAttached() && isResumed) {
                if (!MainTabConfig.isCurrentTabTypeZero() && !MainTabConfig.isCurrentTabTypeOne()) {//书架或者书城
                    LOG.D("new_user_gift", "当前不在书城或者书架,不弹窗");
                    return;
                }

                final Parcelable tempParcelable = intent.getParcelableExtra("param_parcelable_data");
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tempParcelable instanceof NewUsrGiftData) {
                            LOG.D("new_user_gift", "获取到弹窗数据：" + ((NewUsrGiftData) tempParcelable).toString());
                            mPresenter.showGiftDialog((NewUsrGiftData) tempParcelable);
                        } else {
                            LOG.D("new_user_gift", "Parcelable数据转换格式异常,不弹窗");
                        }
                    }
                }, 1000);
            }
        } else if (TextUtils.equals(intent.getAction(), "action_cold_config_finish")) {
            //冷启配置完成，继续拉取气泡内容
            LOG.D("WelfareTabBubbleFetcher", "receive ACTION_COLD_CONFIG_FINISH");
            // setShowGift(true) opens the gate checked by refreshWelfareBubble, so the bubble
            // fetch skipped before the cold config finished runs now.
            mPresenter.setShowGift(true);
            refreshWelfareBubble();
        } else if (TextUtils.equals(intent.getAction(), "dj.action.mall.effect.to.show")) {
            LOG.D("eye_catch_log", "MainTabFragment receive ACTION_MALL_EFFECT_TO_SHOW");
            MallRedDotStats.eyeCatchPending = false;
        } else if (TextUtils.equals(intent.getAction(), "dj.action.action_hot_launch_show_reward_video")) {
            //收到热启动弹广告广播
            LOG.D("ad_ActiveIncentiveVideo", "receive ACTION_HOT_LAUNCH_SHOW_REWARD_VIDEO");
            ActiveIncentiveVideoManager.getInstance().tryShowActiveIncentiveVideo(getActivity());
        }
    }

    /**
     * Formats remaining ms as HH:MM:SS, rounding up by adding one to the truncated seconds. E.g.
     * 3,725,400 ms gives 3726 s: 3726 % 60 = 06 s, 62 % 60 = 02 min and 1 h, shown as 01:02:06.
     * Hours are not wrapped, so 100 h prints as 100.
     */
    private void updateCountdownText(long countdownTime) {
        final long seconds = countdownTime / 1000 + 1;

        final long second = seconds % 60;
        final String secondStr = ":" + (second < 10 ? "0" + second : String.valueOf(second));
        final long minuter = (seconds / 60) % 60;
        final String minuterStr = ":" + (minuter < 10 ? "0" + minuter : String.valueOf(minuter));
        final long hour = seconds / 3600;
        final String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        final String countDown = hourStr + minuterStr + secondStr;
        if (welfareTab != null) welfareTab.setTipText(countDown);
    }

    /**
     * No-op unless scrollTo is set; otherwise message 8900000 goes to the current child's handler
     * through the getHandler override.
     */
    private void scrollToWelfare(boolean scrollTo) {
        if (!scrollTo || getHandler() == null) return;
        LOG.E("jump_welfare", "sendMsg : scrollTo ： " + scrollTo);
        getHandler().sendEmptyMessage(8900000);
    }

    /**
     * 福利Tab倒计时检查
     */
    private void checkWelfareCountdown() {
        // A saved end time of 0 or more is used only for the user it was saved for, read from
        // BOX_COUNTDOWN_USER; for any other user it is reset to -1. With no countdown, or after
        // the reset, the tab shows the regular welfare tip.
        final String userName = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
        final long endTime = MainTabConfig.getBoxCountdownEndTime();
        if (endTime >= 0) {
            if (userName.equals(Account.getInstance().getUserName())) {
                setCountdownEnd(userName, endTime);
            } else {
                MainTabConfig.saveBoxCountdownEndTime(-1);
                updateWelfareTabText();
            }
        } else {
            updateWelfareTabText();
        }
    }

    /**
     * Unlike applyVideoTabIcon, applies the chosen set unconditionally: no resume or flag check
     * and no return when the set is unchanged. Dark mode uses each tab's dark icons, falling back
     * to the normal ones where the dark resource id is 0.
     */
    private void applyVideoTheme(boolean isShowVideo) {
        isVideoTabIcon = isShowVideo;
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getBottomTabs();
        LOG.I(Utils.ZJJ_TAG, "setVideoChangeForTF ");

        for (int i = 0; i < tabs.size(); i++) {
            TabItemView view = null;
            if (tabLayout.getTabView(i) instanceof TabItemView) {
                view = (TabItemView) tabLayout.getTabView(i);
            }
            if (view != null) {
                MainTabConfig.BookStoreBottomTab tab = MainTabConfig.getBottomTabs().get(i);
                if (isShowVideo) {
                    Drawable normalDrawable = tab.tabIconNormalDark != 0 ? ContextCompat.getDrawable(getActivity(), tab.tabIconNormalDark) : ContextCompat.getDrawable(getActivity(), tab.tabIconNormal);
                    Drawable selectDrawable = tab.tabIconSelectedDark != 0 ? ContextCompat.getDrawable(getActivity(), tab.tabIconSelectedDark) : ContextCompat.getDrawable(getActivity(), tab.tabIconSelected);
                    view.setIcons(normalDrawable, selectDrawable);
                    view.setNormalColor(getResources().getColor(R.color.color_8CFFFFFF));
                    view.setSelectedColor(0xD9FFFFFF);
                } else {
                    view.setNormalColor(getResources().getColor(R.color.bottom_tab_color));
                    view.setSelectedColor(getResources().getColor(R.color.theme_color_tab_select));
                    view.setIcons(ContextCompat.getDrawable(getActivity(), tab.tabIconNormal),
                            ContextCompat.getDrawable(getActivity(), tab.tabIconSelected));
                }
            }
        }
        tabLayout.applyThemeDrawable(!isShowVideo);
    }

    /**
     * Acts only when the slot for LEGACY_TAB_TYPE_ONE, mapped through toNewTabIndex, is built and
     * holds a BookLibraryFragment; refreshLibraryFragment and updateLibraryFragment use the same
     * lookup.
     */
    public void reloadLibraryFragment() {
        if (tabs != null && tabs.length > 2) {
            int idx = MainTabConfig.toNewTabIndex(MainTabConfig.LEGACY_TAB_TYPE_ONE);
            if (tabs[idx] != null) {
                TabInfo info = tabs[idx];
                if (info != null && info.fragment instanceof BookLibraryFragment) {
                    ((BookLibraryFragment) info.fragment).onHistoryRefresh();
                }
            }
        }
    }

    /**
     * Null when no tab is current or its slot is empty.
     */
    public BaseFragment currentTabFragment() {
        TabInfo info = currentTab();
        if (info != null)
            return info.fragment;
        return null;
    }

    /**
     * 获取当前底部tab文字
     */
    public String getCurrentTabName() {
        // Empty string when the layout or the current tab view is missing.
        if (tabLayout == null) {
            return "";
        }

        TabItemView currentTab = (TabItemView) tabLayout.getTabView(MainTabConfig.currentTabType);
        if (currentTab == null) {
            return "";
        }
        return currentTab.getText();
    }

    /**
     * Setting it true replays a request that arrived early; setting it false only blocks later
     * requests.
     */
    public void setCommunityTipReady(boolean val) {
        communityTipReady = val;
        if (communityTipReady) {
            if (pendingCommunityTip) {
                showCommunityTipIfNeeded();
            }
        }
    }

    /**
     * Plain switch with no saved state or arguments: via switchTabWithArgs and setTabSwitchQuiet
     * it reaches setPosition with isCreatingActivity, scrollTo and showAutomatic all false.
     */
    public void switchTab(int newType) {
        switchTabWithArgs(newType, null, null);
    }

    /**
     * Returns the current child's handler, so messages posted through getHandler in this class
     * (countdown ticks, scroll requests, the delayed tab build) reach the tab being shown; the
     * base handler is used only when no tab is current.
     */
    @Override
    public Handler getHandler() {
        TabInfo ti = currentTab();
        if (ti != null)
            return ti.fragment.getHandler();
        return super.getHandler();
    }

    public void switchTabWithArgs(int newType, Bundle savedInstanceState, Bundle fromTab) {
        setTabSwitchQuiet(newType, savedInstanceState, fromTab, false);
    }

    public void switchTabWithScroll(int type, Bundle savedInstanceState, Bundle fromTab, boolean isCreatingActivity, boolean scrollTo) {
        setPosition(type, savedInstanceState, fromTab, isCreatingActivity, scrollTo, false);
    }

    /**
     * The single entry for a tab change. The same tab with no fromTab only forwards the scroll
     * request. Otherwise it records the recover state, adapts the status bar, hides the old child,
     * obtains the new one and attaches its view, moves the selection and then runs per-tab side
     * effects. The host activity is expected to be an ActivityBookShelf.
     */
    public void setPosition(int type, Bundle savedInstanceState, Bundle fromTab, boolean isCreatingActivity, boolean scrollTo, boolean showAutomatic) {
        LOG.E("jump_welfare", "setPosition : " + type + ", scrollTo : " + scrollTo);
        int lastType = MainTabConfig.currentTabType;

        if (type == lastType && fromTab == null) {
            LOG.E("jump_welfare", "setPosition : 已在Welfare，不跳转");
            scrollToWelfare(scrollTo);
            return;
        }

        setRecoverState(type);
        ActivityBookShelf act = (ActivityBookShelf) getActivity();
        act.updateStatusBarHeight(type);

        //保存当前Tab状态
        saveCurrentTabState();

        BaseFragment fragment = obtainTabFragment(type, savedInstanceState, fromTab, scrollTo);

        // A view from an earlier visit is still in tabLayout, hidden GONE by saveCurrentTabState,
        // and only needs showing; a first-time view is inserted at index 0, before the existing
        // children, with full-size params when it has none.
        View view = fragment.getView();
        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabLayout.addView(view, 0);
        }
        LOG.time("Maintab addView");
        // The old selection is cleared using currentTabType before it is overwritten; swapping
        // these lines would leave the previous tab highlighted.
        setTabSelected(MainTabConfig.currentTabType, false);
        setTabSelected(type, true);
        MainTabConfig.currentTabType = type;

        // Both branches try the incentive video only when the new tab is 0.
        if (isCreatingActivity) {
            if (type == 0 && type != 1) {
                ActiveIncentiveVideoManager.getInstance().tryShowActiveIncentiveVideo(getActivity());
            }
        } else {
            if (type == 0) {
                ActiveIncentiveVideoManager.getInstance().tryShowActiveIncentiveVideo(getActivity());
            }
        }

        // See isDarkThemeToggle; when it returns true the icons follow isTabSwitchPending.
        if (isDarkThemeToggle(lastType, type)) {
            LOG.D("roche", "isChangeBottomBar  setVideoTabDrawable() MainTabConfig.isDarkTheme = " + MainTabConfig.isTabSwitchPending);
            applyVideoTabIcon(MainTabConfig.isTabSwitchPending);
        }

        SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", type);

        // Read before the per-tab work below; showAutomatic may force it true for a background
        // launch.
        boolean showIt = isShowing();

        // Tabs 0, 2 and 4, and tab 1 while the red dot is off, return to the normal icons: setting
        // isBoxCountdownActive lets applyVideoTabIcon apply even when not resumed, and clearing
        // isTabSwitchPending drops a pending dark switch.
        if (type == 2 || type == 0 ||
                type == 4 ||
                type == 1 && !MainTabConfig.isTabRedDotVisible) {
            MainTabConfig.isBoxCountdownActive = true;
            MainTabConfig.isTabSwitchPending = false;
            applyVideoTabIcon(false);
        }

        // 切换到福利页面
        if (type == 2) {
            // The red-dot show time and count are recorded only when the manager allows a dot and
            // the mall tip flag is set.
            WelfareTabRedDotShowCountManager redDotManager = WelfareTabRedDotShowCountManager.INSTANCE;
            if (redDotManager.isCanShowRedDot() && MainTabConfig.isMallTipShown) {
                redDotManager.setShowRedDotTime(System.currentTimeMillis());
                redDotManager.incrementShowCount();
            }

            // Entering tab 2 pushes gold tasks, pulls gold config, records the visit and hides the
            // gold tip; switching to any other tab refreshes the welfare bubble instead.
            GoldHelper.getInstance().pushTask(null);
            GoldHelper.getInstance().pullCfgAndSave();
            WelfareTabVisitTracker.getInstance().onWelfareTabShown();
            hideGoldTip();
            boolean welfareBtnShow = WelfareABUtil.goTab();
            if (welfareBtnShow) {
                SensorsDataHelper.trackEvent2("task_success_to_welfare", new JSONObject());
            }
        } else {
            refreshWelfareBubble();
        }
        LOG.E("reyun_welfare_", "setPosition : lastPosition : " + lastType);

        // With showAutomatic set and this fragment not showing, the new child is still started and
        // resumed, unless the previous tab was 2.
        if (lastType != 2 && showAutomatic && !showIt) {//投放调起
            if (PluginRely.isDebuggable())
                LOG.E("reyun_welfare_", "setPosition : 投放调起，默认跳转为书城，需要再次调用福利页生命周期函数");
            showIt = true;
        }

        // No FragmentManager drives the child, so it is started and resumed here; the scroll
        // request is sent only on this path.
        if (showIt) {
            if (PluginRely.isDebuggable())
                LOG.E("reyun_welfare_", "setPosition : onstart");
            LOG.time("fragment.onStart");
            fragment.onStart();
            LOG.time("fragment.onStart2");
            fragment.onResume();
            LOG.time("fragment.onResume");
            LOG.E("jump_welfare", "setPosition : 跳转Welfare");
            scrollToWelfare(scrollTo);
        }

        if (type == 4) {// 聚焦我的的时候上传一次任务
            MineRely.uploadTasks();
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThirdAuthorHelper.refreshAuthor();
                }
            }, 100);
        }
        // The screen pop ad is tried only on later switches to tab 0 or 1, not while the activity
        // is being created.
        if (!isCreatingActivity && (type == 0 || type == 1)) {
            showScreenPopAd();
        }
    }

    /**
     * If fragment is not the current child, every slot holding it is cleared so that tab is
     * rebuilt on next use. Otherwise newFragment takes the current slot and is built like
     * obtainTabFragment with no saved state; it is not started or resumed here. Its view replaces
     * the old one at index 0 when it has no parent; a view that already has a parent is only made
     * visible and the old view stays.
     */
    @Override
    public void replaceFragment(BaseFragment fragment, BaseFragment newFragment) {
        if (currentTab() == null || currentTab().fragment != fragment) {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == null)
                    continue;
                if (tabs[i].fragment == fragment)
                    tabs[i] = null;
            }
            return;
        }
        currentTab().fragment = newFragment;
        newFragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(newFragment, "mParentFragment", this);
        // Falls back to the application handler when the current child yields none.
        Handler handler = getHandler();
        if (handler == null) {
            handler = IreaderApplication.getInstance().getHandler();
        }
        FragmentHostCallback host = new FragmentHostCallback(getActivity(), handler, 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(newFragment, "mHost", host);
        Util.setField(newFragment.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(newFragment.getChildFragmentManager());
        newFragment.onAttach(getActivity());
        newFragment.onCreate(null);

        View view = newFragment.onCreateView(newFragment.getLayoutInflater(), tabLayout, null);
        if (view.getParent() == null) {
            view = FragmentViewWrapper.wrap(view);
        }
        Util.setField(newFragment, "mView", view);
        newFragment.onViewCreated(view, null);
        newFragment.onActivityCreated(null);
        newFragment.setParentCallbak(this);
        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabLayout.removeView(fragment.getView());
            tabLayout.addView(view, 0);
        }
    }

    /**
     * A null user changes nothing. An end time at or before the server or phone time just
     * refreshes the tab text; a later one starts the 920042 tick on the current child's handler.
     */
    public void setCountdownEnd(String user, long time) {
        if (user == null) {
            return;
        }

        countdownEndTime = time;
        if (countdownEndTime <= PluginRely.getServerTimeOrPhoneTime()) {
            updateWelfareTabText();
        } else {
            getHandler().sendEmptyMessage(920042);
        }
    }

    /**
     * Throttled by PushManager: it returns when less than getIntervalMillis has passed since the
     * last show, or when the message time is not newer than the last popup. E.g. with a 10-minute
     * interval and a show 4 minutes ago, nothing happens. A tip already visible only gets its
     * count and position updated.
     */
    private void showCommunityTip(final long time, final int count) {
        if (communityTipShowing) {
            return;
        }
        final View communityTabView = getMineTabView();
        if (communityTabView == null) {
            return;
        }

        if (getView() == null) {
            return;
        }

        long lastShowTime = PushManager.getInstance().getLastShowTime("community");
        long lastPopupTime = PushManager.getInstance().getLastPopupTime("community");

        long interval = PushManager.getInstance().getIntervalMillis();
        if (System.currentTimeMillis() - lastShowTime < interval || time <= lastPopupTime) {
            return;
        }
        if (isCommunityTipVisible() && communityTipLayout != null) { // 正在展示
            updateCommunityTip(count, communityTabView);
            PushManager.getInstance().recordPopupShown(time, "community");
            return;
        }
        // Marked before posting so repeated calls return at the top until hideCommunityTip clears
        // it. The posted body re-checks the view, the config flag and the top fragment, since any
        // of them may change before it runs.
        communityTipShowing = true;
        communityTabView.post(new Runnable() {

            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                if (!ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip)
                    return;
                if (getCoverFragmentManager() == null)
                    return;
                if (!(getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
                    return;
                }

                // A layout from an earlier show is reused with the new count instead of being
                // rebuilt.
                if (communityTipLayout != null) {
                    updateCommunityTip(count, communityTabView);
                    showCommunityTipLayout(time, communityTabView);
                    return;
                }


                communityTipLayout = new LinearLayout(getActivity());
                communityTipLayout.setBackgroundResource(R.drawable.community_msg_tip);
                communityTipLayout.setGravity(Gravity.CENTER);

                ImageView iconImaageView = new ImageView(getActivity());
                Bitmap bp = VolleyLoader.getInstance().get(getActivity(), R.drawable.community_msg_icon);
                iconImaageView.setImageBitmap(bp);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel2(14),
                        (int) Util.dipToPixel4(14.4f));
                iconImaageView.setLayoutParams(params);

                TextView textView = new TextView(getActivity());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                textView.setIncludeFontPadding(false);
                // Counts above 99 are shown as 99+.
                textView.setText(count > 99 ? "99+" : String.valueOf(count));
                textView.setPadding(Util.dipToPixel2(3), 0, 0, 0);
                communityTipLayout.addView(iconImaageView);
                communityTipLayout.addView(textView);
                communityTipLayout.setPadding(Util.dipToPixel2(15), Util.dipToPixel2(7)
                        , Util.dipToPixel2(15), Util.dipToPixel2(15));
                communityTipLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        PushManager.getInstance().setUnreadCount(0);
                        if (getCoverFragmentManager() != null) {
                            getCoverFragmentManager().startFragment(new MessageFragment());
                        }
                        reportInteractionClick();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // The 46 dp tip is centred over the tab: e.g. a 120 px tab and a 54 px tip give
                // (120 − 54) / 2 = 33 px from the tab's x. It sits 34 dp (46 − 12) above the tab's
                // y, lowered by the status-bar height when the page is not immersive.
                final int dipLayoutHeight = Util.dipToPixel2(46);
                final int dipWidthPx = calcCommunityTipWidth(count);
                communityTipLayout.setLayoutParams(new ViewGroup.LayoutParams(dipWidthPx,
                        dipLayoutHeight));

                int leftMargin = (communityTabView.getMeasuredWidth() - dipWidthPx) / 2;
                int topMargin = -dipLayoutHeight + Util.dipToPixel2(12);
                if (!getIsImmersive()) {//非沉浸式增加状态栏高度
                    topMargin += Util.getStatusBarHeight();
                }
                communityTipLayout.setX(communityTabView.getX() + leftMargin);
                communityTipLayout.setY(communityTabView.getY() + topMargin);

                showCommunityTipLayout(time, communityTabView);
            }
        });
    }

    /**
     * Wider pill for more digits: e.g. a count of 7 gives 54 dp, 42 gives 64 dp and 150 gives 72
     * dp, each converted by Util.dipToPixel2.
     */
    private int calcCommunityTipWidth(int count) {
        if (count < 10) {
            return Util.dipToPixel2(54);
        }
        if (count > 10 && count < 100) {
            return Util.dipToPixel2(64);
        }
        return Util.dipToPixel2(72);
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * A negative index, such as -1 before the first tab is chosen, and a missing tab view are
     * ignored.
     */
    private void setTabSelected(int type, boolean selected) {
        if (type < 0) {
            return;
        }
        TabItemView tab = (TabItemView) tabLayout.getTabView(type);
        if (tab == null) {
            return;
        }

        tab.setSelected(selected);
    }

    /**
     * scrollToWelfare is not forwarded; switchTabWithScroll receives false for both
     * isCreatingActivity and scrollTo.
     */
    public void setTabSwitchQuiet(int newType, Bundle savedInstanceState, Bundle fromTab, boolean scrollToWelfare) {
        switchTabWithScroll(newType, savedInstanceState, fromTab, false, false);
    }

    public void updateTabIndex(int index) {
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    /**
     * Only 910041 is marked as consumed; every other code, handled or not, also reaches the base
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 11001:
                applyVideoTabIcon(true);
                break;
            case 11002:
                applyVideoTabIcon(false);
                break;
            case 11005:
                applyVideoTheme(true);
                break;
            case 102002:
                hideGoldTip();
                break;
            case 210005:
            case 910031:
                updateTabRedDot();
                break;
            // Switches to tab 1 first, so getHandler then returns the new child's handler, and
            // re-posts the same what and arg1 there for that child to handle.
            case 910041: {
                switchTab(1);
                Message message = getHandler().obtainMessage();
                message.what = 910041;
                message.arg1 = msg.arg1;
                getHandler().sendMessage(message);
                result = true;
                break;
            }
            // Starts a countdown from the user and endTime in the message data, unless the mall
            // tip is shown.
            case 920041:
                if (!MainTabConfig.isMallTipShown && msg.getData() != null) {
                    onShelfFlagChanged(true);
                    setCountdownEnd(msg.getData().getString("user"), msg.getData().getLong("endTime", 0));
                }
                break;
            // Ticks until countdownEndTime has passed. It then refreshes the tab text once and
            // resets the end time to 0. No ticks run while isMallTipShown is set.
            case 920042:
                if (!MainTabConfig.isMallTipShown) {
                    if (countdownEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                        // 对齐到下一秒再刷新
                        long delay = 1001 - PluginRely.getServerTimeOrPhoneTime() % 1000;
                        mHelper.getHandler().sendEmptyMessageDelayed(920042, delay);
                        break;
                    }
                    updateWelfareTabText();
                    countdownEndTime = 0;
                }
                break;
            case 920054:
                BackgroundTaskExecutor.execute(() -> {
                    if (ColdReadHelper.coldOpenPending) {
                        ColdReadHelper.initColdOpenBook();
                    }
                });
                break;
            default:
                break;
        }
        if (result)
            return result;
        return super.handleMessage(msg);
    }

    /**
     * Every built child receives the result, not only the current one, before the base handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null && tabs[i].fragment != null) {
                tabs[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The tab index is sent as the clicked resource id with a switch action.
     */
    private void reportTabClick(int tabType) {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "tab_bar");
        map.put("cli_res_type", "fn_tab");
        map.put("cli_res_id", String.valueOf(tabType));
        map.put("act_type", "switch");
        BEvent.clickEvent(map, true, null);
    }

    private void reportInteractionClick() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "news";
        data.cli_res_name = "互动消息";
        Util.clickEvent(data);
    }

    public void refreshLibraryFragment() {
        if (tabs != null && tabs.length > 2) {
            int idx = MainTabConfig.toNewTabIndex(MainTabConfig.LEGACY_TAB_TYPE_ONE);
            if (tabs[idx] != null) {
                TabInfo info = tabs[idx];
                if (info != null && info.fragment instanceof BookLibraryFragment) {
                    ((BookLibraryFragment) info.fragment).scrollCurrentPageToTop();
                }
            }
        }
    }

    public void updateLibraryFragment() {
        if (tabs != null && tabs.length > 2) {
            int idx = MainTabConfig.toNewTabIndex(MainTabConfig.LEGACY_TAB_TYPE_ONE);
            if (tabs[idx] != null) {
                TabInfo info = tabs[idx];
                if (info != null && info.fragment instanceof BookLibraryFragment) {
                    ((BookLibraryFragment) info.fragment).switchToShortPlayChannel();
                }
            }
        }
    }

    /**
     * The mine tab's dot shows for a community red point or an enabled mine activity, but not
     * while tab 4 is current, where the push red-point count is also reset to 0.
     */
    public void updateTabRedDot() {
        TabItemView mineTab = getMineTabView();
        if (mineTab == null) {
            return;
        }
        boolean isShowRedDotOnMineTab = PushManager.getInstance().isCommunityRedPoint() || MineActivityManager.isRedPointEnabled();
        if (MainTabConfig.isCurrentTabTypeFour()) {
            isShowRedDotOnMineTab = false;
            PushManager.getInstance().setRedPointCount(0);
        }
        mineTab.setShowDot(isShowRedDotOnMineTab);
    }

    /**
     * While tab 2 is current the target text is empty and the visit is recorded; elsewhere it
     * comes from the bubble. Text and background change only when the target differs from what is
     * shown, using the red background while isMallTipShown is set; unchanged text just re-applies
     * that red background. The content report fires only on a change.
     */
    public void refreshWelfareTip() {
        TabItemView welfareTabView = getWelfareTabView();
        isBubbleUpdating = false;//标识气泡更新完成
        if (welfareTabView != null) {
            String originalTipText = welfareTabView.getTipText();
            String tipsTextToSet = "";
            if (MainTabConfig.isCurrentTabTypeTwo()) {
                MainTabConfig.recordWelfareEnter();
            } else {
                tipsTextToSet = MainTabConfig.getWelfareTips(welfareBubble, !mPresenter.getShowGift());
            }
            if (!TextUtils.equals(originalTipText, tipsTextToSet)) {
                if (MainTabConfig.isMallTipShown) {
                    LOG.D("OnlineCoverView", "updateWelfareTabPointView MainTabConfig.isShowMallRedDot !TextUtils.equals(originalTipText, tipsTextToSet)");
                    welfareTabView.setTipDrawable(APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_red_tips));
                    welfareTabView.setTipText(tipsTextToSet);
                } else {
                    welfareTabView.setTipDrawable(APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_tips));
                    welfareTabView.setTipText(tipsTextToSet);
                }
                reportWelfareContent("get_welfare_content");
            } else {
                if (MainTabConfig.isMallTipShown) {
                    LOG.D("OnlineCoverView", "updateWelfareTabPointView MainTabConfig.isShowMallRedDot originalTipText = " + originalTipText + " -- tipsTextToSet = " + tipsTextToSet);
                    welfareTabView.setTipDrawable(APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_red_tips));
                    welfareTabView.invalidate();
                }
                LOG.D("WelfareTabBubbleFetcher", "气泡文案重复， 忽略");
            }

        }
    }

    /**
     * Null unless exactly five tabs exist; the index comes from toNewTabIndex(2).
     */
    private TabItemView getWelfareTabView() {
        if (tabLayout.getTabCount() == 5) {
            int idx = MainTabConfig.toNewTabIndex(2);
            return (TabItemView) tabLayout.getTabView(idx);
        }
        return null;
    }

    /**
     * Null unless exactly five tabs exist; the index comes from toNewTabIndex(4). Both floating
     * tips are anchored on this tab.
     */
    private TabItemView getMineTabView() {
        if (tabLayout.getTabCount() == 5) {
            int idx = MainTabConfig.toNewTabIndex(4);
            return (TabItemView) tabLayout.getTabView(idx);
        }
        return null;
    }

    /**
     * 上报当前底部tab的曝光
     */
    private void reportTabExpose() {
        // Sends one exposure block for the current tab: its configured name, empty when out of
        // range or on error, and its index as the position.
        EventMapData map = new EventMapData();
        String tabName = "";
        map.page_type = "tab_bar";
        map.cli_res_type = "expose";
        map.blocks = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        if (MainTabConfig.getBottomTabs() != null && MainTabConfig.currentTabType < MainTabConfig.getBottomTabs().size()) {
            if (MainTabConfig.getBottomTabs().get(MainTabConfig.currentTabType) != null)
                try {
                    tabName = MainTabConfig.getBottomTabs().get(MainTabConfig.currentTabType).tabName;
                } catch (Exception e) {
                    tabName = "";
                }
        }
        block.name = tabName;
        block.type = "float";
        block.pos = "" + MainTabConfig.currentTabType;
        map.blocks.add(block);
        Util.showEvent(map);
    }

    /**
     * Does nothing before a gold tip exists.
     */
    private void setGoldTipVisibility(int visibility) {
        View goldTip = goldTipLayout;
        if (goldTip != null) {
            goldTip.setVisibility(visibility);
        }
    }

    /**
     * Adds the tip to the root view on first use, reports exposure, records show and popup times
     * with PushManager, which feed the throttle in showCommunityTip, and hides the tip 5 seconds
     * later if it is still visible.
     */
    private void showCommunityTipLayout(final long time, View communityTabView) {
        if (getView() == null) return;
        ViewGroup vp = (ViewGroup) getView().getRootView();
        if (vp != null) {
            communityTipLayout.setVisibility(View.VISIBLE);
            if (vp.indexOfChild(communityTipLayout) <= -1) {
                vp.addView(communityTipLayout);
            }
            reportTabExpose();
            PushManager.getInstance().recordShowTime(System.currentTimeMillis(), "community");
            PushManager.getInstance().recordPopupShown(time, "community");

            communityTabView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isCommunityTipVisible()) {
                        hideCommunityTip();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Adds the tip to the root view on first use and hides it 3 seconds later if it still counts
     * as visible.
     */
    private void showGoldTipLayout(View goldTabView) {
        if (getView() == null) return;
        ViewGroup vp = (ViewGroup) getView().getRootView();
        if (vp != null) {
            setGoldTipVisibility(View.VISIBLE);
            goldTipLayout.show();
            if (vp.indexOfChild(goldTipLayout) <= -1) {
                vp.addView(goldTipLayout);
            }
            goldTabView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isGoldTipVisible()) {
                        hideGoldTip();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Tab 2 also reports the welfare bubble content; tag 3 reports nothing.
     */
    private void reportTabItemClick(int tag) {
        if (tag == 0) {
            reportTabItemEvent("click_Item", "书架tab点击");
        } else if (tag == 1) {
            reportTabItemEvent("click_Item", "书城tab点击");
        } else if (tag == 2) {
            reportTabItemEvent("click_Item", "福利tab点击");
            reportWelfareContent("click_welfare_content");
        } else if (tag == 5) {
            reportTabItemEvent("click_Item", "分类tab点击");
        } else if (tag == 4) {
            reportTabItemEvent("click_Item", "我的tab点击");
        }
    }

    /**
     * When GuideManager allows guide9, shows it 800 ms later anchored on the tab layout, unless by
     * then a dialog is showing or the activity is gone or finishing; errors while showing are
     * printed.
     */
    private void startGuideNine() {
        if (tabLayout == null) {
            return;
        }
        if (GuideManager.shouldShowGuideForMode("guide9", 1002)) {
            if (guideHelper == null)
                guideHelper = new GuidePopupManager();
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DialogStateManager.getInstance().isAnyShowing()) {
                        return;
                    }
                    if (tabLayout == null) {
                        return;
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        guideHelper.showGuide(getActivity().getParent(), tabLayout, "guide9");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 800);
        }
    }

    /**
     * Skipped when the welfare tab is missing or its tip is empty; exceptions, including JSON
     * errors, are swallowed.
     */
    private void reportWelfareContent(String type) {
        try {
            String content = "";
            if (getWelfareTabView() != null && !TextUtils.isEmpty(getWelfareTabView().getTipText())) {
                content = getWelfareTabView().getTipText();
            }
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String position = "福利Tab气泡";
            jsonObject.put("position", position);
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2(type, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Content is the welfare tip text and a comma when there is one, then the mine tab's dot
     * marker; e.g. tip "X" with the dot shown gives "X,有红点".
     */
    private void reportTabItemEvent(String type, String position) {
        try {
            StringBuilder content = new StringBuilder();
            if (getWelfareTabView() != null && !TextUtils.isEmpty(getWelfareTabView().getTipText())) {
                content.append(getWelfareTabView().getTipText());
                content.append(",");
            }
            if (getMineTabView() != null) {
                if (getMineTabView().isDotShown()) {
                    content.append("有红点");
                } else {
                    content.append("无红点");
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", position);
            jsonObject.put("content", content.toString());
            SensorsDataHelper.trackEvent2(type, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * serverPosition true selects the dark icons with white text colours, false the normal set.
     * Nothing happens without an activity or when the bar already shows the requested set. The
     * change applies only while mIsOnResume or isBoxCountdownActive is set, and applying clears
     * isBoxCountdownActive, so that flag allows one application.
     */
    private void applyVideoTabIcon(boolean serverPosition) {
        LOG.D(Utils.ZJJ_TAG, "setVideoTabDrawable isShowVideo:" + serverPosition + ", isVideoTabIcon:" + isVideoTabIcon);
        LOG.E("roche", "setVideoTabDrawable isShowVideo:" + serverPosition + ", isVideoTabIcon:" + isVideoTabIcon);
        if (getActivity() == null) return;
        if (serverPosition == isVideoTabIcon) {
            LOG.E("roche", "isShowVideo == isVideoTabIcon return");
            return;
        }
        if (mIsOnResume  || MainTabConfig.isBoxCountdownActive) {
            isVideoTabIcon = serverPosition;
            List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getBottomTabs();
            LOG.E("roche", "---mIsOnResume---");
            LOG.I(Utils.ZJJ_TAG, "mIsOnResume list.size = " + tabs.size());
            MainTabConfig.isBoxCountdownActive = false;
            for (int i = 0; i < tabs.size(); i++) {
                TabItemView view = null;
                if (tabLayout.getTabView(i) instanceof TabItemView) {
                    view = (TabItemView) tabLayout.getTabView(i);
                }
                if (view != null) {
                    MainTabConfig.BookStoreBottomTab tab = MainTabConfig.getBottomTabs().get(i);
                    if (serverPosition) {
                        Drawable normalDrawable = tab.tabIconNormalDark != 0 ? ContextCompat.getDrawable(getActivity(), tab.tabIconNormalDark) : ContextCompat.getDrawable(getActivity(), tab.tabIconNormal);
                        Drawable selectDrawable = tab.tabIconSelectedDark != 0 ? ContextCompat.getDrawable(getActivity(), tab.tabIconSelectedDark) : ContextCompat.getDrawable(getActivity(), tab.tabIconSelected);
                        view.setIcons(normalDrawable, selectDrawable);
                        view.setNormalColor(getResources().getColor(R.color.color_8CFFFFFF));
                        view.setSelectedColor(0xD9FFFFFF);
                    } else {
                        view.setNormalColor(getResources().getColor(R.color.bottom_tab_color));
                        view.setSelectedColor(getResources().getColor(R.color.theme_color_tab_select));
                        view.setIcons(ContextCompat.getDrawable(getActivity(), tab.tabIconNormal),
                                ContextCompat.getDrawable(getActivity(), tab.tabIconSelected));
                    }
                }
            }
            tabLayout.applyThemeDrawable(!serverPosition);
        }
    }

    /**
     * Skipped until the presenter's show-gift flag is set by the cold-config broadcast, and while
     * a fetch is in flight; isBubbleUpdating is cleared by refreshWelfareTip once the fetcher
     * reports back.
     */
    private void refreshWelfareBubble() {
        // 配置加载未完成时不更新
        if (mPresenter != null && !((NewUserGiftPresenter)mPresenter).getShowGift()) {
            LOG.W("WelfareTabBubbleFetcher", "config 未初始化， 忽略更新气泡文案");
            return;
        }
        if (isBubbleUpdating) {
            LOG.W("WelfareTabBubbleFetcher", "正在更新气泡， 忽略重复调用");
            return;
        }
        isBubbleUpdating = true;
        new WelfareTabBubbleFetcher(value -> setWelfareBubble(value)).fetch();
    }

    /**
     * Expects the layout built in showCommunityTip, with the icon at child 0 and the count
     * TextView at child 1. Width and horizontal centring are recomputed, and the text is replaced
     * only when it differs.
     */
    private void updateCommunityTip(int count, View communityTabView) {
        if (communityTipLayout.getChildCount() > 1 && communityTipLayout.getChildAt(1) instanceof TextView) {
            TextView textView = (TextView) communityTipLayout.getChildAt(1);
            String text = count > 100 ? "99+" : String.valueOf(count);
            int dipWidthPx = calcCommunityTipWidth(count);
            if (communityTipLayout.getLayoutParams() != null) {
                communityTipLayout.getLayoutParams().width = dipWidthPx;
            }

            int leftMargin = (communityTabView.getMeasuredWidth() - dipWidthPx) / 2;
            communityTipLayout.setX(communityTabView.getX() + leftMargin);
            if (textView.getText() != null && !text.equals(textView.getText().toString())) {
                textView.setText(text);
            }
        }
    }

    /**
     * 强制刷新书架广告
     */
    private void forceInvalidateShelfAd() {
        // Reads currentTabType after switchTab has updated it, so only a switch to tab 0 while
        // this fragment is showing reaches the shelf.
        int type = MainTabConfig.currentTabType;
        if (type == 0) {//书架
            TabInfo info = tabs[type];
            if (info == null) {
                return;
            }
            BaseFragment fragment = info.fragment;
            if (isShowing() && fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                ((BaseBKShelfContainerFragment) fragment).forceInvalidateShelfAd();
            }
        }
    }

    /**
     * 切换到福利页时若带有 token，发送广播刷新福利页
     */
    private void sendWelfareTokenRefresh(int legacy, Bundle bundle) {
        // Called for an already built fragment; only tab 2 with a non-empty
        // param_welfare_page_token sends the local refresh broadcast carrying the token.
        if (legacy == 2) {
            LOG.I("换量", "要跳转的是福利页>>>>>");

            String token = "";
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("param_welfare_page_token", ""))) {
                token = bundle.getString("param_welfare_page_token", "");
            }
            if (!TextUtils.isEmpty(token)) {
                LOG.I("换量", "当前换量的拼接完token 为 ： >>>>>  " + token + " 发送广播，刷新福利页");
                Intent broadcast = new Intent();
                broadcast.setAction("dj.action.welfare.refresh");
                broadcast.putExtra("param_welfare_page_token", token);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Runs on each tab tap; the shelf is told only when some other tab is now current and the
     * shelf slot has been built.
     */
    private void notifyShelfOtherTabClick() {
        if (MainTabConfig.currentTabType == 0) {
            return;
        }
        if (tabs[0] == null) {
            return;
        }
        BaseFragment fragment = tabs[0].fragment;
        if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
            //通知书架页面其他Tab被点击了
            ((BaseBKShelfContainerFragment) fragment).notifyShelfFragmentMainTabOtherClick();
        }
    }

    /**
     * The ad proxy decides, for the SCREEN_POP position, whether the ad is shown.
     */
    private void showScreenPopAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, bundle)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        }
    }

    /**
     * Does nothing before a gold tip exists.
     */
    private void updateGoldTipProgress(int time, int gold) {
        ShelfGoldTipLayout layout = goldTipLayout;
        if (layout != null) {
            layout.updateProgress(time, gold);
        }
    }

    /**
     * Any recorded show stops it, as does a missing new-user guide config; otherwise the user
     * state is fetched and showRecommendGuide decides with the count read here.
     */
    private void checkRecommendGuide() {
        int showNum = SPHelperTemp.getInstance().getInt("sp_key_recommend_guide_target_user_guide", 0);
        LOG.I("book_user_recommend_guide", "回流用户显示：显示次数：" + showNum);

        if (showNum > 0) {
            return;
        }

        if (!RecommendTipsHelper.Companion.isConfigNewUserGuideConfig()) {
            return;
        }

        RecommendManager.INSTANCE.getUserState(isShow -> showRecommendGuide(showNum, isShow));
    }

    /**
     * One per built tab: the child fragment and the Bundle that saveCurrentTabState fills and
     * onSaveInstanceState stores when non-empty.
     */
    static class TabInfo {
        BaseFragment fragment;
        Bundle savedState;
    }
}
