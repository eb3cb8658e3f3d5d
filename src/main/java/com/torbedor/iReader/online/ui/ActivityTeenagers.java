/*
 * Runs a restricted two-tab screen, a web bookstore page and a web "mine" entrance page, shown
 * over the app while a persisted on/off flag is set. Static state (the cached flag, the single
 * live instance and one shared updater Runnable) lets other code switch the mode:
 * updateTeenagersStatus hands a status string to the updater on the UI thread, which stores the
 * flag and then either launches the screen from the current activity or finishes the live one.
 * Launching also lays a white cover view over the bookshelf, and that cover is removed when the
 * screen finishes or is destroyed. Inside the activity, each WebFragment is driven by hand
 * (attached, created, resumed and paused by direct calls) rather than by fragment transactions,
 * and the bottom tabs switch which container is visible.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentHostCallback;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.tracker.FloatClickTracker;
import com.dj.cihuai.stats.ActionStats;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.BackgroundService;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.BottomTabView;
import com.torbedor.iReader.widget.DesktopShortcuts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTeenagers extends ActivityBase {
    public static final String KEY_IS_TEENAGERS = "key_is_teenagers"; //青少年模式开关
    public static final String STATUS_OPEN = "open"; //青少年模式开关 状态
    public static final String STATUS_CLOSE = "close"; //青少年模式开关 状态
    public static final String LOG_TAG = "ActivityTeenagersModel";
    /**
     * Lazily loaded copy of the persisted flag; null means it has not been read yet. The updater
     * writes both this field and preferences, so only the first read touches storage.
     */
    private static Boolean teenagersEnabledCache;
    /**
     * One shared Runnable: each updateTeenagersStatus call overwrites its status before posting
     * it, so if two calls arrive before it runs, both posted runs act on the latest status.
     */
    private static TeenagersModeUpdater updater = new TeenagersModeUpdater();
    /**
     * Set in onCreate and onNewIntent and cleared in onDestroy; a non-null value is what
     * isInstanceAlive treats as "the screen is showing".
     */
    private static ActivityTeenagers instance = null;

    private ViewGroup entranceLayout; // 书城页Fragment容器
    private ViewGroup mineLayout; // 我的页Fragment容器
    private LinearLayout bottomNav; // 底部Tab容器
    private WebFragment currentFragment; // 当前页Fragment
    private WebFragment bookstoreFragment; // 书城页Fragment
    private WebFragment entranceFragment; // 我的页（入口页）Fragment
    /**
     * tabs and tabViews are filled together in initTabs, so index i in one matches index i in the
     * other; selectTab relies on this.
     */
    private List<MainTabConfig.BookStoreBottomTab> tabs = new ArrayList<>();
    private List<BottomTabView> tabViews = new ArrayList<>();

    /**
     * Reads preferences only on the first call, defaulting to false, and serves the cached value
     * afterwards.
     */
    public static boolean isTeenagersEnabled() {
        if (teenagersEnabledCache == null) {
            teenagersEnabledCache = SPHelperTemp.getInstance().getBoolean(KEY_IS_TEENAGERS, false);
        }
        return teenagersEnabledCache;
    }

    /**
     * May be called from any thread; the state change itself happens in the updater on the UI
     * thread.
     */
    public static void updateTeenagersStatus(String status) {
        updater.setStatus(status);
        PluginRely.runOnUiThread(updater);
    }

    /**
     * Starts the screen only when the flag is on and no instance is recorded, so repeated calls
     * while it is showing do nothing.
     */
    public static void launchIfNeeded(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isTeenagersEnabled() && !isInstanceAlive()) {
            startTeenagersMode(activity); // 启动
        }
    }

    private Activity getActivity() {
        return this;
    }

    private static boolean isInstanceAlive() {
        return instance != null;
    }

    public static class TeenagersModeUpdater implements Runnable {
        private String status; // "open" or "close"

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public void run() {
            // Any status other than exactly "open", null included, counts as closed.
            boolean open = TextUtils.equals(status, STATUS_OPEN);
            // 仅当状态变化时才更新
            if (teenagersEnabledCache != open) {
                teenagersEnabledCache = open;
                // Persisting the value lets isTeenagersEnabled reload the same choice after the
                // cache is lost, for example after a process restart.
                SPHelperTemp.getInstance().setBoolean(KEY_IS_TEENAGERS, open);
            }

            // Goes through isTeenagersEnabled, which now returns the value just set.
            if (isTeenagersEnabled()) {
                // 启用：启动模式（如果未启动）
                if (!isInstanceAlive()) {
                    Activity activity = APP.getCurrActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // First sends the current activity to the main page with the legacy first
                        // tab type, then launchIfNeeded starts this screen from that same
                        // activity.
                        PluginRely.jumpToMainPage(APP.getCurrActivity(), MainTabConfig.LEGACY_TAB_TYPE_ONE);
                        launchIfNeeded(activity);
                    }
                }
            } else {
                // 禁用：关闭模式（如果已启动）
                if (isInstanceAlive()) {
                    // The flag is already off here, so the finish called inside takes the path
                    // that destroys both fragments instead of exiting the app.
                    finishInstance();
                }
            }
        }
    }


    /**
     * Removes the bookshelf cover before finishing so the shelf is uncovered once this screen
     * closes.
     */
    private static void finishInstance() {
        if (instance != null) {
            removeCoverView();
            instance.finish();
        }
    }


    private static void startTeenagersMode(Activity activity) {
        if (activity == null) {
            return;
        }
        // The cover goes on before the activity starts, so the bookshelf is already hidden behind
        // a white view during the switch.
        addCoverView(); // 在书架上添加遮罩View
        Intent teenagerIntent = new Intent(activity, ActivityTeenagers.class);
        activity.startActivity(teenagerIntent);
        activity.overridePendingTransition(0, 0); // 无动画
        // After the launch, several side features are turned off: the background service is
        // hidden, click tracking is disabled, desktop shortcuts are removed and action stats are
        // reported.
        BackgroundService.hide(APP.getAppContext());
        FloatClickTracker.setEnabled(false, 0);
        DesktopShortcuts.removeAllShortcuts();
        ActionStats.report();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start and end tracing markers bracket the method body; the same pattern repeats in the
        // other lifecycle overrides below.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onCreate", true);
        super.onCreate(savedInstanceState);
        if (PluginRely.isDebuggable()) {logDebug("onCreate");}

        // Recorded before any view setup so isInstanceAlive reports true from the start of
        // creation, which blocks a second launch.
        instance = this;
        setContentView(R.layout.act_teenagers);
        // 初始化View容器、底部栏
        entranceLayout = findViewById(R.id.online_layout);
        mineLayout = findViewById(R.id.online_layout_mine);
        bottomNav = findViewById(R.id.nav_bottom);

        // 禁用手势
        setGuestureEnable(false);

        // 初始化Tab数据
        initTabs();

        // 初始化页面
        switchToBookstore(); // 默认显示书城页
        // tabViews.get(0) is the store tab because initTabs adds it first, matching the
        // switchToBookstore call above.
        selectTab(tabViews.get(0)); // 默认选中第一个Tab
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onCreate", false);
    }


    /**
     * currentFragment is set by switchToBookstore during onCreate; the visible web page gets each
     * key event first, and default handling runs only when the page returns false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 优先交给当前H5页面处理按键
        return currentFragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * While the flag is on, finishing this screen exits the whole app instead of uncovering the
     * bookshelf; only after the mode is turned off are both fragments torn down by hand and the
     * activity finished normally.
     */
    @Override
    public void finish() {
        if (PluginRely.isDebuggable()) {logDebug("finish");}
        // 青少年模式开启时直接退出应用
        if (isTeenagersEnabled()) {
            APP.onAppExit();
        } else {
            // 销毁页面后关闭
            if (entranceFragment != null) {
                // These fragments are not managed by a FragmentManager here, so their onDestroy
                // has to be called directly.
                entranceFragment.onDestroy();
            }
            if (bookstoreFragment != null) {
                bookstoreFragment.onDestroy();
            }
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PluginRely.isDebuggable()) {logDebug("onDestroy");}
        // Removes the cover and clears the static reference, so a later launchIfNeeded can start
        // the screen again and the destroyed activity is not held.
        if (instance != null) {
            removeCoverView();
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (PluginRely.isDebuggable()) {logDebug("onNewIntent");}
        // Re-records this activity when it is reused through a new intent.
        instance = this;
    }


    private void logDebug(String message) {
        LOG.I(LOG_TAG, message);
    }

    /**
     * Builds exactly two tabs, store (type 1) and mine (type 4); each type is stored as its view's
     * tag and read back by the click listener to choose the page.
     */
    private void initTabs() {
        // 1. 配置Tab列表（书城、我的）
        MainTabConfig.BookStoreBottomTab storeTab = new MainTabConfig.BookStoreBottomTab();
        storeTab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        storeTab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        storeTab.tabName = "书城";
        storeTab.type = 1;
        tabs.add(storeTab);
        MainTabConfig.BookStoreBottomTab mineTab = new MainTabConfig.BookStoreBottomTab();
        mineTab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mineTab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabName = "我的";
        mineTab.type = 4;
        tabs.add(mineTab);
        // 2. 添加到底部栏
        for (int i = 0; i < tabs.size(); i++) {
            MainTabConfig.BookStoreBottomTab tab = tabs.get(i);
            BottomTabView tabView = new BottomTabView(getActivity(), tab.type);
            tabView.setIconRes(tab.tabIconNormal, tab.tabIconSelected);
            tabView.setTabName(tab.tabName);
            tabView.setOnClickListener(tabClickListener);
            tabView.setTag(tab.type); // 记录Tab类型
            // Width 0 with weight 1 gives each tab an equal share of the bar, so with two tabs
            // each takes half.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1f;
            tabView.setLayoutParams(lp);
            tabViews.add(tabView);
            bottomNav.addView(tabView);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
		public void onClick(View v) {
            // A click within 100 ms of the previous one is dropped, though it is still reported to
            // the click tracker.
            if (Util.inQuickClick(100L)) { // 100ms 防抖
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The tag is the boxed type set in initTabs; a type other than 1 or 4 changes nothing.
            int type = (int) v.getTag();
            if (type == 1) {
                // 点击书城：切到书城页
                switchToBookstore();
                selectTab((BottomTabView) v);
            } else if (type == 4) {
                // 点击我的：切换到我的页
                switchToMine();
                selectTab((BottomTabView) v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
    };

    /**
     * Loops over tabs.size() but reads tabViews, which always has the same length; only the given
     * view ends up selected.
     */
    private void selectTab(BottomTabView selectedTab) {
        // 遍历所有Tab，点击的Tab选中，其他的取消选中
        for (int i = 0; i < tabs.size(); i++) {
            BottomTabView tab = tabViews.get(i);
            tab.setSelected(tab == selectedTab);
        }
    }

    /**
     * Creates the bookstore fragment on first use, makes it the key-event target, shows its
     * container and hides the other, then resumes it and pauses the mine page; pauseFragment skips
     * null, so this works before the mine page exists.
     */
    private void switchToBookstore() {
        initBookstoreFragment();
        currentFragment = bookstoreFragment;
        entranceLayout.setVisibility(View.VISIBLE);
        mineLayout.setVisibility(View.GONE);
        resumeFragment(bookstoreFragment);
        pauseFragment(entranceFragment);
    }

    /**
     * Mirror of switchToBookstore for the mine page, which is created only on the first visit to
     * that tab.
     */
    private void switchToMine() {
        initEntranceFragment();
        currentFragment = entranceFragment;
        entranceLayout.setVisibility(View.GONE);
        mineLayout.setVisibility(View.VISIBLE);
        resumeFragment(entranceFragment);
        pauseFragment(bookstoreFragment);
    }

    private void initBookstoreFragment() {
        // Built only once; later switches reuse the same fragment, so its page state is kept.
        if (bookstoreFragment == null) {
            // 构建书城页参数
            Bundle args = new Bundle();
            args.putString("url", URL.URL_TEENAGERS_BOOKSTORE);
            args.putBoolean("isShowLeftBtn", false); // 不显示左上角按钮
            bookstoreFragment = WebFragment.newInstance(args);
            attachFragment(entranceLayout, bookstoreFragment);
        }
    }

    private void initEntranceFragment() {
        if (entranceFragment == null) {
            // The status is read only when this fragment is first built, and later switches reuse
            // that fragment and its URL.
            boolean enabled = isTeenagersEnabled();
            String status = enabled ? STATUS_OPEN : STATUS_CLOSE;
            // 构建URL参数（区分入口页是否开启状态）
            String url = URL.URL_TEENAGERS_ENTRANCE + "status=" + status;
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("isShowLeftBtn", false); // 不显示左上角按钮
            args.putBoolean("isEnablePull", false); // 取消下拉刷新
            entranceFragment = WebFragment.newInstance(args);
            attachFragment(mineLayout, entranceFragment);
        }
    }
    /**
     * Finds the live bookshelf through its weak reference and adds a full-size white view with a
     * fixed id to the parent of the shelf's root view. Does nothing when no shelf is alive or that
     * root has no parent.
     */
    private static void addCoverView() {
        WeakReference<ActivityBase> weakActivity = ActivityBookShelf.getCurrentShelf();
        ActivityBookShelf activity = null;
        if (weakActivity != null && weakActivity.get() instanceof ActivityBookShelf) {
            activity = (ActivityBookShelf) weakActivity.get();
        }
        if (activity != null) {
            ViewGroup rootView = (ViewGroup) activity.getRootView().getParent();
            if (rootView == null) {
                return;
            }

            View coverView = rootView.findViewById(R.id.teenagers_cover_view);
            if (coverView == null) {
                coverView = new View(activity);
                coverView.setId(R.id.teenagers_cover_view);
                coverView.setBackgroundColor(Color.WHITE);  // 白色遮罩
                coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // An existing cover is detached and re-added, which places it last (on top) and
                // avoids adding a view that already has a parent, which Android rejects with an
                // exception.
                Util.removeParent(coverView);
            }

            rootView.addView(coverView);
            coverView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Looks up the same id under the same parent and removes it; it does nothing when the shelf or
     * cover is missing, so both finishInstance and onDestroy can call it.
     */
    private static void removeCoverView() {
        WeakReference<ActivityBase> weakActivity = ActivityBookShelf.getCurrentShelf();
        ActivityBookShelf activity = null;
        if (weakActivity != null && weakActivity.get() instanceof ActivityBookShelf) {
            activity = (ActivityBookShelf) weakActivity.get();
        }
        if (activity != null) {
            ViewGroup rootView = (ViewGroup) activity.getRootView().getParent();
            if (rootView == null) {
                return;
            }
            View coverView = rootView.findViewById(R.id.teenagers_cover_view);
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
                rootView.removeView(coverView);
            }
        }
    }

    /**
     * Calls the fragment's lifecycle methods directly in start-then-resume order, then applies
     * that fragment's soft-input mode to the window so the visible page sets keyboard behaviour.
     */
    private void resumeFragment(WebFragment fragment) {
        if (fragment != null) {
            fragment.onStart();
            fragment.onResume();
            getWindow().setSoftInputMode(fragment.getInputMode());
        }
    }

    /**
     * Reverse order of resumeFragment: pause, then stop; null is ignored.
     */
    private void pauseFragment(WebFragment fragment) {
        if (fragment != null) {
            fragment.onPause();
            fragment.onStop();
        }
    }

    /**
     * Drives a fragment by hand through attach, create, view creation and activity-created. The
     * host callback is written into the fragment and its child manager through Util.setField on
     * "mHost", before onAttach runs. If onCreateView returns null, the method returns early and
     * onActivityCreated is not called.
     */
    private void attachFragment(ViewGroup container, WebFragment fragment) {
        CoverFragmentManager coverFragmentManager = getCoverFragmentManager();
        // Gestures are turned off on the cover fragment manager as well, matching the disabled
        // gestures on this screen.
        coverFragmentManager.setGuestEnable(false);
        fragment.setCoverFragmentManager(coverFragmentManager);
        FragmentHostCallback callback = new FragmentHostCallback<Activity>(this, getHandler(), 0) {
            @Override
            public Activity onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", callback);
        Util.setField(fragment.getChildFragmentManager(), "mHost", callback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        fragment.onAttach(getActivity());
        fragment.onCreate(null);
        View fragmentView = fragment.onCreateView(fragment.getLayoutInflater(), container, null);
        if (fragmentView == null) {
            return;
        }
        // The view is added only if it has no parent yet, since adding a view that already has a
        // parent throws.
        if (fragmentView.getParent() == null) {
            container.addView(fragmentView);
        }
        fragment.onActivityCreated(null);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityTeenagers", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
