/*
 * Runs the app's main bookshelf screen. onCreate builds a night-animating root layout, pushes a
 * MainTabFragment onto the cover-fragment stack, records launch and version state, registers
 * broadcast receivers, and starts ad, widget, permission, push and update work; onDestroy
 * unregisters the same receiver instances. A static weak reference tracks the live shelf, and a
 * newly created shelf finishes any older one. Handler messages from elsewhere in the app drive the
 * gender-selection flow, status and navigation bar changes around the video channel, a
 * recommended-book window and night animation. Back presses go first to the fragment stack, then
 * back to the default tab, then to a double-press exit, while openCurrentBook routes the stored
 * ShelfBook to a reader, cartoon, office or audio opener by its book type.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReader.ui.activity.SelectGuideUtil;
import com.dj.cihuai.R;
import com.dj.cihuai.openbook.OpenBookUtil;
import com.dj.cihuai.manager.AttributionReporter;
import com.dj.cihuai.permission.PermissionUtils;
import com.dj.cihuai.PendingTaskIds;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.BroadcastReceiver.NocketBroadcastReceiver;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.Platform.msg.channel.AlarmChannel;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.AdEntryManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LauncherTimeTrace;
import com.torbedor.iReader.app.OpenBookHelper;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.coldread.ColdReadHelper;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.DefaultTabBackHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfChannelListener;
import com.torbedor.iReader.bookshelf.manager.ShelfConfigHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.Interface.TransparentStatusBarHost;
import com.torbedor.iReader.bookshelf.ui2.BKShelfContainerFragment2;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.core.download.DownloadAttStore;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.ReaderStateManager;
import com.torbedor.iReader.read.ui.manager.ReaderVipManager;
import com.torbedor.iReader.service.NotificationQueueManager;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.sign.SignHelper;
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareABUtil;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.BallLoadingLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;
import com.torbedor.iReader.voice.media.PlaybackNotifier;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.widge.widget.WelfareWidget.WelfareAppWidget;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;
import com.torbedor.widge.widget.WelfareWidget.WidgetBridgeWebViewHelper;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.json.JSONObject;

/**
 * Builds on ActivityBase, whose mControl window controller, mIsOnResume flag, handler and
 * handleMessage chain this class reads or overrides.
 */
public class ActivityBookShelf extends ActivityBase implements TransparentStatusBarHost {
    public static final float DEFAULT_SCALE = 0.25f;

    /**
     * Set to true in onCreate, and nothing in this class sets it back to false, so it records that
     * a shelf was created in this process rather than that one is still alive.
     */
    public static boolean sShelfAlive = false;

    /**
     * Held weakly so the static field does not keep a destroyed activity in memory. onCreate
     * finishes a different instance it still points to, and onDestroy clears it only while it
     * still points at the instance being destroyed.
     */
    private static WeakReference<ActivityBase> sCurrentShelf = null;

    private NightAnimateMainTabFrameLayout mRootLayout;
    private View mStatusBarPlaceholder;
    private MainTabFragment mMainTabFragment;
    /**
     * Guards push-agent setup in onPostResume, so the setup runs once per activity instance even
     * though onPostResume repeats on every resume.
     */
    private boolean mPushInited = false;

    /**
     * Filled by setCurrentBook or by state recovery in onCreate and consumed by openCurrentBook.
     * While it is null, openCurrentBook returns without doing anything.
     */
    private ShelfBook mCurrentBook = null;

    private boolean mSelectSexShowing;
    /**
     * Starts as PluginRely.hasShowedSelect() in onCreate and becomes true when a result for
     * request code 16, the selection screen, comes back.
     */
    private boolean mReturnedFromSelect;
    private BallLoadingLayout mLoadingLayout;
    /**
     * Once true, tryShowSelectSexDialog only removes the loading layout and reports success, so
     * the selection screen is launched at most once per instance. onStop also uses it to drop the
     * loading layout.
     */
    boolean mSelectSexDone;
    /**
     * Set by the "notoufangbuthasjump" broadcast. Message 186 consumes it once: it removes the
     * loading layout, resets the flag and skips the usual handling.
     */
    boolean mIntercept;
    /**
     * Window in milliseconds for the second back press. A press at 10000 followed by one at 11500
     * gives a delta of 1500, which is under 2000, so it exits; a second press at 12500 only shows
     * the toast again.
     */
    private final long mDoubleBackInterval = 2000;
    private long mLastBackPressTime = 0;
    private BroadcastReceiver mTimeChangeReceiver;
    /**
     * Posted 300 ms after message 11001 and cancelled by message 11002. The resume check runs at
     * execution time because the activity may have paused during the delay.
     */
    private final Runnable mGuideVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsOnResume) {
                GuidePopupManager guidePopupManager = new GuidePopupManager();
                guidePopupManager.showGuide(ActivityBookShelf.this, ActivityBookShelf.this.mRootLayout, "guide_video_channel");
            }
        }
    };

    /**
     * Returns true when selection is already done or the selection screen was launched, and false
     * when nothing was shown, in which case the caller removes the loading layout. The screen
     * opens only when no reading page is open, this activity is current, and the top fragment is a
     * MainTabFragment showing the shelf or library tab. When showFrom is true, the intent is
     * marked as automatic and carries selectFlag.
     */
    private boolean tryShowSelectSexDialog(boolean showFrom, int selectFlag) {
        if (PluginRely.hasShowedSelect() || mSelectSexDone) {
            removeLoadingLayout();
            return true;
        }
        if (PluginRely.isReadingPage()) {
            return false;
        }

        // Launches only from the foreground shelf; otherwise the caller falls back to hiding the
        // loading layout.
        if (APP.getCurrActivity() != this) {
            return false;
        }

        BaseFragment fragment = getCoverFragmentManager().getTopFragment();
        if (fragment != null && fragment instanceof MainTabFragment) {
            BaseFragment tabFragment = ((MainTabFragment) fragment).currentTabFragment();
            if ((tabFragment instanceof BKShelfContainerFragment)
                    || (tabFragment instanceof BookLibraryFragment)) {
                mSelectSexShowing = true;
                // Both flags are set before launching, so a repeated message 185 takes the
                // early-return path instead of starting a second selection screen.
                mSelectSexDone = true;
                Intent intent = new Intent(this, SelectBookActivity.class);
                if (showFrom) {
                    intent.putExtra("select_sex_from", "auto_select_sex");
                    intent.putExtra("selectFlag", selectFlag);
                }

                LOG.I("common_reyun", "弹窗选男女界面,是否是自动:" + showFrom);
                // Forwards the launching intent's data URI so the selection screen sees the same
                // deep link.
                intent.setData(getIntent().getData());
                // Request code 16 is the value onActivityResult checks to set mReturnedFromSelect.
                startActivityForResult(intent, 16);
                // Zero animation resources suppress the enter and exit transitions.
                Util.overridePendingTransition(this, 0, 0);

                GuideManager.markSelectGuideShown();

                return true;
            } else if (tabFragment instanceof BKShelfContainerFragment2) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_common_reyun", "不再加载内置书，主动触发一次热云接口");
                }
                SelectGuideUtil.markGuideShown();

                // The proxy can come back null, in which case the command is skipped. The command
                // travels as the "transact_command" string in a Bundle.
                CommonProxy proxy = (CommonProxy) ProxyFactory.createProxy(CommonProxy.class);
                if (proxy != null) {
                    Bundle transactData = new Bundle();
                    transactData.putString("transact_command", "request_reyun_inlaybooks_scene");
                    proxy.transact(transactData, null);
                }
            }
        }
        return false;
    }

    /**
     * Called on every touch dispatch and on the first back press, so the library tab reloads
     * whenever the user interacts with the shelf.
     */
    private void reloadLibrary() {
        if (mMainTabFragment != null) {
            mMainTabFragment.reloadLibraryFragment();
        }
    }

    /**
     * The receivers are created with the instance, so onDestroy unregisters exactly the objects
     * that were registered.
     */
    private BroadcastReceiver mNocketReceiver = new NocketBroadcastReceiver();
    private BroadcastReceiver mPushReceiver = new PushBroadcastReceiver();
    private BroadcastReceiver mHomeKeyReceiver = new HomeKeyEventReceiver();

    private void registerHomeKeyReceiver() {
        try {
            // The system sends this broadcast when system dialogs close, for example after the
            // home key. Registration failures are caught and logged.
            IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(mHomeKeyReceiver, homeFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and ACTION_TIME_CHANGED when the clock is set. Each
     * is mapped to a command string for AdUtil; any other action passes an empty string.
     */
    private void registerTimeReceiver() {
        mTimeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String command = "";
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    command = "COMMAND_KT_OCCUR_BY_SYSTEM";
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    command = "COMMAND_KT_OCCUR_BY_USER";
                }
                AdUtil.onTimeChanged(command);
            }
        };
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mTimeChangeReceiver, timeFilter);
    }

    private void registerNocketReceivers() {
        try {
            IntentFilter nocketFilter = new IntentFilter();
            // The action is the package name joined directly to the suffix with no separator, so
            // senders must build exactly the same string.
            nocketFilter.addAction(APP.getPackageName() + "nocket_notify");
            registerReceiver(mNocketReceiver, nocketFilter);

            IntentFilter pushFilter = new IntentFilter();
            pushFilter.addAction(APP.getPackageName() + "pull_msgcenter_num");
            registerReceiver(mPushReceiver, pushFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports task 9 once per app version, then picks the alarm channel's "Y" or "N" flag from the
     * stored bit flags, the previous version and login state, and finally enables the channel.
     * "iReader_version" must be read here before onCreate overwrites it after initView; otherwise
     * every launch would look like the same version.
     */
    private void handleLaunchChannel() {
        String version = SPHelper.getInstance().getString("iReader_version_task_use", "");
        if (!version.equals(Device.APP_UPDATE_VERSION)) {
            MsgChannelManager.getInstance().reportTask(String.valueOf(9));
            SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
        }
        String oldVersion = SPHelper.getInstance().getString("iReader_version", "");
        // false on a fresh install or after an upgrade, because the stored version differs from
        // the running one.
        boolean same = oldVersion.equals(Device.APP_UPDATE_VERSION);

        int saveFirstShow = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        // When both low bits (value 3) are set, the channel is set up with "N" and enabled at
        // once, skipping the rest.
        if ((saveFirstShow & 3) == 3) {
            AlarmChannel.getInstance().initChannel(getApplicationContext(),
                    new ShelfChannelListener(), "N");
            AlarmChannel.getInstance().enable();
            return;
        }

        // Same version: a stored 0 gives "N". Bit 0 gives "N" if config key "10oduf" has a value
        // and "Y" otherwise. Any other value, such as 2, sets up no channel here, but the channel
        // is still enabled below.
        if (same) {
            if (saveFirstShow == 0) {
                AlarmChannel.getInstance().initChannel(getApplicationContext(),
                        new ShelfChannelListener(), "N");
            } else if ((saveFirstShow & 3) == 3) {
                AlarmChannel.getInstance().initChannel(getApplicationContext(),
                        new ShelfChannelListener(), "N");
            } else if ((saveFirstShow & 1) == 1) {
                String isDoubleEntrance = MsgChannelManager.getInstance().getConfigValue("10oduf");
                if (!TextUtils.isEmpty(isDoubleEntrance)) {
                    AlarmChannel.getInstance().initChannel(getApplicationContext(),
                            new ShelfChannelListener(), "N");
                } else {
                    AlarmChannel.getInstance().initChannel(getApplicationContext(),
                            new ShelfChannelListener(), "Y");
                }
            }
        } else {
            // New version: a logged-in user gets flag value 1 stored and "Y". On the next launch
            // of the same version, the bit-0 branch above decides. A logged-out user gets "N" and
            // nothing stored.
            if (Account.getInstance().isLogin()) {
                SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", 1);
                AlarmChannel.getInstance().initChannel(getApplicationContext(),
                        new ShelfChannelListener(), "Y");
            } else {
                AlarmChannel.getInstance().initChannel(getApplicationContext(),
                        new ShelfChannelListener(), "N");
            }
        }
        AlarmChannel.getInstance().enable();
    }

    /**
     * Sets the cold-launch flag in temporary preferences each time the activity is created; it is
     * not cleared in this class.
     */
    private void markColdLaunch() {
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", "进入书架设置 冷启动标记位 为true");
        }
        SPHelperTemp.getInstance().setBoolean("AD_PATCH_IS_COLD_LAUNCH", true);
    }

    /**
     * Once the field is null, further calls do nothing. Any Throwable from the cast or the removal
     * is swallowed.
     */
    private void removeLoadingLayout() {
        try {
            if (mLoadingLayout != null) {
                ((FrameLayout)getWindow().getDecorView()).removeView(mLoadingLayout);
                mLoadingLayout = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Tracks the exit event, reports the current tab, hands off to APP.onAppExit, then clears and
     * resets the book city window manager.
     */
    private void exitApp () {
        SensorsDataHelper.trackLaunchEvent("task_toufang_exit", null);
        reportAppEnd();
        APP.onAppExit();

        BookCityWindowManager.getInstance().clearCache(null);
        BookCityWindowManager.getInstance().reset(null);
    }

    /**
     * Only with a transparent status bar, adds a full-width TextView as tall as the status bar on
     * top of the root layout, so content starts below the bar.
     */
    private void addStatusBarPlaceholder() {
        //透明状态栏时添加沉浸式状态栏

        if (isTransparentStatusBarAble()) {
           {
                mStatusBarPlaceholder = new TextView(this);
                mStatusBarPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(-1, Util.getStatusBarHeight()));
                updateStatusBarHeight(MainTabConfig.currentTabType);
                mRootLayout.addView(mStatusBarPlaceholder);
            }
        }
    }

    /**
     * Order of handling: leave a non-default tab first, do nothing while the welcome activity
     * exists, let an open-or-install dialog take over if one is shown, and only then apply the
     * double-press exit.
     */
    private void handleBackPressed() {
        // 不在默认 tab 时，返回键先切回默认 tab
        if (mMainTabFragment != null && !MainTabConfig.isCurrentTabTypeOne()) {
            boolean needNotify = MainTabConfig.needNotifyDefaultTabBack();
            // The legacy tab type is converted to an index in the current tab list before
            // switching, because the two numbering schemes may differ.
            int position = MainTabConfig.toNewTabIndex(MainTabConfig.LEGACY_TAB_TYPE_ONE);
            mMainTabFragment.switchTab(position);
            if (needNotify) {
                DefaultTabBackHelper.onBackToDefaultTab(this);
            }
            return;
        }

        // While the welcome activity is still referenced, back presses on the shelf are ignored.
        if (APP.welcomeActivity != null) {
            return;
        }

        // Both dialog buttons lead to exitApp; any other result, or a null data bundle, leaves the
        // app running.
        Bundle b = AdUtil.showOpenOrInstallDialog(new Callback() {
            @Override
            public void onReply(Bundle data, Object... extras) {
                if (data != null) {
                    String clickResult = data.getString("install_dialog_button_result");
                    LOG.I("InstallDialog", "clickResult=" + clickResult);
                    if ("ok".equals(clickResult)) {
                        exitApp();
                    } else if ("cancle".equals(clickResult)) {
                        exitApp();
                    }
                }
            }
        });
        // A null Bundle counts as "no dialog shown". When "is_show_install_dialog" is true, the
        // dialog owns the exit and the double-press logic is skipped.
        boolean isOpenOrInstallDialog = b == null ? true : !b.getBoolean("is_show_install_dialog");
        if (isOpenOrInstallDialog) {
            long delta = System.currentTimeMillis() - mLastBackPressTime;
            if (delta < mDoubleBackInterval) {
                if (ABTestUtil.isDoublePressBack()) {
                    // One test group sends the task to the background, keeping the process and
                    // this activity alive; the other runs the full exit.
                    moveTaskToBack(true);
                } else {
                    exitApp();
                }
            } else {
                // First press: show the toast, optionally refresh the library, reload it, and
                // upload shelf records at once before recording the press time.
                ToastHelper.show("再按一次退出");
                if (ABTestUtil.needExitRefresh()) {
                    clearMainTabState();
                }
                reloadLibrary();

                ShelfRecordManager.getInstance().scheduleImmediateUpload();

                // The timestamp is taken after the work above, so the 2000 ms window starts when
                // the first press finishes.
                mLastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so every
     * unregister here is wrapped in try.
     */
    private void unregisterTimeReceiver() {
        try {
            if (mTimeChangeReceiver != null)
                unregisterReceiver(mTimeChangeReceiver);
        } catch (Throwable e) {
        }
    }

    private void unregisterHomeKeyReceiver() {
        try {
            unregisterReceiver(mHomeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNocketReceivers() {
        try {
            unregisterReceiver(mNocketReceiver);
            unregisterReceiver(mPushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every focus change. The time is captured on the calling thread, then evaluated on
     * a background thread. Example: attach 1000, ad 1800, now 3000 gives launch_to_main 2000,
     * launch_to_ad 800 and ad_to_main 1200. Both timestamps are zeroed afterwards, so later focus
     * changes report nothing.
     */
    private void reportLaunchTime() {
        final long now = System.currentTimeMillis();
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A launch that showed the privacy dialog is discarded: all three timestamps are
                // reset and nothing is reported.
                if (APP.alertPrivacyDialogTime > 0) {
                    APP.alertPrivacyDialogTime = 0;
                    APP.attachApplicationTime = 0;
                    APP.loadADTime = 0;
                    return;
                }
                if (APP.attachApplicationTime > 0) {
                    long launchToMain = now - APP.attachApplicationTime;
                    long launchToAd = 0;
                    long adToMain = 0;
                    // Without an ad timestamp, both ad-related durations stay 0.
                    if (APP.loadADTime > 0) {
                        launchToAd = APP.loadADTime - APP.attachApplicationTime;
                        adToMain = now - APP.loadADTime;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("page", "主界面");
                        jsonObject.put("block", "page");
                        jsonObject.put("position", "主界面");
                        jsonObject.put("launch_to_main", launchToMain);
                        jsonObject.put("launch_to_ad", launchToAd);
                        jsonObject.put("ad_to_main", adToMain);
                        MineRely.sensorsTrack("enter_Page", jsonObject);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    APP.attachApplicationTime = 0;
                    APP.loadADTime = 0;
                }
            }
        });
    }

    /**
     * The result may be null, or a reference whose get() returns null after the shelf was
     * collected.
     */
    public static WeakReference<ActivityBase> getCurrentShelf() {
        return sCurrentShelf;
    }

    /**
     * Starts the main tab fragment inside the root layout, resets shelf selection to normal mode,
     * advances the run counter, then sets up the alarm channel, receivers and the message count
     * request.
     */
    private void initView() {
        LOG.time("ActivityBookshelf initView");
        mMainTabFragment = new MainTabFragment();
        getCoverFragmentManager().startFragment(mMainTabFragment, mRootLayout);

        BookShelfManager.getInstance().clearAll();
        BookShelfManager.getInstance().setShelfMode(ShelfMode.Normal);

        // The counter goes 0 to 1 on the first run and 1 to 2 on the second, and stays at 2 after
        // that.
        if (SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0) == 1)
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
        else if (SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0) == 0)
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);

        handleLaunchChannel();
        registerNocketReceivers();

        MineRely.requestNewMsgNum();

    }

    /**
     * Builds a new white, full-screen loading view over the decor view when there is none or the
     * old one is detached, and animates it only when it is attached. Errors are swallowed.
     */
    private void showLoadingLayout() {
        try {
            if (mLoadingLayout == null
                    || (mLoadingLayout != null && mLoadingLayout.getParent() == null)) {
                mLoadingLayout = null;
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                mLoadingLayout = new BallLoadingLayout(this);
                mLoadingLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                mLoadingLayout.setBackgroundColor(Color.WHITE);
                decorView.addView(mLoadingLayout);
            }
            if (mLoadingLayout != null && mLoadingLayout.getParent() != null) {
                mLoadingLayout.startAnimation();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Tries the pop-up ad first and falls back to the cold-start interstitial only when the pop-up
     * is not eligible. The same Bundle is reused, with position_id overwritten for the second
     * query.
     */
    private void showStartupAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle queryPosParams = new Bundle();

        queryPosParams.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, queryPosParams)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        } else {
            queryPosParams.putString("position_id", "INTERSTITIAL_SCREEN");
            queryPosParams.putString("screen_type", "SCREEN_TYPE_COLD");
            if (AdUtil.isShowInterstitialAd(adProxy, queryPosParams)) {
                AdUtil.showInterstitialAd(adProxy, "INTERSTITIAL_SCREEN");
            }
        }
    }

    /**
     * Called before any activity start and on pause, so this window is no longer translucent when
     * another screen covers it.
     */
    private void convertFromTranslucentWindow() {
        Util.convertActivityFromTranslucent(this);
    }

    /**
     * Returns true when storage is short, after showing the dialog; false means there is enough
     * free space.
     */
    @Override
    public boolean alertSdcard() {
        boolean hasFreeSpace = true;
        if (!SDCARD.hasFreeSpace()) {
            APP.showDialog_OK_new(getResources().getString(R.string.no_storage), getResources().getString(
                    R.string.storage_not_min_freeSpcae), mListenerResult, Boolean.TRUE);

            hasFreeSpace = false;
        }
        return !hasFreeSpace;
    }

    /**
     * Returns early for no book, a book whose id has a pending task, or a book handled by
     * OpenBookUtil. Otherwise it picks a request code, then opens cartoons directly, office files
     * through OfficeOpener, audio types through the plugin launcher, and everything else through a
     * reader activity started for a result.
     */
    public void openCurrentBook(boolean isRestartApp) {
        if (mCurrentBook == null) {
            return;
        }
        if (PendingTaskIds.isPending(mCurrentBook.mBookId)) {
            return;
        }
        if (OpenBookUtil.openBookInternal(this, mCurrentBook.mBookId, mCurrentBook.mBookPath,
                mCurrentBook.mBookType, CartoonBookUtils.isCartoonFlag(mCurrentBook.mDownTotalSize))) {
            return;
        }

        // Request code 6 is the default and also applies in multi-window mode; 4 is used only for
        // a restart outside multi-window.
        int resultCode = 6;

        APP.mCurOpenReadFrom = "打开app直接进入";
        APP.mCurOpenReadBillboard = null;

        if (APP.isInMultiWindowMode) {
            resultCode = 6;
        } else if (isRestartApp) {
            resultCode = 4;
        }
        if (CartoonBookUtils.isCartoonFlag(mCurrentBook.mDownTotalSize)) {
            // The read position is parsed into two ints, which are passed unchanged to the cartoon
            // opener along with the request code.
            int[] ints = CartoonBookUtils.parsePageSize(mCurrentBook.mReadPosition);
            CartoonBookUtils.openCartoonWithResult(mCurrentBook.mBookId, ints[0], ints[1], resultCode);
            Util.overridePendingTransition(this, 0, 0);
            return;
        }
        ArrayMap<String, String> bkparam = new ArrayMap<>();
        boolean isAudioBook = false;
        Intent intent;
        // Types 4 and 3 open the HTML browser tagged "htm" or "chm", 12 opens the PDF plugin,
        // 14–22 go to OfficeOpener and return, 26 marks audio and falls through to share 27's
        // player intent, and anything else opens the TXT reader.
        switch (mCurrentBook.mBookType) {
            case 4:
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                bkparam.put("tg", "htm");
                break;
            case 3:
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                bkparam.put("tg", "chm");
                break;
            case 12:
                bkparam.put("tg", "pdf");
                try {
                    // The PDF activity class is loaded by name after its plugin loads. Any failure
                    // is logged, reported as a custom crash, and the method returns without
                    // opening.
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> c = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(this, c);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    return;
                }
                break;
            default:
                if (mCurrentBook != null) {
                    // Default-type books are opened with the page-open ad turned off.
                    AdHelper.setShowPageOpenAd(false);
                }
                intent = new Intent(this, Activity_BookBrowser_TXT.class);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                OfficeOpener.open(mCurrentBook.mBookPath, mCurrentBook.mBookSrc);
                return;
            case 26:
                isAudioBook = true;
            case 27:
                intent = new Intent(this, ClubPlayerActivity.class);
                intent.putExtra("reqType", mCurrentBook.mBookType);
                intent.putExtra("albumId", mCurrentBook.mBookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
        }
        // Only tagged types and type 26 send an open event; type 27 and default-type books skip
        // it. A book whose resource type is 1 reports its resource id as "bid" instead of its book
        // id.
        if (bkparam.size() > 0 || isAudioBook) {
            if (mCurrentBook.mResourceType == 1) {
                bkparam.put("bid", String.valueOf(mCurrentBook.mResourceId));
            } else {
                bkparam.put("bid", String.valueOf(mCurrentBook.mBookId));
            }
            bkparam.put("src", String.valueOf(mCurrentBook.mBookSrc));
            bkparam.put("bookname", mCurrentBook.mBookName);
            BEvent.event(isAudioBook ? "openTing" : "bk", bkparam);
        }

        // Every intent carries the file path, including the audio intent whose extras go to the
        // plugin.
        intent.putExtra("FilePath", mCurrentBook.mBookPath);
        try {
            // Audio types do not start the player activity. Its extras are handed to the store
            // plugin's ClubPlayerFragment instead.
            if (mCurrentBook.mBookType == 27 || mCurrentBook.mBookType == 26) {
                DynamicPluginLauncher.launchPlugin(this, DynamicPluginLauncher.getPluginDir("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", intent.getExtras());
            } else {
                if ((mCurrentBook.mResourceType == 0)) {
                    // For resource type 0, related audio info is fetched before the reader starts.
                    PluginRely.fetchSameAudioInfo(String.valueOf(mCurrentBook.mBookId));
                }
                startActivityForResult(intent, resultCode);

                Util.overridePendingTransition(this, 0, 0);
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    public void resumeMainTabData() {
        if (mMainTabFragment != null) {
            mMainTabFragment.updateLibraryFragment();
        }
    }

    public void updateStatusBarHeight(int tabType) {
        if (mStatusBarPlaceholder == null) {
            return;
        }
    }

    public void setCurrentBook(ShelfBook book) {
        this.mCurrentBook = book;
    }

    public MainTabFragment getMainTabFragment() {
        return mMainTabFragment;
    }

    /**
     * Same as gotoTabFromToufang with isBillboardJump set to false.
     */
    public void gotoTab(int position, Bundle info) {
        gotoTabFromToufang(position, info, false);
    }

    /**
     * Does nothing unless there are more bottom tabs than LEGACY_TAB_TYPE_ONE and the main tab
     * fragment exists. Otherwise it records a trace and lets setPosition handle the jump and the
     * bundle.
     */
    public void gotoTabFromToufang(int position, Bundle info, boolean isBillboardJump) {
        if (MainTabConfig.getBottomTabs().size() <= MainTabConfig.LEGACY_TAB_TYPE_ONE
                || mMainTabFragment == null) {
            return;
        }
        LOG.D("initPosition", "gotoTab from 投放" + " -- position = " + position);
        new CustomCommonTechTrace("task_toufang_check", "KEY_CHECK_POSITION", "gotoTab", "网赚投放 定位 position = " + position, 0, 0).report(false);
        mMainTabFragment.setPosition(position, null, info, false, false, isBillboardJump);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window controller sees key events first; the normal dispatch runs only when it does
        // not consume them.
        if ((this.mControl != null && this.mControl.dispathKey(event)) || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch event, including moves, before normal dispatch.
        reloadLibrary();
        return super.dispatchTouchEvent(ev);
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return super.getCoverFragmentManager();
    }

    @Override
    public Handler getHandler() {

        // Messages sent through getHandler go to the top fragment's handler when there is one,
        // including the delayed permission check and the exit task posted in onCreate and
        // onNewIntent.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // These action strings must match handlerReceive exactly, including the trailing space in
        // the second one.
        return ACTION.getIntentFilter("action_select_switch_tab",
                "action_select_switch_tab_with_bundle ",
                "notoufangbuthasjump",
                "action_show_shortplaytab");
    }

    @Override
    public ViewGroup getRootView() {
        return mRootLayout;
    }

    /**
     * A true result consumes the message. Otherwise it passes to the base class, except for the
     * cases that return false directly and skip it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Automatic selection result. A non-negative arg1 means a promoted book exists: tab 2
            // may be opened, a designated book opened, and the message ends without the selection
            // screen. A negative arg1 tries the selection screen, passing the type as its flag.
            case 185:
                // Both pending selection messages are dropped so whichever of 185 or 186 runs
                // first wins.
                APP.removeMessage(185);
                APP.removeMessage(186);
                int type = msg.arg1;
                LOG.I("common_reyun", "actBookshelf收到自动选男女" + type);
                if (type >= 0) {
                    WelfareABUtil abUtil = WelfareABUtil.INSTANCE;
                    abUtil.setHasToufangBook(true);
                    if (abUtil.jump()) {
                        switchTab(2);
                        abUtil.setSFirstInstallAndStartUp(false);
                    }
                    if (OpenBookHelper.hasDesignatedBook()) {
                        SensorsDataHelper.unusedTrack(1, 4, "sucess",
                                "", OpenBookHelper.mBookId + "", 2);
                        OpenBookHelper.openDesignatedBook();
                    }
                    return false;
                }
                if (!tryShowSelectSexDialog(true, type)) {
                    removeLoadingLayout();
                }
                result = true;
                break;
            // Normal selection path: it is skipped once if an intercept was requested, and
            // otherwise only opens a designated book. The selection screen is never shown from
            // here.
            case 186:
                if (mIntercept) {
                    removeLoadingLayout();
                    LOG.I("common_reyun", "拦截");
                    mIntercept = false;
                    return false;
                }
                LOG.I("common_reyun", "actBookshelf收到正常选男女，来自" + msg.obj);
                APP.removeMessage(185);
                APP.removeMessage(186);
                if (OpenBookHelper.hasDesignatedBook()) {
                    SensorsDataHelper.unusedTrack(1, 4, "sucess",
                            "", OpenBookHelper.mBookId + "", 2);
                    OpenBookHelper.openDesignatedBook();
                }
                LOG.W("common_reyun", "actBookshelf收到正常选男女，来自" + msg.obj + "--有需要直接打开书籍会直接打开，不弹出选男女页面");
                return false;
            // Restores audio playback, the light status bar and day/night navigation colors when
            // resumed, and always cancels a pending video guide.
            case 11002:
                if (mIsOnResume) {
                    MineRely.resumeTTSOrAudio();
                    StatusBarUtil.setStatusBarMode(this, true);
                    NightAnimationInterface nightAnimationInterface = getNightShadowView();
                    if (nightAnimationInterface instanceof NightShadowFrameLayout) {
                        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout)nightAnimationInterface);
                    }
                }
                mRootLayout.removeCallbacks(mGuideVideoRunnable);
                break;
            case 11003:
                // Window id 900000015 is the same id used by messages 920006/920007, onResume and
                // onNewIntent. When the window closes while resumed, the fixed navigation bar
                // color and dark status bar mode are reapplied.
                AbsWindow recBookListWindow = new WindowVideoRecBookList(this, msg.arg1);
                if (mControl != null) {
                    mControl.show(900000015, recBookListWindow);
                    recBookListWindow.setListenerWindowStatus(new ListenerWindowStatus() {
                        @Override
                        public void onOpened(int windowIndex) {

                        }

                        @Override
                        public void onClosed(int windowIndex) {
                            if (mIsOnResume) {
                                SystemBarUtil.setNavigationBarColor(getWindow(),-15329770);
                                StatusBarUtil.setStatusBarMode(ActivityBookShelf.this, false);
                            }
                        }
                    });
                }
                result = true;
                break;
            // 920006 falls through to 920007, so both report the add-to-shelf result with arg1 to
            // the window; only 920007 also shows a failure toast.
            case 920006:
                //将推荐书籍加入书架
            case 920007:
                if (mControl != null) {
                    AbsWindow window = mControl.getWindow(900000015);
                    if (window instanceof WindowVideoRecBookList) {
                        ((WindowVideoRecBookList) window).onAddShelfFinish(msg.arg1);
                        if (msg.what == 920007) {
                            String text = "加入书架失败";
                            PluginRely.showToast(text);
                        }
                        result = true;
                    }
                }
                break;
            case 910029:
                // msg.obj must hold a Boolean; the cast unboxes it to choose the night animation's
                // direction.
                boolean isNight = (boolean)msg.obj;
                getNightShadowView().startNightAnim(isNight);
                result = true;
                break;
            // Pauses playback and switches to the fixed navigation bar color and dark status bar
            // mode when resumed. If the guide is due, it is shown 300 ms later.
            case 11001:
                if (mIsOnResume) {
                    MineRely.pauseTTSOrAudio();
                    NightAnimationInterface nightAnimationInterface = getNightShadowView();
                    if (nightAnimationInterface instanceof NightShadowFrameLayout) {
                        ((NightShadowFrameLayout) nightAnimationInterface).setNightModeAfterLastAdjustNavigationBar(
                                ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                        );
                    }
                    SystemBarUtil.setNavigationBarColor(getWindow(),-15329770);
                    StatusBarUtil.setStatusBarMode(this, false);
                    if (GuideManager.shouldShowGuide("guide_video_channel")) {
                        mRootLayout.postDelayed(mGuideVideoRunnable, 300);
                    }
                }
                break;
            default:
                break;
        }
        if (result)
            return result;
        return super.handleMessage(msg);
    }


    /**
     * Receives the actions listed in getIntentFilter. The switch-tab action ignores its Bundle,
     * the bundle variant routes through gotoTab, and the short-play action closes a top history
     * fragment before refreshing tab data.
     */
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("action_select_switch_tab".equals(intent.getAction())) {
                int position = intent.getIntExtra("tabPosition", 0);
                switchTab(position);
            } else if ("action_select_switch_tab_with_bundle ".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // getExtras() is used without a null check, so this action must always be sent
                // with extras.
                int position = bundle.getInt("tabPosition", 0);
                gotoTab(position, bundle);
            } else if ("action_show_shortplaytab".equals(intent.getAction())) {
                LOG.I("收到广播", "短剧切换");
                if (getCoverFragmentManager() != null) {
                    BaseFragment fragment = getCoverFragmentManager().getTopFragment();
                    if (fragment instanceof ReadHistoryFragment) {
                        getCoverFragmentManager().finishFragment(fragment);
                    }
                }
                resumeMainTabData();
            }
            // Checked separately from the chain above; it only arms the one-shot intercept
            // consumed by message 186.
            if ("notoufangbuthasjump".equals(intent.getAction())) {
                LOG.I("common_reyun", "收到广播");
                mIntercept = true;
            }
        }
    }


    /**
     * app退出时上报
     */
    public void reportAppEnd() {
        try {
            JSONObject pkv = new JSONObject();
            // The current tab name is sent as the position of the exit event. JSON errors are only
            // printed.
            pkv.put("position", MainTabConfig.getCurrentTabName());
            MineRely.sensorsTrack("task_app_end", pkv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchTab(int position) {
        // Out-of-range positions and a missing fragment are ignored, so broadcast and message
        // input cannot select a nonexistent tab.
        if (position >= 0 && position < MainTabConfig.getBottomTabs().size() && mMainTabFragment != null) {
            mMainTabFragment.switchTab(position);
        }
    }

    public void clearMainTabState() {
        if (mMainTabFragment != null) {
            mMainTabFragment.refreshLibraryFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selection screen's request code 16 marks the return. The result code and data
        // go to the base class unchanged.
        if (requestCode == 16) {
            mReturnedFromSelect = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherTimeTrace.getInstance().report("MAIN_ATTACH_WINDOW");
    }

    @Override
    public void onBackPressed() {
        // Download attributes are saved on every back press, even when the fragment stack consumes
        // it.
        DownloadAttStore.getInstance().save();
        if (getCoverFragmentManager() != null && getCoverFragmentManager().onBackPress()) {
            return;
        }
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start and end trace calls bracket onCreate; the early-return exit path closes the trace
        // as well.
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", true);

        LOG.E("LOG", "onActivityCreate " + this);
        LOG.time("ActivityBookshelf onCreate");
        super.onCreate(savedInstanceState);

        // Runs before any layout work, so the teenager check applies from the first frame.
        ActivityTeenagers.launchIfNeeded(ActivityBookShelf.this);

        // When coming from the web activity, the window is made opaque before content is shown.
        if (getIntent().getBooleanExtra("fromActivityWeb", false))
            convertFromTranslucentWindow();

        sShelfAlive = true;

        markColdLaunch();

        AudioRecoverUtils.setBeforePauseState(false);
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        // The root layout is built in code, and every fragment and overlay in this activity is
        // attached to it.
        mRootLayout = new NightAnimateMainTabFrameLayout(this);
        mRootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");
        setContentView(mRootLayout);


        LOG.time("ActivityBookshelf setContentView");
        // Each time the layout reports a draw, closing the welcome activity is scheduled 1000 ms
        // later, so the welcome screen stays until the shelf has drawn.
        mRootLayout.setOnPostDrawListener(new NightAnimateMainTabFrameLayout.OnPostDrawListener() {
            @Override
            public void onPostDraw() {
                mRootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWelcomeActivity();
                    }
                }, 1000);
            }
        });
        APP.isStartBookShelf = true;
        Intent newIntent = getIntent();
        BEvent.event("open", Account.getInstance().getLoginParam() + '&' + Device.getUrlParam());
        if (newIntent != null && newIntent.getExtras() != null) {
            Bundle bundle = newIntent.getExtras();
            // An exit request finishes the activity and then kills the process on a posted task.
            // The "isNeedRestart" extra decides whether it restarts, and none of the remaining
            // setup runs.
            if (bundle.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit(bundle.getBoolean("isNeedRestart", false));
                    }
                });
                ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", false);
                return;
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LOG.time("ActivityBookshelf sp_version");
        // On first launch, a local broadcast announces the guide preference once the category has
        // been selected.
        if (GuideManager.isFirstLaunch()) {
            ChannelManager.getInstance().selectCategoryWithCallback(null, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.torbedor.iReader.dj.guidePreference");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                }
            });
        } else {
            ChannelManager.getInstance().selectCategory(null);
        }

        // State recovery only runs when selection has already happened. State 2 reopens the last
        // book, and state 7 reopens a dialogue, unless less than the minimum recover time has
        // passed, which resets to state 1 and shows the startup ad.
        mReturnedFromSelect = PluginRely.hasShowedSelect();
        if (mReturnedFromSelect) {
            SPHelper.getInstance().setBoolean("has_show_select_guide", true);

            if (PluginRely.hasShowedSelect()) {
                showStartupAd();
            } else {
                if (ZYStateRecover.getCurrentState() == 2) {
                    //时间限制
                    long time = SPHelperTemp.getInstance().getLong("state_recover_time", 0);
                    LOG.E("ZYStateRecover", "之前记录的时间点：" + time + " 现在的时间点：" + System.currentTimeMillis());
                    // The absolute difference also treats a stored time in the future as recent.
                    if (Math.abs(System.currentTimeMillis() - time) < ZYStateRecover.getMinStateRecoverTime()) {
                        ZYStateRecover.setCurrentState(1);
                        showStartupAd();
                    } else {
                        mCurrentBook = ZYStateRecover.getCurrBookHolder(this);
                        if (mCurrentBook != null) {
                            CollectionEventReporter.reportContinueReadingShow(String.valueOf(mCurrentBook.mBookId), mCurrentBook.mBookName);
                            openCurrentBook(false);
                        }
                    }
                } else if (ZYStateRecover.getCurrentState() == 7) {
                    long time = SPHelperTemp.getInstance().getLong("state_recover_time", 0);
                    if (Math.abs(System.currentTimeMillis() - time) < ZYStateRecover.getMinStateRecoverTime()) {
                        ZYStateRecover.setCurrentState(1);
                        showStartupAd();
                    } else {
                        long dialogid = ZYStateRecover.getDialogueId();
                        // A dialogue id of -1 means nothing to reopen.
                        if (-1 != dialogid) {
                            Util.openDialogue(this, dialogid, 200);
                        }
                    }
                } else {
                    showStartupAd();
                }
            }
        } else if (BookshelfNavigator.shouldHandleIntent(newIntent)) {
            OpenBookHelper.clear();
        } else {
            ZYStateRecover.setCurrentState(1);
        }

        initView();
        // The placeholder is added after the fragment container, so FrameLayout draws it on top.
        addStatusBarPlaceholder();

        // Written only after handleLaunchChannel has read the old value in initView.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        SPHelper.getInstance().setString("dj_version_name", "1.0.0");
        SPHelper.getInstance().setString("dj_channel_id", Device.CUSTOMER_ID);

        // Records today's date as the cold-start date for the recommended-book dialog.
        SPHelperTemp.getInstance().setString("sp_key_rec_book_dialog_cold_date", SignHelper.getTodayDate());

        // A second shelf instance finishes the first, so only the newest stays registered in
        // sCurrentShelf.
        if (sCurrentShelf != null && sCurrentShelf.get() != null) {
            if (sCurrentShelf.get() != this) {
                sCurrentShelf.get().finish();
            }
        }

        sCurrentShelf = new WeakReference<ActivityBase>(this);

        NocketBroadcastReceiver.init();
        registerHomeKeyReceiver();

        ReaderVipManager.getInstance().register();

        registerTimeReceiver();



        LOG.time("ActivityBookshelf onCreate end");

        ActivityWeb.finishInstance();

        LOG.D("notch", "ActivityBookShelf-->checkIfLeftNotchScreen");
        DiffShapeScreenUtil.checkIfLeftNotchScreen(getWindow(), mRootLayout);

        try {
            // Cold-read layout gets the real bottom inset once; the listener then removes itself.
            // If installing the listener throws, the navigation bar height from DeviceInfor is
            // used instead.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (null != insets) {
                        ColdReadHelper.initDeviceParams(
                                insets.getSystemWindowInsetBottom(), Util.getStatusBarHeight());
                    }
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        } catch (Exception e) {
            ColdReadHelper.initDeviceParams(
                    DeviceInfor.getNavigationBarHeight(this, true), Util.getStatusBarHeight());
        }
        // Missing permissions are requested at most once per day of year. The first sighting only
        // stores the day; on a later day with no rationale to show, the day is stored and a check
        // runs 1000 ms later. Example: stored 119, today 120 → check; stored 120 → skip.
        String[] perms = PermissionUtils.noPermissions;
        String[] miss = PermissionUtils.filterNeededPermissions(perms);
        if (miss != null && miss.length > 0) {
            int currentTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int savedTime = SPHelper.getInstance().getInt("custom_permission_day_time", -1);
            if (savedTime == -1) {
                SPHelper.getInstance().setInt("custom_permission_day_time", currentTime);
            } else if (savedTime == currentTime) {
                //当天已经申请过了
            } else if (!PermissionUtils.shouldShowRationale(this, perms)) {
                //标记当前日期，并延时检测权限
                SPHelper.getInstance().setInt("custom_permission_day_time", currentTime);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkNessaryPermisson();
                    }
                }, 1000);
            }
        }

        VideoAdHelper.load("VIDEOFREE");
        VideoAdHelper.refresh();

        ReaderStateManager.update(true);

        new AttributionReporter().upload("time");

        AdEntryManager.startAdTask(5);

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(APP.getAppContext());
            if (appWidgetManager != null){
                // The stored "widget added" status follows whether any widget ids exist; failures
                // are only printed.
                WidgetUtil.updateAddWidgetStatus(!WidgetUtil.getWidgetIds().isEmpty());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Privilege data is refreshed 1000 ms after creation rather than inline.
        mRootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrivilegeManager.getInstance().refresh();
            }
        }, 1000);
        //事件订阅初始化
        if (APPInitConfig.isConnect()) {
            MqttHelper.Companion.init2schedule();
        }
        SoftUpdateManager.init();
        // An update starts only when one is needed and none is installing.
        if (SoftUpdateManager.needUpdate() && !SoftUpdateManager.isInstalling()) {
            SoftUpdateManager.startUpdate();
        }



        // The welfare widget's web bridge and read tasks are prepared only when the current
        // activity exists and that widget is on the home screen.
        if(PluginRely.getCurrActivity() != null){
            if(WelfareWidgetUtil.isWidgetAdded(PluginRely.getCurrActivity(), WelfareAppWidget.class)){
                WidgetBridgeWebViewHelper.INSTANCE.init(PluginRely.getCurrActivity());
                WidgetBridgeWebViewHelper.INSTANCE.prepareWebView();
                ReadTaskManager.getInstance().fetchReadTask();
            }
        }

        updateWidgetState();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onCreate", false);
    }
    /***
     * Description：判断更新时间，每日更新一次小组件状态
     */
    private static void updateWidgetState() {
        long lastUpdateStatusTime = SPHelper.getInstance().getLong("sp_key_widget_status_update", 0);
        if (!DATE.isSameDayOfMillis(lastUpdateStatusTime, Util.getServerTimeOrPhoneTime())) {
            WidgetUtil.eventWidgetState();
            SPHelper.getInstance().setLong("sp_key_widget_status_update", Util.getServerTimeOrPhoneTime());
        }
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate are removed before the base class tears down. The
        // static shelf reference is cleared only if another instance has not replaced it.
        ApplicationLifeManager.isBookShelfCreated = false;
        unregisterNocketReceivers();
        unregisterHomeKeyReceiver();
        unregisterTimeReceiver();
        PlaybackNotifier.getInstance().exit();
        super.onDestroy();

        if (sCurrentShelf != null && sCurrentShelf.get() == this) {
            sCurrentShelf = null;
        }
        ReaderVipManager.getInstance().unregister();

        // Screen brightness is handed back to the system setting when the shelf goes away.
        setBrightnessToSystem();

        WelfareAppWidget.clearCallBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);

        ActivityTeenagers.launchIfNeeded(ActivityBookShelf.this);

        mHasNewIntent = true;
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // "isOnline" opens a web fragment over the stack with the intent's extras.
            if (bundle.getBoolean("isOnline", false)) {
                getCoverFragmentManager().startFragment(WebFragment.newInstance(bundle));
            }

            // Same exit path as onCreate, but navigation below still runs on the finishing
            // activity.
            if (bundle.getBoolean("isExit")) {
                //  其他地方退出软件,同ActivityBookShelf的退出逻辑
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit(bundle.getBoolean("isNeedRestart", false));
                    }
                });
            }
        }
        StatusBarUtil.setStatusBarMode(this, true);
        closeWelcomeActivity();
        APP.setCurrActivity(this);
        // Navigation runs after the welcome activity is closed and this activity is marked
        // current.
        BookshelfNavigator.navigate(this, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            int navPosition = -1;
            navPosition = bundle.getInt("navPosition", -1);
            LOG.D("earnToufang", "网赚投放 跳转到指定tab postion:" + navPosition);
            // A non-negative "navPosition" jumps to that tab. For any tab other than 0, an open
            // shelf folder or manage mode is closed first; covering fragments are cleared and the
            // video recommendation window is dismissed.
            if (navPosition > -1) {
                BaseFragment fragment = getCoverFragmentManager().getTopFragment();
                if (fragment instanceof MainTabFragment) {
                    BaseFragment tabFragment = ((MainTabFragment) fragment).currentTabFragment();
                    if (navPosition != 0) {
                        if (tabFragment instanceof BaseBKShelfContainerFragment) {
                            ((BaseBKShelfContainerFragment) tabFragment).closeCurFragmentFolderOrManagerStatus();
                        }
                    }
                }
                getCoverFragmentManager().clearTop();
                gotoTabFromToufang(navPosition, bundle, true);

                if (mControl != null && mControl.isShowing(900000015)) {
                    mControl.dissmiss(900000015);
                }
            }
        }
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        StatusBarUtil.setStatusBarMode(this, true);

        try {
            // Any cast or invalidate failure is swallowed.
            View v = (View) getNightShadowView();
            if (v != null)
                v.invalidate();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The window becomes opaque while another screen is on top, and the loading animation
        // stops to save work while paused.
        convertFromTranslucentWindow();
        if (mLoadingLayout != null) {
            mLoadingLayout.stopAnimation();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs only on a fresh creation, not on restore. A data URI is navigated first; otherwise
        // a designated promoted book or a search launch is handled.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getData() != null) {
                BookshelfNavigator.navigate(this, getIntent());
            } else if (OpenBookHelper.hasDesignatedBook() && intent.getBooleanExtra("TOUFANG_WELCOME", false)) {
                SensorsDataHelper.unusedTrack(1, 4, "sucess",
                        "", OpenBookHelper.mBookId + "", 2);
                OpenBookHelper.openDesignatedBook();
            }else if(intent.getBooleanExtra("launch_search",false)){
                PluginRely.launchSearchPlugin(ActivityBookShelf.this,getIntent().getStringExtra("search_key"),getIntent().getIntExtra("jumpSource",0));
            }
            // Marks the app as started after the first fresh creation.
            SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs 800 ms after every resume. Push setup happens once, while the notification refresh
        // and config fetch repeat each time.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mPushInited) {
                    MultiPushAgent.getInstance().onActivityCreated(ActivityBookShelf.this);
                    MultiPushAgent.getInstance().setChannel(ActivityBookShelf.this, Device.CUSTOMER_ID);
                    mPushInited = true;
                }
                NotificationQueueManager.getInstance().refreshPushNotification(APP.getAppContext());
                ShelfConfigHelper.fetchConfig(URL.URL_SYS_INIT);
            }
        }, 800);
    }

    @Override
    protected void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onRestart", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onResume", true);
        super.onResume();
        // Pending promoted content is opened on each resume: a short play when its id is positive,
        // otherwise a book.
        OpenTFBookHelper.isBookShelfOpened = true;
        if (OpenTFBookHelper.getInstance() != null) {
            if (OpenTFBookHelper.getInstance().mDuanjuId > 0) {
                OpenTFBookHelper.getInstance().starShortPlay();
            } else {
                OpenTFBookHelper.getInstance().tryOpenBook();
            }
        }
        // The eye-protection filter service is started whenever the setting is on.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.startService(this);
        }
        alertSdcard();
        // After selection is done, any remaining loading overlay is removed.
        if (PluginRely.hasShowedSelect()) {
            removeLoadingLayout();
        }

        // A shown video recommendation window is told about the resume.
        if (mControl != null) {
            AbsWindow window = mControl.getWindow(900000015);
            if (window instanceof WindowVideoRecBookList) {
                ((WindowVideoRecBookList) window).onResume();
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once selection has been launched, the overlay is dropped when the shelf stops.
        if (mSelectSexDone) {
            removeLoadingLayout();
        }
    }

    @Override
    public void onThemeChanged(boolean isPluginChanged) {
        super.onThemeChanged(isPluginChanged);
        // Reapplies the placeholder height for the current tab after a theme change.
        updateStatusBarHeight(MainTabConfig.currentTabType);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onWindowFocusChanged", true);
        // Called on every focus change; only the first call after launch finds timestamps to
        // report.
        reportLaunchTime();
        if (mMainTabFragment != null) {
            mMainTabFragment.setCommunityTipReady(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean showUpdateOnlyForce() {
        // The top fragment decides whether only forced updates are shown; with no fragment, the
        // answer is false.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().showUpdateOnlyForce();
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start paths make the window opaque before starting a new screen.
        convertFromTranslucentWindow();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        convertFromTranslucentWindow();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isEnableGuesture() {
        // Returns false to the base class's gesture check.
        return false;
    }
    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.bookshelf.ui.ActivityBookShelf", "onStart", false);
    }
}
