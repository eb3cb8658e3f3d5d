/*
 * Runs the comic reading screen. onCreate reads cartoonId, paintId and pageId from the intent,
 * builds a CartoonBookSession, and calls openBook2, which clears both adapters and requests the
 * first chapter. Loader results come back as handler messages: chapter heads go to onHeadResult,
 * which on the first head fixes orientation and layout and later prepends or appends pages, and
 * page downloads go to onDownloadResult2. Pages show in a CartoonViewPager or a CartoonListView,
 * chosen through CartoonHelper from cachedScreenType, pageCount and APP.isScreenPortrait. Each
 * position change goes through updatePosition before currentChapter is replaced.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.danmu.DanmuController2;
import com.dj.cihuai.events.DialogVisibilityHelper;
import com.dj.cihuai.exposure.ExposureTracker;
import com.dj.cihuai.mine.MineUrls;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.ui.AccountManager;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonOpenType;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.OpenModeManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonTaskManager;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.ChapterEdgeListener;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher;
import com.torbedor.iReader.read.ui.Fetcher.ReadFeeFetcher;
import com.torbedor.iReader.read.ui.ReadSettingManager;
import com.torbedor.iReader.read.ui.ReaderUtils;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.manager.BookAssetCache;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.BookPushClaimer;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadTimeListener;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldPushTask;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadBright;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import kotlin.Triple;
import org.json.JSONObject;


/**
 * Registers itself for account changes in onCreate and removes itself in onDestroy;
 * onAfterAccountChange fetches the read task again. showPageSale and refreshCurrentPage pass this
 * activity to showSale, so the sale panel's video and buy buttons call back into onVideoClicked
 * and onBuyClicked.
 */
public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener,
        IAccountChangeCallback {

    // 每次通知前都标记为已改变
    public class CartoonObservable extends Observable {
        @Override
        public void notifyObservers(Object o) {
            // java.util.Observable delivers nothing unless its changed flag is set, and clears the
            // flag after each delivery. Without this call, a second notifyObservers would reach no
            // observer. With it, the adapters registered through setObservable get every true or
            // false signal, even the same value twice in a row.
            setChanged();
            super.notifyObservers(o);
        }
    }

    public static final int REQUEST_TYPE_NEXT = 2;
    private static final int MSG_TYPE_SHOW = 1;
    private static final int MSG_TYPE_HIDE = 2;
    public static final int REQUEST_TYPE_PREV = 1;
    /**
     * Static, so the one-second throttle on the last-chapter toast holds across instances of this
     * activity. The value -1 lets the first check pass.
     */
    private static long lastChapterTipTime = -1L;
    private static boolean isFirstOpen = true;
    private static final int DEFAULT_PRELOAD_COUNT = 3;

    boolean pendingRefresh;
    /**
     * Chapter heads received so far, keyed by CartoonPaintHead.mChapID in onHeadResult. indexOfKey
     * tells whether a chapter is already loaded, so the menu's Pre and Next can jump instead of
     * downloading. Other lookups key it by the session's chapter index or chapter id.
     * resetAdapters clears it whenever a book is opened or reopened.
     */
    private SparseArray<CartoonPaintHead> paintHeads;
    private boolean menuShown;
    private boolean guideShown;
    /**
     * The more-settings window while it exists. showMenuWindow sets it and its onClosed clears it;
     * refreshReadMore and onResume touch it only while it is a WindowCartoonReadMore.
     */
    private WindowBase menuWindow;
    /**
     * Set when the DRM dialog's VIP button opens the VIP page.
     */
    private boolean vipPageOpened;
    // Danmu
    private DanmuController2 danmuController;
    /**
     * Created on the first gift-guide check in showReadMenu and reused after that.
     */
    private GuidePopupManager guidePopupManager;
    /**
     * Danmu input box. It starts INVISIBLE, a back press hides it before anything else, and
     * hideNavigationBarIfIdle leaves the navigation bar open while it is visible.
     */
    private ZyEditorView editorView;
    /**
     * Time and battery receiver registered by registerTimeBatteryReceiver on each onResume.
     * unregisterNetworkReceiver sets it to null only after a successful unregister.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set only by applySystemBarMode when the config hides the system bar, so it can be null;
     * updateStatusBarTint checks for that.
     */
    private SystemBarTintManager systemBarManager;
    /**
     * Gold timing task from GoldTask.getInstance("1") in onCreate. It is paused in onPause,
     * resumed in onResume, released and detached in onDestroy, and told about each shown page by
     * onPageShown.
     */
    private GoldTask goldTask;
    /**
     * Reading-duration recorder built in onCreate, with readTimeListener as its callback. onResume
     * starts it, onPause pauses it, and onStop and takeReadDuration ask it for its result.
     */
    private ReadDuration readStatistics;
    /**
     * Created only on cutout screens (DiffShapeScreenUtil.mIsDiffScreen). onConfigurationChanged
     * enables it in landscape and disables it in portrait; onPause disables it and onDestroy drops
     * it.
     */
    private OrientationEventListener orientationListener;
    /**
     * Cached by getDisplayRotation on first use.
     */
    private Display display;
    /**
     * Landscape side last chosen by the orientation listener: -1 before any choice, 1 after the
     * 260–315 degree band, 2 after the 80–135 degree band. It keeps the same side from being
     * requested again on every sensor event.
     */
    private int screenOrientation = -1;
    /**
     * Session for the open book. openBook2 closes it and replaces it when a different book id
     * arrives, so callbacks read the field rather than a copy taken earlier.
     */
    CartoonBookSession cartoonReader;
    private CartoonPaintHead.Page pageInfo;
    /**
     * Main read menu, rebuilt on each showReadMenu and set back to null in its onClosed. Most
     * callers check it for null, and for isShown, before use.
     */
    private WindowCartoonRead readWindow;
    /**
     * Writes reading-config changes such as night mode, brightness and automatic brightness. It is
     * created in onCreate before initView.
     */
    private ConfigChanger configChanger;
    /**
     * Created in createReadTaskProgress, which initTopBar calls from initView during onCreate.
     * Later code uses it without null checks, so that order has to stay.
     */
    private ReadTaskProgressProxy readTaskProgressProxy;
    // ad
    private AdProxy adProxy;
    private int adShowCount;
    private long adLoadTime;
    private boolean adLoaded;
    /**
     * Requested once in initFullVideoAd. If the proxy returns null, the field stays null and later
     * AdUtil calls receive that null.
     */
    private IAdView adView;
    /**
     * Number of distinct chapters entered since the last quit report. updateChapterTracking
     * increments it and reportQuitReading sends it and sets it back to zero.
     */
    private int chapterSwitchCount;
    /**
     * Sum of the intervals reported to readTimeListener. takeReadDuration divides it by 1000 and
     * resets it, so the intervals are treated as milliseconds.
     */
    private long readTimeAccumulated;
    private String bookPath;
    private String sourceTag;
    /**
     * True only while the current DRM dialog is the single-button status-3 kind. Button 11 is then
     * reported as an acknowledgement, and the chapter is reloaded with drmHandled cleared.
     */
    private boolean drmStatusKnown;
    private boolean isPaused;
    private boolean isDestroyed;
    private BookAssetCache bookAssetCache;
    private ReadGoldProgressLayout goldProgressLayout;
    private TopMenuView topMenuView;
    private LinearLayout goldContainer;
    /**
     * Page view whose sale panel was shown last. The fee-page result and message 920037 retry this
     * view.
     */
    private CartoonPageView currentPageView;
    private FrameLayout contentLayout;
    private CartoonPagerAdaper pagerAdapter;
    private CartoonListAdapter listAdapter;
    /**
     * Bottom info bar found in initView. It shows the chapter title, time, battery and read
     * status.
     */
    private CartoonInfoView infoView;
    /**
     * Cleared when the read menu closes and when a book opens. While it is set, message 600 always
     * opens the fee page, and onHeadResult jumps straight to a chapter with a special fee type.
     */
    private boolean isLoading;
    /**
     * Root layout of the screen. It holds goldContainer, receives the window insets and runs the
     * night animation.
     */
    private NightShadowFrameLayout nightShadowLayout;
    private View saleContainer;
    /**
     * Stand-alone page view for loading and error states before the containers have data.
     * onHeadResult hides it once a head with pages arrives.
     */
    private CartoonPageView pageView;
    /**
     * Both containers are looked up lazily in applyLayoutMode, which keeps exactly one of them
     * VISIBLE.
     */
    private CartoonViewPager viewPager;
    /**
     * Danmu switch, read from config in initView and flipped by toggleDanmu.
     */
    private boolean danmakuOn;
    /**
     * Network type name set in onResume. refreshReadStatus shows it as the read status when the
     * chapter file is not on disk, and an empty string replaces an empty or null value.
     */
    private String cartoonToken;
    /**
     * Fee details of the chapter that has to be bought, taken from
     * AutoOrderManager.getDownloadInfo for message 600. The sale panel, resolveChapterId,
     * onBuyClicked and the reward flow all read it.
     */
    ChapterInfo cartoonInfo;
    /**
     * Set by onChapterEnd, which appends the end page only on its first run. onLastChapterReached
     * shows its toast only after this is set.
     */
    private boolean isCatalogLoaded;
    /**
     * True once chapter 1's head is placed first, or once openPreviousChapter has run.
     * onFirstChapterReached shows its toast only when it is set, and openPreviousChapter does its
     * work only once.
     */
    private boolean firstChapterShown;
    private int currentPage;
    /**
     * While true, canAddBookmark returns false. onResume sets it when AutoOrderManager reports
     * dirty, and exitReader clears it.
     */
    boolean chapterLoading;
    /**
     * Set when the book's end page is reached. onPause passes it to
     * ExperienceOpenBookManager.closeBook.
     */
    private boolean chapterFinished;
    /**
     * Set in onHeadResult from head.mReadType (0 for a line comic) or from a stored
     * CartoonOpenType.readType. CartoonHelper receives it as a set of mode flags, and
     * isOrientationAllowed tests single bits of it.
     */
    private int pageCount;
    private boolean landscapeLocked;
    private CartoonListView listView;
    private boolean firstResume = true;
    /**
     * Static flag, written only through setNavigationBarHidden.
     */
    private static boolean hideNavigation = false;
    /**
     * Screen-type value passed to CartoonHelper together with pageCount and orientation to pick
     * pager or list. It is -1 until the first head is handled. After that it comes from the head,
     * a stored open type, or the menu (0 for page by page, 1 for scrolling).
     */
    private int cachedScreenType = -1;
    /**
     * Scroll-state channel to both adapters, attached through setObservable in applyLayoutMode.
     * true is sent on idle, touch and resume; false is sent on the settling or fling state and on
     * pause. exitReader removes all observers.
     */
    private CartoonObservable chapterObservable = new CartoonObservable();
    /**
     * Allows one DRM dialog at a time. handleDrmError sets it. It is cleared by the dialog's
     * buttons, by head messages 910017 and 910018, by the reset in onResume, and by activity
     * results.
     */
    private boolean drmHandled = false;
    /**
     * Set when a DRM dialog is shown and by the eye-protection callback. onResume then forces the
     * eye-protection state again and clears it.
     */
    private boolean drmDialogPending = false;
    /**
     * Chapter id last seen by updateChapterTracking; -1 until the first page.
     */
    private int lastChapterId = -1;
    private boolean adClosed = false;
    private boolean adRequested = false;
    private boolean canShowAd = true;
    /**
     * Lets checkVipPrivilege pass without the VIP privilege.
     */
    boolean freeReadGranted = false;
    private boolean goldTaskStarted = false;
    private List<String> exposedEvents = new ArrayList<>();
    /**
     * Set on both containers in applyLayoutMode and called when scrolling runs past the first or
     * last chapter.
     */
    private ChapterEdgeListener chapterEdgeListener = new ChapterEdgeListener() {
        @Override
        public void onFirstChapterReached() {
            if (firstChapterShown) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }

        @Override
        public void onLastChapterReached() {
            // 1秒内不重复提示
            if (isCatalogLoaded && (System.currentTimeMillis() - lastChapterTipTime > 0L
                    && System.currentTimeMillis() - lastChapterTipTime < 1000L ? 1 : 0) == 0) {
                APP.showToast(R.string.cartoon_read_lastest_chapter);
                openReadEndFragment();
                // Stored statically, so another instance of this activity also stays quiet for the
                // next second.
                lastChapterTipTime = System.currentTimeMillis();
            }
        }
    };
    /**
     * PageEventHandler holds only a weak reference to the activity, so the adapters and page views
     * holding this listener do not keep a finished activity reachable through it.
     */
    private CartoonPageView.PageViewListener pageListener = new PageEventHandler(this);
    private int retryCount = 0;
    /**
     * Shared by two uses. onHeadResult stores head.mOpenType in it, and updateChapterTracking
     * later stores the last page index in it. switchPageTurnMode reports whether it is 0.
     */
    private int lastPageIndex = -1;
    /**
     * Set once a later page index or chapter differs from the previous one.
     */
    private boolean pageChanged = false;
    private int lastOrientation = -1;

    /**
     * ReadDuration reports intervals here, and they add up until takeReadDuration reads them.
     */
    private ReadTimeListener readTimeListener = new ReadTimeListener() {

        @Override
        public void onReadTime(long interval) {
            readTimeAccumulated += interval;
        }
    };

    /**
     * Handles message 910019. It marks the chapter finished and toasts when the flag is true. Only
     * on its first call does it append the end page to the active adapter and redraw, keeping the
     * pager index inside the new size. Once isCatalogLoaded is set, later calls stop after the
     * toast.
     */
    private void onChapterEnd(boolean activate) {
        chapterFinished = true;
        if (activate) {
            APP.showToast(R.string.cartoon_read_over);
        }
        if (isCatalogLoaded) {
            return;
        }
        CartoonPageAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.appendEndPage();
            // Same helper as getCurrentPageContainer, so the redraw reaches the container that is
            // on screen.
            if (CartoonHelper.isViewPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                // Update view pager
                int id = viewPager.getCurrentIndex();
                // Clamps to the last valid position: index 12 with 12 items becomes 11.
                if (id >= adapter.getSize()) {
                    id = adapter.getSize() - 1;
                }
                // The adapter is refreshed before the index is set again, so the index applies to
                // data that already includes the end page.
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentIndex(id);
            } else {
                // Update list view
                if (listView.getFirstVisiblePosition() >= adapter.getSize()) {
                    adapter.getSize();
                }
                listAdapter.notifyDataSetChanged();
            }
        }
        // Set last, so a second 910019 only shows the toast.
        isCatalogLoaded = true;
    }

    private void cancelDelayedMessage() {
        // Drops the pending 451 rest reminder. onPause calls this, and scheduleRestReminder arms
        // the reminder again on resume.
        getHandler().removeMessages(451);
    }

    private int getDisplayRotation() {
        // The display is fetched once and cached. The result is a Surface.ROTATION_* value, or -1
        // when no display is available.
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        return display != null ? display.getRotation() : -1;
    }

    // Danmu
    private void toggleDanmu() {
        // Make switch
        danmakuOn = !danmakuOn;

        // Change configure
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmakuOn);

        // Change danmu
        danmuController.setDanmuEnabled(danmakuOn);

        // check readwindow visibility
        if (readWindow != null && readWindow.isShown()) {
            // Only a menu that is shown is updated. The config change above is what keeps the new
            // state for later.
            readWindow.setCartoonDanmuCheck(danmakuOn);
        }

        // Show toast
        if (danmakuOn) {
            APP.showToast(R.string.menu_setting_cartoon_danmu_open);
        } else {
            APP.showToast(R.string.menu_setting_cartoon_danmu_close);
        }
    }

    // 对指定章节中未显示购买页的页面显示错误状态
    private void updatePageLoading(int chapId) {
        // Callers pass result.mHeader.loadingState as chapId. Children are checked from last to
        // first: a child tagged with an invalid page index (a placeholder) of that chapter that is
        // not showing a sale panel switches to its error view. An empty container falls back to
        // pageView. With no container at all, pageView shows the error only while no chapter head
        // is loaded.
        ViewGroup container = getCurrentPageContainer();
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView view = (CartoonPageView) container.getChildAt(i);
                    CartoonPaintHead.Page info = (CartoonPaintHead.Page) view.getTag(R.id.tag_key);
                    if (CartoonBookUtils.isInvalidPageIndex(info) && view.getChapterId() == chapId && !view.isSaleShown()) {
                        view.showError();
                    }
                }
            } else {
                if (!pageView.isSaleShown()) {
                    pageView.showError();
                }
            }
        } else {
            if (paintHeads != null && paintHeads.size() < 1 && !pageView.isSaleShown()) {
                pageView.showError();
            }
        }
    }

    /**
     * Logs a gold-button click for the open book, with button_type set to the caller's code ("2"
     * from the gold progress view). ext is a nested map flattened with toString into a single
     * field.
     */
    private void reportGoldClick(String content) {
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", cartoonReader.getBookItem().mName);
            map.put("page_key", String.valueOf(cartoonReader.getBookId()));
            map.put("cli_res_type", "gold");

            SimpleArrayMap<String, String> ext = new ArrayMap<String, String>();
            ext.put("button_type", content);
            map.put("ext", ext.toString());
            BEvent.clickEvent(map, false, null);
        }
    }

    /**
     * Handles message 920014 after a danmu is sent: it closes the progress dialog, shows a toast
     * and hides the editor. handleMessage then falls through and attaches the danmu again.
     */
    private void onDanmuPublished() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        if (editorView != null) {
            editorView.disapear();
        }
    }

    /**
     * Passes with the VIP privilege or freeReadGranted. Otherwise it returns false and posts the
     * privilege dialog 300 ms later with source "book_transverse". switchScreen uses it to block
     * the orientation switch.
     */
    private boolean checkVipPrivilege() {
        boolean flag = PrivilegeManager.getInstance().hasVipPrivilege(false);
        if (!flag) {
            flag = freeReadGranted;
        }

        if (!flag) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_transverse");
                    PrivilegeManager.getInstance().showPrivilegeDialog(0, false, -1, bundle);
                }
            }, 300L);
        }
        return flag;
    }

    /**
     * Handles message 412. arg1 is the chapter id, arg2 a resource id used in reports, obj the
     * message text, and the data bundle carries KEY_DRM_STATUS. Nothing happens when the activity
     * is finishing, a dialog is already being handled, or the chapter is not the one the session
     * is loading. Auto-order books retry at once without a dialog; all other books get a dialog
     * whose buttons depend on the status.
     */
    private void handleDrmError(Message msg) {
        if (isFinishing()) {
            return;
        }

        if (drmHandled) {
            return;
        }

        final int chapterId = msg.arg1;
        if (cartoonReader.loadingChapterId != chapterId) {
            return;
        }

        // Set before any branch, so further 412 messages are dropped until a button or a head
        // result clears it.
        drmHandled = true;

        // 订阅书籍不出提示弹窗
        if (AutoOrderManager.isAutoOrderBook(cartoonReader.getBookItem().mBookID)) {
            // Auto-order books skip the dialog. The chapter id is queued in pendingIds and
            // requested again, the same pairing that the dialog buttons and loadChapterData use.
            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
            loadChapter(chapterId, 11);
            return;
        }

        // The text comes from msg.obj, with a resource string used when it is null or empty.
        String message = msg.obj != null ? msg.obj.toString() : "";
        if (STR.isEmptyNull(message)) {
            message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        }
        final String drmMsg = message;
        final int resId = msg.arg2;
        // Button ids: 1 and 12 only clear drmHandled, 13 reports and opens the VIP page, and every
        // other id goes to default, where 11 means buy, or acknowledge for status 3.
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int id, Object data) {
                // Any button resumes the danmu 5 seconds later.
                danmuController.resumeDelayed(5000L);
                switch (id) {
                    case 1:
                    case 12:
                        // Clearing drmHandled lets the next 412 message show the dialog again.
                        drmHandled = false;
                        break;
                    case 13:
                        Map<String, String> map1 = new ArrayMap<String, String>();
                        map1.put("page_type", "reading");
                        map1.put("page_key", cartoonReader.getBookId());
                        map1.put("cli_res_type", "buy_vip");
                        map1.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(map1, true, null);
                        vipPageOpened = true;
                        String url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.URL_VIP),
                                "pk=CLI_my_vip&pca=reading");
                        EntranceRouter.openUrl(ActivityCartoon.this, url, false, false);
                        break;
                    default:
                        // A buy press with an unknown status reports "buy" and reloads while
                        // drmHandled stays true. Every other press reports "know" or "cancel",
                        // clears drmHandled and reloads the chapter as well.
                        boolean buy = id == 11;
                        // 尝试加载
                        if (buy && !drmStatusKnown) {
                            Map<String, String> map = new ArrayMap<String, String>();
                            map.put("page_type", "reading");
                            map.put("page_key", cartoonReader.getBookId());
                            map.put("cli_res_type", "buy");
                            map.put("cli_res_name", "drm弹窗");
                            BEvent.clickEvent(map, true, null);
                            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
                            loadChapter(chapterId, 11);
                        } else {
                            if (buy && drmStatusKnown) {
                                // 信息上报
                                Map<String, String> map = new ArrayMap<String, String>();
                                map.put("page_type", "reading");
                                map.put("page_key", cartoonReader.getBookId());
                                if (cartoonReader.getBookItem() != null && !STR.isEmptyNull(cartoonReader.getBookItem().mName)) {
                                    map.put("page_name", cartoonReader.getBookItem().mName);
                                }
                                map.put("cli_res_type", "know");
                                map.put("cli_res_id", String.valueOf(resId));
                                map.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(map, true, null);
                            } else {
                                // 信息上报
                                Map<String, String> map = new ArrayMap<String, String>();
                                map.put("page_type", "reading");
                                map.put("page_key", cartoonReader.getBookId());
                                map.put("cli_res_type", "cancel");
                                map.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(map, true, null);
                            }
                            drmHandled = false;
                            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
                            loadChapter(chapterId, 11);
                        }
                        break;
                }
            }
        });
        // Default layout is cancel plus the positive button with no neutral one. Status 1 adds the
        // neutral button; status 3 keeps only one button, with its own text.
        String btn1 = getString(R.string.btn_cancel);
        String btn2 = "";
        String btn3 = getString(R.string.drm_error_dialog_positive);
        int drmStatus = 0;
        // Reset for each dialog, so an earlier status 3 does not carry over.
        drmStatusKnown = false;
        if (msg.getData() != null) {
            drmStatus = msg.getData().getInt("KEY_DRM_STATUS");
        }
        if (1 == drmStatus) {
            btn2 = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == drmStatus) {
            btn3 = getString(R.string.drm_error_dialog_single_btn);
            drmStatusKnown = true;
            btn1 = "";
            btn2 = "";
        }

        // Exposure event for the dialog, sent before it is shown.
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", String.valueOf(cartoonReader.getBookId()));
        if (cartoonReader.getBookItem() != null && !STR.isEmptyNull(cartoonReader.getBookItem().mName)) {
            map.put("page_name", String.valueOf(cartoonReader.getBookItem().mName));
        }
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(map, true, null);

        // Marked before showDialog; onResume reads it and clears it.
        drmDialogPending = true;
        getAlertDialogController().showDialog(ActivityCartoon.this, drmMsg, getString(R.string.ask_tital), btn1, btn2, btn3, true, false);
    }

    // 返回累计阅读秒数并清零
    private long takeReadDuration() {
        // Example: 2,999 ms accumulated returns 2, and the remaining 999 ms is dropped by the
        // reset. readStatistics.onResult(false) runs before the sum is read.
        if (readStatistics != null) {
            readStatistics.onResult(false);
        }
        long seconds = readTimeAccumulated / 1000L;
        readTimeAccumulated = 0L;
        return seconds;
    }

    private ViewGroup getCurrentPageContainer() {
        // Picks the container with isViewPagerMode, while getCurrentAdapter picks the adapter with
        // isPagerMode. Both are CartoonHelper calls with the same three inputs.
        if (CartoonHelper.isViewPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
            return viewPager;
        }
        return listView;
    }

    private Bitmap getCurrentPageBitmap() {
        // Returns the bitmap of the on-screen child tagged with the session's current page and
        // chapter, searching from the last child. The result is null when that page is not laid
        // out or there is no container. Menu item 36 passes this bitmap to the report dialog.
        ViewGroup container = getCurrentPageContainer();
        if (container != null) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView view = (CartoonPageView) container.getChildAt(i);
                CartoonPaintHead.Page info = (CartoonPaintHead.Page) view.getTag(R.id.tag_key);
                if (info != null && info.index == cartoonReader.getCurrentPageIndex()
                        && info.owner.mChapID == cartoonReader.getCurrentChapterId()) {
                    return view.getBitmap();
                }
            }
        }
        return null;
    }

    // 阅读任务事件、书籍id、书名
    private Triple<String, String, String> getReadTaskEventInfo() {
        // Bundles the read task's content event with the book id and name for tracking. The id and
        // name stay null when there is no session or book item.
        String readTaskContentEvent = readTaskProgressProxy.getReadTaskContentEvent();
        String bookId = null;
        String bookName = null;
        if (cartoonReader != null) {
            bookId = cartoonReader.getBookId();
            if (cartoonReader.getBookItem() != null) {
                bookName = cartoonReader.getBookItem().mName;
            }
        }
        return new Triple<>(readTaskContentEvent, bookId, bookName);
    }

    private void updateAutoOrder() {
        // Copies a recorded auto-order choice into the book item as 1 or 0. Books without a record
        // are left alone. updateAutoOrder(int) writes only when the value actually changes.
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            int bookId = cartoonReader.getBookItem().mBookID;
            if (ReadSettingManager.getInstance().hasAutoOrderRecord(bookId)) {
                if (ReadSettingManager.getInstance().isAutoOrder(bookId)) {
                    updateAutoOrder(1);
                } else {
                    updateAutoOrder(0);
                }
            }
        }
    }

    /**
     * Static. It is cleared when a result for request 8451 or 28672 comes back OK, and set again
     * when any head message 910012, 910017 or 910018 arrives. isAdEnabled exposes it.
     */
    private static boolean adEnabled = true;

    /**
     * The page last passed to updatePosition. It is a Page, not a chapter head, and is null before
     * the first page and after openBook2.
     */
    private CartoonPaintHead.Page currentChapter;
    /**
     * Set when a brightness slider moves. The settings window's onClosed reports the change once
     * and clears it.
     */
    private boolean brightnessChanged = false;
    boolean isVip = false;
    /**
     * Where the reader was opened from. saveOpenReadSource copies it, together with the billboard
     * below, from APP's globals, and both go out with start_read_novel.
     */
    private String openReadFrom;
    private String openReadBillboard;
    /**
     * Becomes true after the first head with pages is handled. As a result, only that first head
     * can be forced into portrait for users without VIP or a local asset.
     */
    private boolean isTaskRegistered = false;

    /**
     * Night state as toggled from the menu. toggleNightMode flips it and passes it to
     * configChanger.
     */
    private boolean nightModeOn;
    /**
     * Set by message 200104 and cleared by 200101. While it is set and the current page is paid,
     * scrollPage and scrollToCurrentPage do nothing. On a free page they clear it and go on.
     */
    private boolean drmErrorShown;
    /**
     * Reading time stored before the running span, in the same milliseconds that getReadDuration
     * adds to it.
     */
    private int elapsedBase;


    public static boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * Runs once per activity; a non-null adView returns early. The ad view gets the book id and
     * name as extras, and elapsedBase starts from the duration stored for this book. A negative
     * stored value means there is no row yet, so the base becomes 0 and a row with 0 is inserted
     * for the current user. It needs cartoonReader, which is why initAdProxy runs at the end of
     * onCreate.
     */
    private void initFullVideoAd() {

        if(adView != null){
            return;
        }

        adView = adProxy.getAdView(this, getHandler(), "CARTOON_FULL_VIDEO");
        if (adView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("book_id", cartoonReader.getBookId());
        bundle.putString("book_name", cartoonReader.getBook().mName);
        adView.setExtras(bundle);

        elapsedBase = CommonDBAdapter.getInstance()
                .queryCartoonFullVideoDuration(cartoonReader.getBookId());

        if (elapsedBase < 0) {

            elapsedBase = 0;

            CommonDBAdapter.getInstance()
                    .insertCartoonFullVideoDuration(Account.getInstance().getUserName(), cartoonReader.getBookId(), 0L);
        }
    }

    /**
     * Arguments for AdUtil's load and show checks: the command name, the reading time from
     * getReadDuration, and whether the page's chapter is paid. A page whose chapter can't be
     * resolved counts as paid.
     */
    private Bundle buildAdBundle(CartoonPaintHead.Page currentPage) {

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_load_ad");
        bundle.putInt("param_duration", getReadDuration());
        bundle.putBoolean("is_asset", isPaidChapter(currentPage));

        return bundle;
    }

    /**
     * Takes the open source from APP's globals and clears them there, so a later open without a
     * source does not reuse them, then sends start_read_novel. onCreate calls this before
     * cartoonReader exists, so that event goes out without the item, chapter and progress fields.
     */
    private void saveOpenReadSource() {

        openReadFrom = APP.mCurOpenReadFrom;
        openReadBillboard = APP.mCurOpenReadBillboard;

        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;

        trackStartRead();
    }

    /**
     * Hides the soft keyboard when the input method is active. Any failure is only printed.
     */
    private void hideSoftKeyboard() {

        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies full screen or not from mEnableShowSysBar, clearing the opposite window flag first.
     * It is skipped while a menu is shown, because the menus show the bars while open and hide
     * them again in their onClosed.
     */
    private void applySystemBarMode() {

        if (mControl.hasShowMenu()) {
            return;
        }

        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarManager = SystemBarUtil.getSystemBar(ActivityCartoon.this, false);
            updateStatusBarTint();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(ActivityCartoon.this);
        }
    }

    /**
     * ProxyFactory may return null; a plain AdProxy is used instead, so initFullVideoAd always
     * gets a proxy.
     */
    private void initAdProxy() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        initFullVideoAd();
    }

    /**
     * Chapter to retry after a fee or DRM result: the fee info's chapter first, then the session's
     * paint id, and -1 when neither exists.
     */
    private int resolveChapterId() {
        if (cartoonInfo != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonParserFee.mChapterId=" + cartoonInfo.chapterId);
            return cartoonInfo.chapterId;
        } else if (cartoonReader != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonReader.getPaintId()=" + cartoonReader.getPaintId());
            return cartoonReader.getPaintId();
        }
        LOG.I("GZGZ_cartoon", "getChapterId()=-1");
        return -1;
    }

    /**
     * 夜间模式
     */
    private void toggleNightMode() {

        // Flips night mode and syncs the config, the menu checkbox and the night animation. The
        // navigation bar color changes only when the system bar is hidden, and the status bar tint
        // and light mode are refreshed last. The tracking events read the mode back from config,
        // so they report the state after the change.
        nightModeOn = !nightModeOn;
        configChanger.enableNightMode(nightModeOn, false);
        if(readWindow != null){
            readWindow.refreshWhenNightChanged();
        }

        TaskMgr.getInstance().addFeatureTask(9);
        nightShadowLayout.startNightAnim(nightModeOn);
        if(readWindow != null){
            readWindow.setNightCheck(nightModeOn);
        }

        if(cartoonReader != null) {
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "夜间" : "日间");
        }

        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), getNightBackgroundColor());
        }
        
        Map<String, String> clickData = new ArrayMap<>();
        clickData.put("bar", "mutil");
        clickData.put("page_type", "reading");
        clickData.put("cli_res_type", "switch_day_and_night");
        clickData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode"
                : "day_mode");
        clickData.put("book_type", "cartoon");
        BEvent.clickEvent(clickData, true, null);

        updateStatusBarTint();
        updateStatusBarMode();

    }

    /**
     * Builds and shows the more-settings window (id 900000001). Its tags switch to page by page
     * (cachedScreenType 0) or scrolling (1) and reapply the layout, switch orientation, toggle eye
     * protection, or open the full settings page. The brightness slider runs from 10 to 100 and
     * maps to the 0–1 value of the active day or night setting.
     */
    private void showMenuWindow() {
        if (cartoonReader != null && cartoonReader.getBook() != null ) {
            CollectionEventReporter.reportClickWithBlock("reading",
                    cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "set_up",
                    "设置", "button_bar", "底部按钮栏", null);
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "阅读设置");
        }
        final WindowCartoonReadMore readMore = new WindowCartoonReadMore(this);
        menuWindow = readMore;
        readMore.isImmersive = isEnableImmersive();
        readMore.setScreenPortrait(isScreenPortrait());
        readMore.setBookVip(isVip, cartoonReader.getBookId());
        readMore.setOnMenuOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    toggleEyeProtect(readMore);
                } else if ("LEFT_RIGHT".equals(tag)) {
                    setReadDirection(true);
                    // Recorded before applyReadMode, so the layout is computed with the new type.
                    cachedScreenType = 0;
                    applyReadMode();
                    readMore.setReadModeByPage(true, isOrientationAllowed(true));
                    if (cartoonReader != null){
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", "左右翻页");
                    }
                } else if ("UP_DOWN".equals(tag)) {
                    setReadDirection(false);
                    cachedScreenType = 1;
                    applyReadMode();
                    readMore.setReadModeByPage(false, isOrientationAllowed(false));
                    if (cartoonReader != null){
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", "上下翻页");
                    }
                } else if ("ADJUST_SCREEN_LL".equals(tag)) {
                    if (cartoonReader != null){
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", isScreenPortrait()?"横屏开启":"横屏关闭");
                    }
                    // switchScreen may refuse, for example without VIP or in multi-window mode;
                    // the window is dismissed either way.
                    switchScreen();
                    mControl.dissmiss(readMore.getId());
                } else if ("SETTING".equals(tag)) {
                    openMoreSettings();
                    mControl.dissmiss(readMore.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        boolean autoBrightness;
        float brightness;
        // Day and night keep separate brightness settings, and the slider opens on the active one.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }

        // Example: a stored brightness of 0.45 opens the slider at 45. Moving it to 60 stores 0.6
        // and turns off automatic brightness for that mode.
        readMore.initBrightInfo(100, 10, (int) (brightness * 100), autoBrightness,
                new ListenerBright() {
                    @Override
                    public void onChangeBright(float value) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(value / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(value / 100);
                            configChanger.enableAutoBrightness(false);
                        }
                        // Applies the new value to the window right away.
                        setBrightnessToConfig();
                        brightnessChanged = true;
                    }

                    @Override
                    public void onSeekBright(float value) {

                    }

                    @Override
                    public void onSwitchProtectEyes(boolean isEnable) {

                    }

                    @Override
                    public void onSwitchNight(boolean isEnable) {

                    }

                    @Override
                    public void onSwitchSys(boolean isEnable) {

                    }
                }, new ListenerEye() {

                    @Override
                    public void onProtectEyes() {
                        toggleEyeProtect(readMore);
                    }
                });
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }

        readMore.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int orient) {
                // Reports the brightness change once per opening, after the window closes.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> clickData = new ArrayMap<>();
                    clickData.put("bar", "mutil");
                    clickData.put("page_type", "reading");
                    clickData.put("cli_res_type", "change_brightness");
                    clickData.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    clickData.put("book_type", "cartoon");
                    BEvent.clickEvent(clickData, true, null);
                }
                menuWindow = null;
                // Restores full screen after the window closes when the config hides the system
                // bar.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);

            }

            @Override
            public void onOpened(int orient) {
                if (cartoonReader != null && cartoonReader.getBook() != null) {
                    CollectionEventReporter.reportSettingsWindowExpose(cartoonReader.getBook().mName, "" + cartoonReader.getBook().mBookID, "1");
                }
            }
        });
        // In landscape the window is told to refresh its layout.
        readMore.setNeedRefresh(!APP.isScreenPortrait);
        mControl.show(900000001, readMore);
        // Set after show, so the window marks the current mode and whether the other mode is
        // allowed in this orientation.
        boolean isHorizontal = CartoonHelper.isReadByPage(cachedScreenType, pageCount, isScreenPortrait());
        readMore.setReadModeByPage(isHorizontal, isOrientationAllowed(isHorizontal));
    }

    /**
     * 举报
     */
    private void openReportPage() {
        // Posts the book and the current page to the report page. Both cid and page carry
        // currentChapter.index. The names fall back to the book's name and an empty chapter title
        // while no page is current. Parameters go as a sorted post body, not in the URL.
        if (cartoonReader != null) {
            String bookName = currentChapter != null && currentChapter.owner != null ? currentChapter.owner.mBookName : cartoonReader.getBook().mName;
            String chapterTitle = currentChapter != null && currentChapter.owner != null ? currentChapter.owner.mChapName : "";
            String chapterId = currentChapter != null ? String.valueOf(currentChapter.index) : "";
            Map<String, String> parames = new HashMap<>();
            parames.put("bid", cartoonReader.getBookId());
            parames.put("bname", bookName);
            parames.put("btype", "2");
            parames.put("cid", chapterId);
            parames.put("cname", chapterTitle);
            parames.put("page", chapterId);
            Bundle mext = new Bundle();
            String url = URL.URL_BOOK_REPORT;
            mext.putString("url", URL.appendURLParam(url));
            String postData = Util.getSortedParamStr(parames);
            mext.putString("postData", postData);
            mext.putBoolean("newActivity", true);
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = bookName;
            data.page_key = cartoonReader.getBookId();
            data.cli_res_type = "report";
            data.cli_res_name = "举报";
            data.block_id = "window";
            data.block_pos = "查看更多弹窗";
            Util.clickEvent(data);
            DynamicPluginLauncher.launchUrl(ActivityCartoon.this, url, mext);
        }
    }

    /**
     * 切换护眼模式
     */
    private void toggleEyeProtect(WindowCartoonReadMore readMore) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // tg is the state after the switch: "1" when protection is off now and is being turned on.
        params.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
        params.put("bid", cartoonReader.getBookId());
        BEvent.event("eyeProtec_open", params);
        if(cartoonReader != null) {
            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读设置", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "护眼关闭" : "护眼开启");
        }
        // The callback only sets drmDialogPending, which makes onResume force the eye-protection
        // state again.
        Util.changeProtectEyesMIUILocal(null, !ConfigMgr.getInstance().getReadConfig().mProtectEyes, new Runnable() {
            @Override
            public void run() {
                drmDialogPending = true;
            }
        }, null);
        // Read after the change, so the feature task is counted only when protection ended up on.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            TaskMgr.getInstance().addFeatureTask(4);
        }
        readMore.updateEyeStatus();
    }

    /**
     * 翻页
     */
    private void scrollPage() {
        // Moves one screen forward; volume down and menu code 910024 land here. In page mode the
        // pager turns a page. In scroll mode the list scrolls by minus half its height over 200
        // ms, for example -960 px on a 1,920 px list.
        if (drmErrorShown) {
            if (isPaidChapter(currentChapter)) {
                return;
            } else {
                drmErrorShown = false;
            }
        }

        boolean isHorizontal = CartoonHelper.isReadByPage(cachedScreenType, pageCount, isScreenPortrait());

        if (isHorizontal) {
            if (null != viewPager) {
                viewPager.turnPage();
            }
        } else {
            if (null != listView) {
                int offset = -listView.getHeight() / 2;
                listView.scrollPageBy(offset, 200);
            }
        }

    }

    /**
     * Night mode read from config when the read menu opens, used for its checkbox.
     */
    private boolean nightMode;
    /**
     * Uptime at which the current reading span started; 0 means no span is running.
     */
    private long startTime;
    /**
     * The audio entry's exposure is reported once per activity.
     */
    private boolean audioExposed;
    /**
     * Set when the book is added to the shelf from the menu or from the exit dialog. finish sends
     * the not-added event only while it is false.
     */
    private boolean addedToShelf;

    /**
     * Landscape side recorded by adjustInfoViewPadding: -1 unknown, 1 for ROTATION_90, 2 for
     * ROTATION_270. It is set once and then kept. The read menu adds padding only for 2 in
     * landscape.
     */
    private int drmStatusCode = -1;

    // Builds the read menu window, wires its listeners and shows it (or closes an open menu).
    private void showReadMenu() {
        // Calling again while the menu is open closes it instead.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu()) {
            return;
        }
        SystemBarUtil.openNavigationBar(this);
        // A new window for each opening; its onClosed sets the field back to null.
        readWindow = new WindowCartoonRead(this, cartoonReader == null ? "" : cartoonReader.getBookId(), cartoonReader != null && cartoonReader.isGiftAvailable());
        readWindow.setNeedAdjustPadding(!isScreenPortrait() && drmStatusCode == 2);
        readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View view) {
                if (id == 36) {
                    // The red dot on item 36 is visible only while the book has a positive
                    // red-point count.
                    int count = ReaderUtils.getRedPointCount(Integer.parseInt(cartoonReader.getBookId()));
                    if (count > 0) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        // When the config hides the system bar, the bars are shown while the menu is open and
        // hidden again in onClosed.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), getNightBackgroundColor());
            if (DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
            } else {
                SystemBarUtil.setSystemBarEnabled(systemBarManager, true);
            }
            showSystemStatusBar();
            updateStatusBarMode();
            // Pads the menu below the status bar, which is now visible.
            readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
        }
        nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        TaskMgr.getInstance().addFeatureTask(9);
        readWindow.isImmersive = isEnableImmersive();
        readWindow.setCol(4);
        readWindow.setMenus(IMenu.initCartoonReadMenu());
        readWindow.setNightCheck(nightMode);
        readWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    hideSystemStatusBar();
                }
                // The navigation bar stays open while the more-settings window, opened from this
                // menu, is still showing.
                if (!mControl.isShowing(900000001)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                isLoading = false;
                readWindow = null;
            }
        });

        readWindow.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowId, int item, int step, int checkID) {
                // Menu bar item ids handled here: 36 report dialog, 19 night mode, 3 and 16
                // bookmark events, 23 share, 33 exit, 34 download, 8 book circle, 12 reward, 18
                // add to shelf, 38 gift, 21 update notification, 22 report.
                switch (item) {
                    case 36:
                        BEvent.event("func_more");
                        // Dialog height is 170 dp on screens with density up to 1.5 and 150 dp
                        // above that.
                        int height = Util.dipToPixel(APP.getAppContext(), getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
                        // The old share picture is deleted before the current page bitmap is taken
                        // for the dialog.
                        FILE.delete(CartoonBookUtils.getShareCartoonPicPath(cartoonReader.getCartoonPath()));
                        Bitmap bitmap = getCurrentPageBitmap();
                        ReaderUtils readerUtils = new ReaderUtils(Integer.parseInt(cartoonReader.getBookId()));
                        readerUtils.showReportDialog(ActivityCartoon.this, mControl, this, !cartoonReader.isInBookshelf(), cartoonReader.isSubscribed(), false, false, checkID, height, bitmap, cartoonReader.getCategory());
                        break;
                    case 19:
                        toggleNightMode();
                        break;
                    case 3:
                        addBookmark();
                        if (cartoonReader != null && cartoonReader.getBook() != null) {
                            SimpleArrayMap map = new ArrayMap<>();
                            map.put("type", "open");
                            CollectionEventReporter.reportClickWithBlockAndExt("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, map);
                        }
                        break;
                    case 16:
                        if (cartoonReader.isBookmarkEnabled() && cartoonReader.getBook() != null) {
                            SimpleArrayMap map = new ArrayMap<>();
                            map.put("type", "close");
                            CollectionEventReporter.reportClickWithBlockAndExt("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, map);
                        }
                        break;
                    case 23:
                        mControl.dissmiss(900000000);
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "顶部菜单操作", "分享");
                        shareApk();
                        break;
                    case 33:
                        mControl.dissmiss(windowId);
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };
                        // Finishing waits 200 ms after the menu dismissal has started.
                        getHandler().postDelayed(runnable, 200);
                        break;
                    case 34: // 下载
                        mControl.dissmiss(windowId);
                        CartoonBookUtils.showSelectionsFragment(cartoonReader.getBookId(), "", 0);
                        BEvent.event("dwnBar_click");
                        break;
                    case 8:
                        if (cartoonReader != null) {
                            // Opening the circle resets its stored recent count for this book to
                            // 0.
                            SPHelper.getInstance().setInt("circle_recent_count" + cartoonReader.getBookId(), 0);
                            if (cartoonReader.getBook() != null) {
                                CollectionEventReporter.reportClickWithBlock("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "circle", "书圈", "window", "查看更多弹窗", null);
                            }
                        }
                        String url = URL.URL_BOOK_BBS + cartoonReader.getBookId() + "&cid=" + cartoonReader.getChapterId() + "&pk=client_Cartoon";
                        // The page opens 250 ms later, after the menu work above.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EntranceRouter.openUrl(ActivityCartoon.this, url, false);
                            }
                        }, 250);

                        break;
                    case 12:
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("type", "cartoon");
                        BEvent.event("bkReward", map);
                        String utlX = URL.URL_BOOK_REWARD + cartoonReader.getBookId() + "&pk=client_reReward&type=" + "cartoon";
                        EntranceRouter.openUrl(ActivityCartoon.this, utlX, false);
                        break;
                    case 18:
                        addedToShelf = true;
                        if (cartoonReader != null && cartoonReader.getBook() != null) {
                            // Clears the temporary-insert record that openBook2 checks before
                            // deleting the previous book.
                            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(cartoonReader.getBook().mBookID, cartoonReader.getBook().mFile);
                        }
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "顶部菜单操作", "加入书架");
                        SensorsDataHelper.trackJoinBookshelf(cartoonReader.getBookId(), true, "阅读页菜单");
                        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));

                        ArrayMap<String, String> clickMap = new ArrayMap<>();
                        clickMap.put("page_type", "reading");
                        clickMap.put("page_key", cartoonReader.getBookId());
                        clickMap.put("cli_res_type", "fn_join_bookshelf");
                        PluginRely.clickEvent(clickMap, true, null);
                        break;
                    case 38:
                        mControl.dissmiss(windowId);
                        openSendGift();
                        break;
                    case 21:
                        // Without a login, the login page opens and the press ends there; it has
                        // to be repeated afterwards.
                        if (!PluginRely.isLoginSuccess()) {
                            PluginRely.login(ActivityCartoon.this);
                            break;
                        }
                        // Notifications are enabled directly when push is allowed or the book is
                        // already subscribed. Otherwise a dialog offers the system settings.
                        if (PushHelper.isPushEnabled() || cartoonReader.isSubscribed()) {
                            cartoonReader.enableNotification();
                        } else {
                            showPushPermissionDialog();
                        }
                        break;
                    case 22:
                        openReportPage();
                        break;

                }
            }
        });
        readWindow.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View v) {
                if (item == null) {
                    return;
                }
                // Grid item ids: 15 danmu, 4 more settings, 1 catalog, 14 night mode.
                switch (item.mId) {
                    case 15:
                        if (cartoonReader != null && cartoonReader.getBook() != null) {
                            SimpleArrayMap map = new ArrayMap<>();
                            map.put("type", danmakuOn ? "close" : "open");
                            clickEvent("reading", cartoonReader.getBook().mName, cartoonReader.getBookId(), "danmaku_set", map);
                        }
                        toggleDanmu();
                        break;
                    case 4:
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        showMenuWindow();
                        break;
                    case 1:
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        BEvent.event("catalog");
                        // The catalog opens 200 ms after the menu is dismissed and receives the
                        // current chapter id.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "目录");
                                Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                intent.putExtra("cartoonId", cartoonReader.getBookId());
                                intent.putExtra("bookName", cartoonReader.getBook().mName);
                                intent.putExtra("readingChapterId", cartoonReader.getChapterId());
                                startActivity(intent);
                                BEvent.event("catalog_view");
                            }
                        };
                        getHandler().postDelayed(runnable, 200);
                        break;
                    case 14:
                        toggleNightMode();
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View v) {

            }
        });

        // Sets up the progress bar and chapter buttons on the new window before it is shown.
        setupReadWindow(readWindow);
        readWindow.setAudioShowClickListener(new PlayTrendsView.AudioShowClickListener() {
            @Override
            public void onExposed() {
                // Reported only on the first exposure in this activity.
                if (!audioExposed){
                    Map<String,String> map = new ArrayMap<>();
                    map.put("page_type","reading");
                    map.put("page_key",cartoonReader.getBookId());map.put("cli_res_type","expose");
                    map.put("block_type","fn_play");
                    BEvent.showEvent(map,true,null);
                    audioExposed = true;
                }

            }

            @Override
            public void onClick() {
                Map<String,String> map = new ArrayMap<>();
                map.put("page_type","reading");
                map.put("page_key",cartoonReader.getBookId());map.put("cli_res_type","fn_play");
                BEvent.clickEvent(map,true,null);

            }
        });
        // The checks are repeated when the runnable runs, because the menu state can change during
        // the delay (100 ms in immersive mode, otherwise the next loop).
        final Runnable showMenuRunnable = new Runnable() {
            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                if (!mControl.canOpenMenu()) {
                    return;
                }
                mControl.show(900000000, readWindow);
            }
        };
        getHandler().postDelayed(showMenuRunnable, readWindow.isImmersive ? 100 : 0);
        // Gift guide, 200 ms later. It is shown only when it has not been shown before, the book
        // has a nonzero id, gifts are available, and the menu shows its gift entry.
        nightShadowLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cartoonReader != null && cartoonReader.getBook() != null && cartoonReader.getBook().mBookID != 0) {
                    boolean isShowGuide = SPHelperTemp.getInstance().getBoolean("guide_send_gift", false);
                    if (isShowGuide) {
                        return;
                    }
                    if (!cartoonReader.isGiftAvailable()) {
                        return;
                    }
                    if (readWindow != null && !readWindow.isGiftShown()) {
                        return;
                    }
                    if (guidePopupManager == null) {
                        guidePopupManager = new GuidePopupManager();
                    }
                    guidePopupManager.showGuide(ActivityCartoon.this, nightShadowLayout, "guide_send_gift_cartoon");
                }
            }
        }, 200);
    }
    // Dispatches menu command codes.
    private void handleMenuAction(int itemId) {
        // Codes come from message 910021 as an Integer. A null object becomes 0, which matches no
        // case.
        switch (itemId) {
            case 910022:
                scrollToCurrentPage();
                break;
            case 910023:
                showReadMenu();
                break;
            case 910024:
                scrollPage();
                break;
            default:
        }
    }
    private void resetTiming() {
        // Message 200103: restarts reading time from zero with a new span and writes that
        // near-zero total to the database.
        elapsedBase = 0;
        startTime = SystemClock.uptimeMillis();
        updateFullVideoDuration();
    }
    /**
     * Whether the user owns this book, first from the local cache and then from the server. On
     * first open, a landscape book is forced to portrait only when this is false and the user has
     * no VIP.
     */
    boolean hasLocalAsset = false;
    /**
     * Local store of owned-book ids, used by fetchBookStatus.
     */
    private BookAssetCache cartoonBookState;

    /**
     * Opens the reader settings in cartoon mode 200 ms later, after the window that triggered it
     * has been dismissed.
     */
    private void openMoreSettings() {
        getHandler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (cartoonReader != null) {
                            SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getCartoonId(), "book", "阅读设置", "更多阅读设置");

                        }
                        BEvent.event("moreSetup");
                        Intent intent = new Intent(ActivityCartoon.this, ActivityReaderSetting.class);
                        intent.putExtra("setting_type", "cartoon");
                        startActivity(intent);
                        Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                , 200);
    }

    /**
     * Used for messages 910015 and 910016 and for downloads replayed in onResume. Only results for
     * this book are used. The bitmap goes to the matching on-screen page, the page is recorded
     * with its head, and its chapter is added to the reading statistics. The danmu is attached
     * only for a bitmap that is not recycled.
     */
    private void onDownloadResult2(CartoonDownloadResult result) {
        boolean isCartoonPage = result.mCartoonId.equals(cartoonReader.getCartoonId());
        if (isCartoonPage && result != null) {
            setPageBitmap(result.mBitmap, result.mPaintId, result.mPageId);
            CartoonPaintHead head = paintHeads.get(result.mPaintId);
            cartoonReader.recordPaint(head, result.mCartoonId, result.mPaintId, result.mPageId);
            readStatistics.addChapterId(String.valueOf(result.mPaintId));

            final Bitmap bitmap = result.mBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                danmuController.attach(this, nightShadowLayout, 2);
            }
        }
    }

    /**
     * Freezes the current total into elapsedBase and stops the span; resumeTimers starts a new
     * span when focus returns. Example: a base of 5,000 with a 3,000 ms span leaves elapsedBase at
     * 8,000 and startTime at 0.
     */
    private void resetReadTimer() {
        elapsedBase = getReadDuration();
        startTime = 0;
    }


    /**
     * 更多窗口正在显示时，刷新其内容
     */
    private void refreshReadMore(boolean isNeed) {
        if (menuWindow != null && menuWindow instanceof WindowCartoonReadMore && menuWindow.isShown()) {
            ((WindowCartoonReadMore) menuWindow).setNeedRefresh(isNeed);
            ((WindowCartoonReadMore) menuWindow).refreshLayout();
        }
    }

    /**
     * 点击赠送
     */
    private void openSendGift() {
        // Ignores presses within 1,500 ms of the previous one.
        if (Util.inQuickClick(1500)) {
            return;
        }


        Bundle bundle = new Bundle();
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            bundle.putString("id", String.valueOf(cartoonReader.getBookItem().mBookID));
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            bundle.putString("name", cartoonReader.getBookItem().mName);
            DialogVisibilityHelper.clickGift(String.valueOf(cartoonReader.getBookItem().mBookID), cartoonReader.getBookItem().mName);
        }

        DynamicPluginLauncher.launch(true, this, DynamicPluginLauncher.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 0x2109, true);
    }

    /**
     * A missing session or book item counts as finished, as does mBookOverStatus 1. exitReader
     * returns this value as isOverStatus.
     */
    private boolean isBookOver() {
        return cartoonReader == null || cartoonReader.getBookItem() == null || cartoonReader.getBookItem().mBookOverStatus == 1;
    }

    private void fetchBookStatus(final String cartoonId) {
        // The cached answer is used at once. The server reply then sets the field, and only a
        // positive answer is saved, so a cached true is never removed here.
        hasLocalAsset = cartoonBookState.hasBookAsset(cartoonId);
        LOG.I("漫画横屏", "本地资产:" + hasLocalAsset);

        new ReadFeeFetcher().fetchReadFee(cartoonId, "", new ReadFeeFetcher.ReadFeeListener() {
            @Override
            public void onFeeInfo(FeeInfo feeInfo) {
                hasLocalAsset = feeInfo.isAsset;
                LOG.I("漫画横屏", "服务端返回:" + hasLocalAsset);
                if (hasLocalAsset) {
                    LOG.I("漫画横屏", "存本地:" + hasLocalAsset);
                    cartoonBookState.saveBookAsset(cartoonId);
                }

            }

            @Override
            public void onReadTask(BookPushClaimer claimer) {

            }

            @Override
            public void onGoldTask(GoldPushTask task) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void requestChapterInfo(String cartoonId, int chapterId) {
        // Called after a rewarded video. It fetches the chapter using the video's setting id and
        // the fee unit, and the reward callback made for that chapter receives the result.
        new ChapterFetcher().fetch(ChapterFetcher.buildParams(cartoonId, cartoonReader.getCartoonId(), chapterId, 0, cartoonInfo.feeUnit), new ActivityCartoon$RewardLoadCallback(this, chapterId));
    }


    /**
     * 刷新加入书架图标
     */
    private void refreshBookshelfIcon(boolean isNeedAdjustPadding) {
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setNeedAdjustPadding(isNeedAdjustPadding);
            readWindow.updateIvAddBookshelf();
        }
    }

    /**
     * reportPageTurn calls this with (forward, chapter id, page index, old chapter id, old page
     * index, page). So isVertical receives the direction, chapterOffset the old chapter id, and
     * type the old page index. The ad view is told about the turn, and a page ad is loaded when
     * AdUtil allows it.
     */
    private void onPageChangedAd(boolean isVertical, int chapterIndex,
                                 int pageIndex, int chapterOffset, int type, CartoonPaintHead.Page chapter) {

        AdUtil.noticeAdPageChanged(adView, isVertical, chapterIndex, pageIndex, chapterOffset, type);

        if (AdUtil.isLoadReadPageAd(adView, buildAdBundle(chapter))) {
            AdUtil.loadReadPageAd(adView);
        }

        // The full-video duration is updated only for an unpaid chapter.
        if (isPaidChapter(chapter)) {
            updateFullVideoDuration();
        }
    }

    private void scrollToCurrentPage() {
        // Volume up and menu code 910022 land here. It has the same guard as scrollPage. The pager
        // jumps to its current item, and the list scrolls by half its height, for example 960 px
        // on a 1,920 px list.
        if (drmErrorShown) {
            if (isPaidChapter(currentChapter)) {
                return;
            } else {
                drmErrorShown = false;
            }
        }

        if (CartoonHelper.shouldUsePager(cachedScreenType, pageCount, isScreenPortrait())) {
            if (viewPager != null) {
                viewPager.jumpToCurrentItem();
            }
        } else {
            // 定位到屏幕中间
            if (listView != null) {
                listView.smoothScrollToOffset(listView.getHeight() / 2, 200);
            }
        }

    }

    private void setPageBitmap(Bitmap bitmap, int chapId, int pageIndex) {
        // Puts a downloaded bitmap on the first child, counted from the end, that is tagged with
        // that chapter and page. If the page is not laid out, the bitmap is not kept here.
        ViewGroup pager = getCurrentPageContainer();

        if (pager == null) {
            return;
        }

        int childCount = pager.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            CartoonPageView pageView = (CartoonPageView) pager.getChildAt(i);
            CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
            if (page != null && page.index == pageIndex && page.owner.mChapID == chapId) {
                pageView.showBitmap(bitmap);
                break;
            }


        }


    }

    private void onHeadResult(CartoonHeadResult result) {
        // Handles head messages 910012, 910017 and 910018, and a head saved for onResume. A
        // chapter already known only redraws. The first head with pages also fixes orientation,
        // page count and layout. Later heads are prepended when they come just before the first
        // chapter, appended when they come just after the last, and ignored otherwise; jumpToPage
        // then keeps the reader on the same page. Heads without pages only update the loading
        // state.
        CartoonPaintHead head = result.mHead;

        if (head != null && paintHeads.indexOfKey(head.mChapID) >= 0) {
            //特判：duplicate cartoon head
            if (CartoonHelper.shouldUsePager(cachedScreenType, pageCount, isScreenPortrait())) {
                // Duplicate head: nothing new to add, only the visible adapter is redrawn.
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (head != null && head.mPages != null && head.mPages.size() > 0) {
            CartoonPageAdapter adapter = getCurrentAdapter();
            int newMode = 0;
            int toPageIndex = 1;

            // First pages for this book; orientation and layout are decided here, once.
            if (adapter == null || adapter.getSize() == 0) {
                lastPageIndex = head.mOpenType;
                // A line comic (isCartoonLine) gets 0.
                pageCount = head.isCartoonLine() ? 0 : head.mReadType;
                boolean isPortrait = CartoonHelper.isVerticalType(pageCount);
                // A landscape type on the first head becomes portrait for users without an active
                // VIP and without a local asset.
                if (!isTaskRegistered && !isPortrait && !PrivilegeManager.getInstance().isVipActive(false) && !hasLocalAsset) {
                    LOG.D("lyy_vip_expired", "fix cartoon Orientation");
                    LOG.I("漫画横屏", "修正为竖屏");
                    isPortrait = true;
                }
                // Only the first head can be forced this way.
                isTaskRegistered = true;
                setScreenOrientation(isPortrait);
                // A choice stored per book and orientation, if there is one.
                CartoonOpenType type = OpenModeManager.getInstance().queryOpenType(head.mBookId, isPortrait);

                if (type != null) {
                    // lastPageIndex was set to head.mOpenType just above, so when a stored type
                    // exists it supplies openType, screenType and readType.
                    if (lastPageIndex != head.mOpenType) {
                        lastPageIndex = head.mOpenType;
                        cachedScreenType = lastPageIndex;
                    } else {
                        lastPageIndex = type.openType;
                        cachedScreenType = type.screenType;
                        pageCount = type.readType;
                    }
                } else {
                    cachedScreenType = lastPageIndex;
                }

                // The mode is computed after the stored type is applied, so a saved choice wins
                // over the head's defaults.
                int pageMode = CartoonHelper.calcPageMode(pageCount, cachedScreenType, isScreenPortrait());
                applyLayoutMode(pageMode);

                // A stored screen type of -1 falls back to the open type.
                if (cachedScreenType == -1) {
                    cachedScreenType = lastPageIndex;
                }

                // restorePageTag retries the placeholder page. The adapter is fetched again
                // because applyLayoutMode may have created it or switched to the other one.
                restorePageTag();
                adapter = getCurrentAdapter();
            }

            // A line comic starts at the top.
            if (result.mHead.isCartoonLine()) {
                listView.setSelection(0);
            }

            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            List<CartoonPaintHead.Page> newPages = head.mPages;
            // Registered before the adapter changes, so indexOfKey already sees it for the next
            // head.
            paintHeads.put(head.mChapID, head);

            // Without an adapter, only the loading state can be shown.
            if (adapter == null) {
                if (result != null && result.mHeader != null) {
                    updatePageLoading(result.mHeader.loadingState);
                }
            } else {
                int toChapId;
                int offset;

                if (adapter.getSize() != 0) {
                    // The head is the chapter just before the adapter's first chapter.
                    if (adapter.getHeadChapterId() == head.mChapID + 1) {
                        adapter.prependData(newPages);

                        // Normally the view stays on its page: mode 2 shifts the position by the
                        // number of new pages. Example: at position 3 with 20 pages prepended, the
                        // target becomes 23. A special fee type while loading jumps to the new
                        // chapter's page 1 instead (mode 1, with toPageIndex still 1).
                        if (!isLoading || !CartoonBookUtils.isSpecialPageType(result.mFeeType)) {
                            toChapId = cartoonReader.getChapterIndex();
                            toPageIndex = cartoonReader.getPageIndex();
                            offset = newPages.size();
                            newMode = 2;
                        } else {
                            toChapId = head.mChapID;
                            offset = newPages.size();
                            newMode = 1;
                        }
                    } else if (adapter.getTailChapterId() + 1 != head.mChapID) {
                        toChapId = 0;
                        offset = 0;
                        toPageIndex = 0;
                    } else {
                        // Appending does not move earlier positions, so mode 3 only redraws.
                        adapter.appendData(newPages);

                        if (!isLoading || !CartoonBookUtils.isSpecialPageType(result.mFeeType)) {
                            newMode = 3;
                            toChapId = cartoonReader.getChapterIndex();
                            toPageIndex = cartoonReader.getPageIndex();
                            offset = newPages.size();
                        } else {
                            toChapId = head.mChapID;
                            offset = newPages.size();
                            newMode = 1;
                        }
                    }
                } else {
                    // 添加哨兵
                    adapter.addSentinels();
                    // With an empty adapter, sentinels mark both ends. Chapter 1 has nothing
                    // before it, so its head sentinel is removed right away.
                    if (head.mChapID == 1) {
                        adapter.removeHeadSentinel();
                        firstChapterShown = true;
                    } else {
                        newMode = 1;
                    }
                    adapter.prependData(newPages);

                    toChapId = cartoonReader.getChapterIndex();
                    toPageIndex = cartoonReader.getPageIndex();
                    CartoonPaintHead.Page targetPage = adapter.get(adapter.findPositionOfChapter(toChapId, toPageIndex));
                    updateReadProgress(targetPage);
                    updatePosition(targetPage);
                    // offset is 1 when the head sentinel is kept and 0 for chapter 1. Example:
                    // opening chapter 5 at page 3 with the pager at 0 gives 2 (page index minus
                    // one) plus 1 for the sentinel, which is position 3.
                    offset = newMode;
                    newMode = 2;
                }

                jumpToPage(newMode, toChapId, toPageIndex, offset);
            }
        } else if (result != null && result.mHeader != null) {
            updatePageLoading(result.mHeader.loadingState);
        }

        // Runs for every head, with or without pages.
        refreshReadStatus();
    }
    private boolean mAddShelfDown;
    private ExposureTracker mExposureTracker;
    /**
     * System screen-off timeout, read by scheduleRestReminder.
     */
    private int mScreenOffTimeout;
    /**
     * Set when the chapter is changed from the menu's Pre or Next.
     */
    private boolean mSwitchedByMenu;
    /**
     * False until the first 910008 after a book opens. syncCloudProgress then runs once and the
     * flag is set.
     */
    private boolean bookLoaded;
    private int mTotalPageCount;
    /**
     * Read-task content events already reported; requestReadTaskTrigger stops once it holds two.
     */
    private List<String> mRemindChapterIds = new ArrayList<>();

    private void setupReadWindow(final WindowCartoonRead window) {
        // Wires the menu's progress bar and chapter buttons. chapterKey is the position when the
        // menu opened: Reset jumps back to it, and the reset button is enabled while the reader is
        // elsewhere. Seek values arrive multiplied by 100.
        final String chapterKey = cartoonReader.getChapterKey();
        CartoonPaintHead hs = paintHeads.get(cartoonReader.getChapterIndex());
        if (hs == null) {
            // With the head not loaded yet, the bar shows one page at page 1.
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            window.initWindowReadProgress(hs.getPageSize(), 1, cartoonReader.getPageIndex(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int progress, int status) {
                // Drag preview only: shows the chapter name and the page, without jumping.
                if (paintHeads == null || paintHeads.size() < 1 || progress < 0 || status <= 0) {
                    return;
                }
                CartoonPaintHead paintHead = paintHeads.get(cartoonReader.getChapterIndex());
                if (paintHead == null) {
                    return;
                }

                window.setRemindVisible(View.VISIBLE);
                window.setChapName(paintHead.mChapName);
                window.setPagePercent(progress / 100, status / 100);
            }

            @Override
            public void onSeek(View v, int progress, int status) {
                if (paintHeads == null || paintHeads.size() < 1) {
                    return;
                }

                // Example: progress 500 with status 2000 shows page 5 of 20 and jumps to page 5 of
                // the current chapter.
                int dstIndex = progress / 100;
                int dstSize = status / 100;
                window.setPagePercent(dstIndex, dstSize);
                jumpToPage(1, cartoonReader.getChapterIndex(), dstIndex, 0);
                int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                window.setResetButtonStatus(!(cartoonReader.getChapterIndex() == pair[0] && cartoonReader.getPageIndex() == pair[1]));

                if (cartoonReader != null && cartoonReader.getBookItem() != null) {
                    CollectionEventReporter.reportClickWithBlock("reading", cartoonReader.getBookItem().mName, "" + cartoonReader.getBookItem().mBookID, "slide", "", "", "", null);
                    SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "拖动章节");
                }
            }
        });

        // The bookmark button shows only in portrait and when canAddBookmark is true.
        readWindow.setAddBkVisible(canAddBookmark() && isScreenPortrait());
        window.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    if (paintHeads == null || paintHeads.size() < 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                    if (cartoonReader.getChapterIndex() != pair[0] || cartoonReader.getPageIndex() != pair[1]) {
                        jumpToPage(1, pair[0], pair[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    // The progress shown is updated for the page being left, before the chapter
                    // changes.
                    mSwitchedByMenu = true;
                    CartoonPageAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        int position = adapter.findPositionOfChapter(cartoonReader.getChapterIndex(), cartoonReader.getPageIndex());
                        CartoonPaintHead.Page requestPage = adapter.get(position);
                        updateReadProgress(requestPage);
                    }

                    // Previous chapter: jump to its page 1 when its head is loaded, otherwise
                    // request it.
                    int chapIndex = cartoonReader.getChapterIndex() - 1;
                    if (paintHeads.indexOfKey(chapIndex) >= 0) {
                        jumpToPage(1, chapIndex, 1, 0);
                    } else {
                        loadChapter(chapIndex, 11);
                    }

                    if (cartoonReader != null) {
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "上一章");
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    mSwitchedByMenu = true;
                    CartoonPageAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        int position = adapter.findPositionOfChapter(cartoonReader.getChapterIndex(), cartoonReader.getPageIndex());
                        CartoonPaintHead.Page requestPage = adapter.get(position);
                        updateReadProgress(requestPage);
                    }

                    int chapIndex = cartoonReader.getChapterIndex() + 1;
                    if (paintHeads.indexOfKey(chapIndex) >= 0) {
                        jumpToPage(1, chapIndex, 1, 0);
                    } else {
                        loadChapter(chapIndex, 11);
                    }
                    // Tags a possible auto order with the read-menu chapter switch as its source.
                    AutoOrderManager.getInstance().setPkPca("CLI_chapter_switch", "ReadMenu");
                    if (cartoonReader != null) {
                        SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(), "book", "阅读器操作", "下一章");
                    }
                }

                // Runs after any button, so the reset button follows the new position.
                int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                window.setResetButtonStatus(!(cartoonReader.getChapterIndex() == pair[0] && cartoonReader.getPageIndex() == pair[1]));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 护眼定时提醒，并记录系统息屏时长
    private void scheduleRestReminder() {
        // Example: a 30-minute setting schedules message 451 in 1,800,000 ms, and handleMessage
        // arms it again after each reminder. A setting of 0 or less only clears it.
        getHandler().removeMessages(451);
        long duration = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (duration > 0) {
            getHandler().sendEmptyMessageDelayed(451, duration * 60 * 1000);
        }

        try {
            // The system timeout is only stored. A missing setting is printed, and then
            // restScreenOn is not reached here.
            mScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isOrientationAllowed(boolean landscape) {
        // true picks bit 2 in portrait or 8 in landscape, false picks 1 or 4, and the chosen bit
        // is tested in pageCount. Callers pass whether page-by-page mode is meant.
        boolean isScreenPortrait = isScreenPortrait();
        int req = landscape ? isScreenPortrait ? 2 : 8 : isScreenPortrait ? 1 : 4;
        return CartoonHelper.hasFlag(pageCount, req);
    }

    /**
     * @param event 1: 跳转到指定章节页，2: 按偏移量刷新当前位置，3: 仅刷新数据
     */
    private void jumpToPage(int event, int chapterIndex, int pageIndex, int step) {
        // Mode 1 places the visible container on chapterIndex and pageIndex, saves that as the
        // read position and updates the menu progress. Mode 2 keeps the view on the same page
        // after pages were prepended, by adding step to the current position. Mode 3 only redraws.
        // Any other mode does nothing.
        switch (event) {
            case 1:
                CartoonPageAdapter adapter = getCurrentAdapter();
                int position = adapter.findPositionOfChapter(chapterIndex, pageIndex);
                if (CartoonHelper.isPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                    // When the target is already the current position, the pager is first set to
                    // the session's saved-key position and then to the target, so the move still
                    // goes through a position change whenever the two differ.
                    if (position == viewPager.getCurrentPosition()) {
                        String dstKey = cartoonReader.getChapterKey();
                        int dstPos = adapter.findPositionOfChapter(cartoonReader.getChapterIndexOfKey(dstKey), cartoonReader.getPageIndexOfKey(dstKey));
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentPosition(dstPos, false);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentPosition(position, false);
                    // bindPage only runs for a position inside the data, so a stale position from
                    // an older list binds nothing.
                    if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
                        pagerAdapter.bindPage((CartoonPaintHead.Page) pagerAdapter.getData().get(position), pagerAdapter.getPrimaryView());
                    }
                } else {
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(position);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The exposure tracker is reset 700 ms later, after the list has laid
                            // out its new children.
                            mExposureTracker.setStartIndex(0);
                            mExposureTracker.setVisibleCount(listView.getChildCount());
                        }
                    }, 700);
                }
                cartoonReader.setReadPosition(chapterIndex, pageIndex);
                updateReadProgress(adapter.get(position));
                break;
            case 2:
                if (CartoonHelper.isPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                    int curPos = viewPager.getCurrentPosition();
                    // Position 0 is treated as not placed yet, so the session's page index minus
                    // one is used. Example: page 4 with 10 new pages gives 3 + 10 = 13.
                    if (curPos == 0) {
                        curPos = cartoonReader.getPageIndex() - 1;
                    }
                    pagerAdapter.notifyDataSetChanged();
                    int target = curPos + step;
                    viewPager.setCurrentPosition(target, false);
                    if (pagerAdapter.getData() != null && target < pagerAdapter.getData().size() && target >= 0) {
                        pagerAdapter.bindPage((CartoonPaintHead.Page) pagerAdapter.getData().get(target), pagerAdapter.getPrimaryView());
                    }
                } else {
                    int first = listView.getFirstVisiblePosition();
                    // Same rule for the list: first visible position 0 becomes page index minus
                    // one.
                    if (first == 0) {
                        first = cartoonReader.getPageIndex() - 1;
                    }
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(first + step);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mExposureTracker.setStartIndex(0);
                            mExposureTracker.setVisibleCount(listView.getChildCount());
                        }
                    }, 700);
                }
                break;
            case 3:
                if (CartoonHelper.isPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 请求触发阅读任务
     */
    private void requestReadTaskTrigger(int eventType) {
        // Only event 0 counts, and only while the read-task manager is valid. At most two distinct
        // content events are tracked per activity, and each one only once. setPageIndex is the
        // caller.
        if (eventType == 0 && readTaskProgressProxy.isReadTaskManagerValid()) {
            if (mRemindChapterIds.size() >= 2) {
                return;
            }
            String content = readTaskProgressProxy.getReadTaskContentEvent();
            if (mRemindChapterIds.contains(content)) {
                return;
            }
            Triple<String, String, String> taskInfo = getReadTaskEventInfo();
            if (!mRemindChapterIds.contains(taskInfo.getFirst())) {
                mRemindChapterIds.add(taskInfo.getFirst());
                SensorsDataHelper.trackReadTask(taskInfo.getFirst(), taskInfo.getSecond(), taskInfo.getThird());
            }
        }
    }

    private boolean canAddBookmark() {
        // finish asks about adding the book to the shelf when this is true, and the tracking
        // events send its negation as added_to_bookstore.
        return !mAddShelfDown && CartoonHelper.isBookOpened() && CartoonHelper.isChapterReady() && !chapterLoading && !CartoonHelper.isAutoScrolling();
    }

    private void loadChapter(int chapterIndex, int eventType) {
        // Requests a chapter download to its paint path with eventType, which is 11 at every call
        // in this class. AutoOrderManager's maps are reset first.
        String paintPath = PATH.getPaintPath(cartoonReader.getBookId(), String.valueOf(chapterIndex));
        AutoOrderManager.getInstance().initMaps();
        cartoonReader.downloadChapter(paintPath, chapterIndex, 1, eventType);
    }

    private void onPageShown(CartoonPaintHead.Page page) {
        // Hook for each page change, run by updatePosition before currentChapter is replaced: it
        // advances the gold task and reports the turn.
        if (goldTask != null) {
            goldTask.onPageRead();
        }
        reportPageTurn(page);
    }

    private void initTopMenu() {
        // Top-right menu button. Quick clicks are ignored, a tracking failure is swallowed, and a
        // click opens the read menu.
        topMenuView = new TopMenuView(this);
        topMenuView.setColors(0xE5FFFFFF, 0xE5FFFFFF, 0x33333333, 0x33333333);
        topMenuView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                try{
                    JSONObject json = new JSONObject();
                    json.put("position","阅读器顶部菜单入口");
                    json.put("content","阅读器顶部菜单入口");
                    json.put("button","阅读器顶部菜单入口");
                    if (cartoonReader != null) {
                        json.put("item_id", cartoonReader.getBookId());
                        json.put("chapters_id", cartoonReader.getChapterIndex());
                    }
                    SensorsDataHelper.trackEvent("click_Item", json);
                }catch (Exception e){

                }
                showReadMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void addBookmark() {
        // Adds a bookmark named after the current chapter head, or with an empty name when the
        // head is not loaded. An existing bookmark and a failed add both show the failure toast;
        // success shows nothing here.
        TaskMgr.getInstance().addFeatureTask(7);
        CartoonPaintHead paintHead = paintHeads.get(cartoonReader.getChapterIndex());
        String sb = paintHead == null ? "" : paintHead.mChapName;
        if (cartoonReader.isBookmarkExist()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else {
            if (!cartoonReader.addBookmark(sb)) {
                APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
            }
        }
    }
    private static boolean sCartoonFlag = true;

    private void adjustInfoViewPadding() {
        // Only on cutout screens. Portrait clears the info bar padding; in landscape it gets 12 dp
        // on the left. When Util.isVivoPhone() is true, the portrait padding is applied again
        // after layout, 12 dp only without a navigation bar. It then records the landscape side
        // and refreshes the open menus for it.
        if (DiffShapeScreenUtil.mIsDiffScreen) {
            if (infoView != null) {
                if (APP.isScreenPortrait) {
                    infoView.setPadding(0, 0, 0, 0);
                    if (!Util.isVivoPhone()) {
                        return;
                    }
                    infoView.post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                            if (!DeviceInfor.hasNavigationBar(ActivityCartoon.this)) {
                                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                            } else {
                                infoView.setPadding(0, 0, 0, 0);
                            }
                            infoView.setLayoutParams(lp);
                        }
                    });
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                    infoView.setLayoutParams(lp);
                    infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                }
            }

            // Recorded only while still -1, and only for the two landscape rotations, so later
            // rotations keep the first side.
            if (drmStatusCode == -1) {
                if (getDisplayRotation() == Surface.ROTATION_90) {
                    drmStatusCode = 1;
                } else if (getDisplayRotation() == Surface.ROTATION_270) {
                    drmStatusCode = 2;
                }
            }
            switch (drmStatusCode) {
                case 1:
                    refreshBookshelfIcon(false);
                    refreshReadMore(true);
                    break;
                case 2:
                    refreshBookshelfIcon(true);
                    refreshReadMore(true);
                    break;
            }
        }
    }

    /**
     * Offers to jump to a newer cloud reading position. The work is posted to the handler and runs
     * only when nothing else is stacked over the page and no window is shown. A missing book, an
     * empty position, or a position without a bookmark in the session ends it silently.
     */
    private void showCloudProgressDialog(final CloudBookBean book) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                View view = (View) nightShadowLayout.getParent();
                View decorView = getWindow().getDecorView();
                int displayChildCount = 0;

                if (decorView != null && (decorView instanceof ViewGroup)) {
                    displayChildCount = ((ViewGroup) decorView).getChildCount() ;
                }

                int childCount = view != null && (view instanceof ViewGroup) ? ((ViewGroup) view).getChildCount() : 1;
                if (childCount <= 1 && (mControl == null || !mControl.hasShowWindow())) {
                    if (book == null) {
                        return;
                    }
                    String tips = getString(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.string.cloud_load_book_sys_night
                            : R.string.cloud_load_book_sys);

                    String dataStr;
                    if (Util.compareToday(book.readTime, System.currentTimeMillis())) {
                        dataStr = getString(R.string.today);
                    } else {
                        dataStr = Util.getyyyy_MM_dd(book.readTime);
                    }
                    if (STR.isEmpty(book.readPosition)) {
                        return;
                    }
                    // The position string parses into {chapter, page}. Example: chapter 4, page
                    // 12.
                    final int[] pageInfo = CartoonBookUtils.parsePageSize(book.readPosition);

                    if (!cartoonReader.hasBookmark(book.readPosition)) {
                        return;
                    }
                    String cartoonReadBookmarkPage = String.format(getString(R.string.cartoon_read_bookmark_page),
                            pageInfo[1]);

                    // The chapter is reduced by one and clamped at 0 for getChapterName, so
                    // chapter 4 names index 3, and chapter 0 names index 0.
                    int pageIndex = (pageInfo[0] - 1) < 0 ? 0 : (pageInfo[0] - 1);
                    String chapterString = cartoonReader.getChapterName(pageIndex)
                            + cartoonReadBookmarkPage;

                    if (STR.isEmpty(chapterString)) {
                        chapterString = APP.getString(R.string.chap_name_none);
                    }

                    Spanned spanned = Html.fromHtml(String.format(tips, dataStr,
                            Util.getHH_mm(book.readTime), (STR.isEmpty(book.deviceName) ? getString(R.string.device_none)
                                    : book.deviceName), chapterString));
                    getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int btnIndex, Object object) {
                            danmuController.resetHideTimer(5000L);
                            // Button 1 only closes. Button 11 reopens the book at the cloud
                            // chapter and page.
                            if (btnIndex == 1) {
                                return;
                            }
                            boolean result = btnIndex == 11;
                            if (result && null != cartoonReader) {
                                openBook2(cartoonReader.getBookId(), pageInfo[0], pageInfo[1]);
                            }
                        }
                    });
                    ViewGroup vgContent = DefaultView.getDefaultContent("", new SpannableStringBuilder(spanned));
                    getAlertDialogController().showDialog(ActivityCartoon.this, vgContent,
                            APP.getString(R.string.syc_read_progress), false, false);
                }
            }
        });

    }

    private void openPreviousChapter() {
        // The toast is always shown. The first time only, both sentinels are prepared and the view
        // steps back one position, clamped at 0, in the pager for double-page mode or in the list
        // otherwise. firstChapterShown then blocks any repeat.
        APP.showToast(R.string.tip_already_first_chapter);
        if(firstChapterShown) {
            return;
        }

        CartoonPageAdapter adapter = getCurrentAdapter();
        if(null != adapter) {
            adapter.prepareSentinels();

            boolean doublePage = CartoonHelper.isDoublePageMode(cachedScreenType, pageCount, isScreenPortrait());
            if(doublePage) {
                int currentIndex = viewPager.getCurrentItem() - 1;
                int itemPosition = (currentIndex >= 0) ? currentIndex : 0;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(itemPosition);
            } else {
                int currentIndex = listView.getFirstVisiblePosition() - 1;
                int itemPosition = (currentIndex >= 0) ? currentIndex : 0;
                listView.setSelection(itemPosition);
            }
        }
        firstChapterShown = true;
    }

    private void openReadEndFragment() {
        // Launches the read-end plugin page with the book id, name and finished state.
        Bundle bundle = new Bundle();
        bundle.putString("bookId", cartoonReader.getBookId());
        bundle.putString("bookName", cartoonReader.getBook().mName);
        bundle.putBoolean("bookFinished", cartoonReader.isBookFinished());
        DynamicPluginLauncher.launchPlugin(true, ActivityCartoon.this, "plugin://pluginwebdiff_djbookstore/CartoonReadEndFragment", bundle, -1, true);
    }

    private void showReadTipDialog() {
        // Asks whether to show the network tip while reading. Button 11 turns it on, any other
        // button turns it off, and each choice is reported with set 1 or 2.
        ViewGroup vgContent = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.cartoon_window_net_alert, null);
        Util.applyAlertDialogCenterMargin(vgContent);
        TextView textView = (TextView) vgContent.findViewById(R.id.delete_source_show);
        textView.setText(R.string.chapter_net_not_remind);
        CheckBox checkBox = (CheckBox) vgContent.findViewById(R.id.delete_source_checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A checked box means do not remind, so the saved remind flag is the opposite of
                // the selection.
                v.setSelected(!v.isSelected());
                CartoonHelper.saveNetAlertRemind(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int btnIndex, Object object) {
                danmuController.resetHideTimer(5000L);
                if (btnIndex == 1) {
                    cartoonReader.readTipSetting.setDisplayTip(false);
                    // 漫画read tip窗口 set_2
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("set", "2");
                    BEvent.event("readTip_click", params2);
                    return;
                }
                boolean result = btnIndex == 11;
                if (result) {
                    cartoonReader.readTipSetting.setDisplayTip(true);
                } else {
                    cartoonReader.readTipSetting.setDisplayTip(false);
                }
                // 漫画read tip窗口 set_1 / set_2
                ArrayMap<String, String> params1 = new ArrayMap<>();
                params1.put("set", result ? "1" : "2");
                BEvent.event("readTip_click", params1);
            }
        });
        getAlertDialogController().showDialog(this, vgContent, "",
                R.array.cartoon_net_alert, true, false);
    }

    private void showPageSale(CartoonPageView pageView) {
        // Shows the sale panel for the fee chapter on this page view. The orientation follows the
        // book type, and the view is remembered as currentPageView for retries.
        if(null == pageView) {
            return;
        }
        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
        updatePosition(page);
        pageView.showSale(cartoonInfo, this);
        boolean isHorizontal = CartoonHelper.isHorizontalBook(cartoonInfo.bookType);
        setScreenOrientation(isHorizontal);
        pageView.updateSale(isHorizontal, cartoonInfo);
        currentPageView = pageView;
    }

    public static void setCartoonFlag(boolean cartoonFlag) {
        sCartoonFlag = cartoonFlag;
    }

    private void setScreenOrientation(boolean portrait) {
        // 1 is portrait. Landscape is 6 (sensor landscape) or 0 (fixed landscape), depending on
        // CartoonHelper.isSensorEnable. APP.isScreenPortrait changes before the request, so
        // adjustInfoViewPadding and later isScreenPortrait calls already see the new side.
        // Failures of the request are ignored.
        int requestedOrientation = 1;
        if (portrait) {
            CartoonHelper.setCartoonOrientation(pageCount, true);
        } else {
            requestedOrientation = CartoonHelper.isSensorEnable() ? 6 : 0;
            CartoonHelper.setCartoonOrientation(pageCount, false);
        }
        try {
            APP.isScreenPortrait = portrait;
            adjustInfoViewPadding();
            super.setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
        }
    }

    private void trackStartRead() {
        // Sends start_read_novel with the source saved by saveOpenReadSource. Fields that need the
        // session are left out while cartoonReader is null, and JSON errors are ignored.
        try {
            JSONObject data = new JSONObject();
            data.put("item_type", "book");
            if (cartoonReader != null) {
                data.put("item_id", cartoonReader.getBookId());
                data.put("chapters_id", cartoonReader.getChapterId());
                data.put("read_progress", cartoonReader.getCurrentPage());
            }
            data.put("read_source", openReadFrom);
            data.put("forward_billboard", openReadBillboard);
            data.put("added_to_bookstore", !canAddBookmark());
            SensorsDataHelper.trackEvent2("start_read_novel", data);
        } catch (Exception ignore) {

        }

    }

    private void restoreOrientation() {
        // Called by the cutout orientation listener. In landscape it requests landscape again only
        // when the requested value differs.
        if (!isScreenPortrait()) {
            int orientation = CartoonHelper.isSensorEnable() ? 6 : 0;
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
                APP.isScreenPortrait = false;
            }
        }
    }

    private void restorePageTag() {
        // Tags pageView with the current page and retries loading it. It stops quietly when the
        // session, the head for getChapterId, or the page is missing.
        if(null == cartoonReader || null == paintHeads) {
            return;
        }
        CartoonPaintHead paintHead = paintHeads.get(cartoonReader.getChapterId());
        if(null == paintHead) {
            return;
        }
        // getCurrentPage is 1-based here, so page 1 is getPage(0).
        CartoonPaintHead.Page page = paintHead.getPage(cartoonReader.getCurrentPage() - 1);
        if(null == page) {
            return;
        }
        pageView.setTag(R.id.tag_key, page);
        pageView.performRetry();
    }

    private void refreshSystemBar() {
        // After a multi-window change, windows that are still shown get their navigation bar and
        // layout again. The status bar is shown for the read menu when the config hides the system
        // bar and the screen is not the bottom window.
        if (mControl != null && mControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            mControl.resetByMultiWindow(isEnableImmersive());
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readWindow != null && !APP.isInMultiWindowBottom) {
                if (DeviceInfor.isHarmonyOs()) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                } else {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, true);
                }
                showSystemStatusBar();
                updateStatusBarMode();
            }
        }
    }

    private void reportPayEvent(String name, String id) {
        // Fee-page click with a button name and a chapter id, which is empty for a whole-book
        // purchase.
        if (cartoonReader == null) {
            return;
        }
        CollectionEventReporter.reportClickEvent("cartoon_pay", "漫画付费页", "" + cartoonReader.getBookId(), name, id);
    }

    /**
     * 刷新当前页的销售视图
     */
    private void refreshCurrentPage(boolean fromList) {
        // fromList true is used by the list's idle handler: it shows the sale panel on the pager's
        // primary view, or on a list child with pageView as fallback. Otherwise the children are
        // walked from last to first; the first placeholder of the fee chapter gets the panel and
        // the walk stops. Without children or a container, pageView gets the panel.
        ViewGroup container = getCurrentPageContainer();
        if (null != container) {
            if (fromList) {
                if (container instanceof CartoonViewPager) {
                    CartoonPageView primaryView = pagerAdapter.getPrimaryView();
                    showPageSale(primaryView);
                } else if (container instanceof CartoonListView) {
                    CartoonListView cartoonListView = listView;
                    CartoonPageView own = (CartoonPageView) cartoonListView.getChildAt(cartoonListView.getFirstVisiblePosition());
                    if (own != null) {
                        showPageSale(own);
                    } else {
                        showPageSale(pageView);
                    }
                }
            } else {
                int childCount = container.getChildCount();
                if (childCount > 0) {
                    for (int i = childCount - 1; i >= 0; i--) {
                        CartoonPageView cartoonPageView = (CartoonPageView) container.getChildAt(i);// 倒序遍历
                        CartoonPaintHead.Page page = (CartoonPaintHead.Page) cartoonPageView.getTag(R.id.tag_key);
                        updatePosition(page);
                        if (!fromList && CartoonBookUtils.isInvalidPageIndex(page) && cartoonPageView.getChapterId() == cartoonInfo.chapterId) {
                            cartoonPageView.showSale(cartoonInfo, this);
                            boolean isHorizontal = CartoonHelper.isHorizontalBook(cartoonInfo.bookType);
                            setScreenOrientation(isHorizontal);
                            cartoonPageView.updateSale(isHorizontal, cartoonInfo);
                            currentPageView = cartoonPageView;
                            return;
                        }
                    }
                } else {
                    showPageSale(pageView);// 容器没有子view，则取自己
                }
            }
        } else {
            showPageSale(pageView);// 容器如果不存在，则取自己
        }
    }
    private FrameLayout mBottomContainer;
    private boolean firstLoad = true;
    private boolean resetPending;
    private boolean chapterRequested = false;
    private boolean statusFlag;

    // Modes 1 and 4 show the page view, modes 2 and 8 show the scrolling list.
    private void applyLayoutMode(int mode) {
        // Both containers are found once and given the edge listener.
        if (viewPager == null) {
            this.viewPager = (CartoonViewPager) findViewById(R.id.cartoon_content_vp);
            viewPager.setChapterListener(chapterEdgeListener);
        }
        if (listView == null) {
            this.listView = (CartoonListView) findViewById(R.id.cartoon_content_lv);
            listView.setChapterListener(chapterEdgeListener);
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Masking with 0xFF is ACTION_MASK, so pointer indexes don't hide the action.
                    // A second finger disables danmu touch until any finger goes up or the touch
                    // is cancelled.
                    final int action = (motionEvent.getAction() & 0xFF);
                    switch (action) {
                        default:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            danmuController.setTouchAllowed(false);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            danmuController.setTouchAllowed(true);
                            break;
                    }
                    return false;
                }
            });
        }

        // The old adapter is picked from the container that is visible now, before the switch, so
        // its data and position carry over.
        CartoonPageAdapter adapter = (viewPager != null && viewPager.getVisibility() == View.VISIBLE) ? pagerAdapter : listAdapter;
        switch (mode) {
            case 2:
            case 8: {
                final int selection = adapter == null ? 0 :
                        adapter.findPositionOfChapter(cartoonReader.getChapterId(), cartoonReader.getReadProgress());
                viewPager.setVisibility(View.GONE);
                viewPager.setPageTurnListener(null);
                listView.setVisibility(View.VISIBLE);
                danmuController.attachView(listView);
                if (listAdapter == null) {
                    this.listAdapter = new CartoonListAdapter(getApplicationContext(), cartoonReader, pageListener);
                    listAdapter.setObservable(chapterObservable);
                    listView.setAdapter(listAdapter);
                }
                listView.setChapterScrollListener(new ListScrollHandler());
                // The list adapter takes the old adapter's data, so pages survive the switch.
                listAdapter.setData(adapter == null ? null : adapter.getData());
                listAdapter.notifyDataSetChanged();
                listView.setSelection(selection);
                // Attached again after layout, when the list has children.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        danmuController.attachView(listView);
                    }
                });
                break;
            }
            case 1:
            case 4: {
                final int show = adapter == null ? 0 :
                        adapter.findPositionOfChapter(cartoonReader.getChapterId(), cartoonReader.getReadProgress());
                listView.setVisibility(View.GONE);
                listView.setChapterScrollListener(null);
                viewPager.setVisibility(View.VISIBLE);
                danmuController.attachView(viewPager);
                if (pagerAdapter == null) {
                    this.pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), cartoonReader, pageListener);
                    pagerAdapter.setObservable(chapterObservable);
                    viewPager.setCartoonAdapter(pagerAdapter);
                }
                viewPager.setPageTurnListener(new PageScrollHandler());
                // Same hand-over for the pager: old data, then a jump to the same chapter
                // position.
                pagerAdapter.setData(adapter == null ? null : adapter.getData());
                pagerAdapter.notifyDataSetChanged();
                viewPager.scrollToPage(show, false);
                danmuController.attachView(viewPager);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets up the brightness window with the same day and night split as the more-settings window.
     * Sliding turns off automatic brightness, and the system switch applies system or config
     * brightness at once. A click toggles eye protection and its icon; a long press opens the
     * eye-protection settings.
     */
    private void setupBrightWindow(final WindowReadBright window) {
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int id) {

            }
        });

        //初始化
        boolean enableAutoBright = false;
        float brightness = 0;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            enableAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            enableAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (brightness * 100), 1, enableAutoBright);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        window.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float f) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(f / 100.0f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(f / 100.0f);
                    configChanger.enableAutoBrightness(false);
                }
                window.setEnableSysBright(false);
                setBrightnessToConfig();
                brightnessChanged = true;
            }

            @Override
            public void onSwitchSys(boolean b) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(b);
                } else {
                    configChanger.enableAutoBrightness(b);
                }
                if (b) {
                    setBrightnessToSystem();
                } else {
                    setBrightnessToConfig();
                }
            }

            @Override
            public void onSwitchNight(boolean b) {
            }

            @Override
            public void onSwitchProtectEyes(boolean b) {
            }

            @Override
            public void onSeekBright(float f) {
            }
        });
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ArrayMap<String, String> map = new ArrayMap<>();
                String status = ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1";
                map.put("tg", status);
                map.put("bid", cartoonReader.getBookId());
                BEvent.event("eyeProtec_open", map);

                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    TaskMgr.getInstance().addFeatureTask(4);
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mControl.dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this,
                        R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught here, and broadcastReceiver stays set in that case.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fromCover true switches to page mode (1 in portrait, 4 in landscape) when that mode is not
     * applied yet. false switches to scrolling (2 or 8) when it is. Either change needs
     * CartoonHelper.canApplyMode to accept the target.
     */
    private void switchPageTurnMode(boolean fromCover) {
        boolean isPortrait = isScreenPortrait();
        if (fromCover) {
            if (!CartoonHelper.isModeApplied(cachedScreenType, pageCount, isScreenPortrait())) {
                final int target = isPortrait ? 1 : 4;
                if (CartoonHelper.canApplyMode(pageCount, target)) {
                    // cachedScreenType becomes 1 in both branches.
                    cachedScreenType = 1;
                    applyLayoutMode(target);
                    CartoonHelper.recordModeChange(isPortrait, pageCount, target);
                }
            }
        } else {
            if (CartoonHelper.isModeApplied(cachedScreenType, pageCount, isScreenPortrait())) {
                final int target = isPortrait ? 2 : 8;
                if (CartoonHelper.canApplyMode(pageCount, target)) {
                    cachedScreenType = 1;
                    applyLayoutMode(target);
                    CartoonHelper.recordModeChange(isPortrait, cachedScreenType, target);
                }
            }
        }
        TaskMgr.getInstance().addFeatureTask(12);

        // set is 2 for page mode and 1 for scrolling, tg is 2 when lastPageIndex is 0, and type is
        // 1 when pageCount is 0.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(fromCover ? 2 : 1));
        map.put("tg", String.valueOf(lastPageIndex == 0 ? 2 : 1));
        map.put("type", String.valueOf(pageCount == 0 ? 1 : 2));
        BEvent.event("pageTurn_mode", map);
    }

    private boolean tryShowReadPageAd(CartoonPaintHead.Page page) {
        // Asks AdUtil twice, once with the page's bundle and once with that answer, and shows the
        // page ad only if both agree.
        boolean show = AdUtil.isShowReadPageAd(adView, buildAdBundle(page));
        show = AdUtil.isShowReadPageAd(show);
        if (show) AdUtil.showReadPageAd(adView, null);
        return show;
    }

    private void saveReadState(long id) {
        // Only in continue-read mode. The state before the reader is saved unless it is already 2,
        // so repeated pauses keep the real previous state. The book id and time are stored for
        // recovery.
        if (APPInitConfig.isContinueReadType()) {
            if (ZYStateRecover.getCurrentState() != 2) {
                ZYStateRecover.serOpenReadPrePageState(ZYStateRecover.getCurrentState());
            }
            ZYStateRecover.setCurrentState(2);
            LOG.E("ZYStateRecover", hashCode() + "漫画阅读页--setReadState之前是: " + ZYStateRecover.getOpenReadPreState());
            SPHelperTemp.getInstance().setLong("state_recover_key_id", id);
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        } else {
            LOG.E("ZYStateRecover", "漫画阅读页--老版模式: ");
        }
    }

    private void reportScreenRotation() {
        // Called from onConfigurationChanged. It stores the current screen type, page count and
        // side (1 portrait, 2 landscape) for this book; onHeadResult and switchScreen read these
        // back.
        final CartoonOpenType type = new CartoonOpenType();
        type.bookId = cartoonReader.getBookId();
        type.lastPageIndex = lastPageIndex;
        type.screenType = cachedScreenType;
        type.pageCount = pageCount;
        final boolean isPortrait = isScreenPortrait();
        type.orientation = isPortrait ? 1 : 2;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", isPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);

        OpenModeManager.getInstance().insertOpenType(type);
    }

    private void reportReadNovel() {
        // Sent on each chapter switch after the first chapter, with the current progress.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("item_type", "book");
            if (cartoonReader != null) {
                jObject.put("item_id", cartoonReader.getBookId());
                jObject.put("chapters_id", cartoonReader.getChapterId());
                jObject.put("read_progress", cartoonReader.getReadProgress());
            }
            jObject.put("added_to_bookstore", !canAddBookmark());
            SensorsDataHelper.trackEvent2("read_novel", jObject);
        } catch (Exception e) {
        }
    }

    private void reportQuitReading() {
        // Sent from onDestroy. The chapter count and the accumulated read time are read and reset
        // as they are sent, with read_time in seconds.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("item_type", "book");
            if (cartoonReader != null) {
                jObject.put("item_id", cartoonReader.getBookId());
                jObject.put("chapters_id", cartoonReader.getChapterId());
                jObject.put("read_progress", cartoonReader.getReadProgress());
                jObject.put("is_last_chapter", cartoonReader.isLastChapter());
            }
            jObject.put("read_chapters", chapterSwitchCount);
            chapterSwitchCount = 0;
            jObject.put("is_real_read", chapterRequested);
            jObject.put("read_time", takeReadDuration());
            jObject.put("added_to_bookstore", !canAddBookmark());
            SensorsDataHelper.trackEvent2("quit_reading", jObject);
        } catch (Exception e) {
        }
    }

    private void initView() {
        // Finds the views, creates the danmu controller and the top bar, and records the window
        // insets for the reading config.
        nightShadowLayout = (NightShadowFrameLayout) findViewById(R.id.layout_cartoon_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean changed = false;
                    if (insets != null) {
                        // Both sides must differ. Example: rotating from left 0/right 120 to left
                        // 120/right 0 changes both, so the menu padding is adjusted.
                        changed = (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft());
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readWindow != null && changed) {
                        readWindow.adjustPadding();
                    }
                    return insets;
                }
            });
        }

        infoView = (CartoonInfoView) findViewById(R.id.cartoon_bottom_info_layout);
        pageView = (CartoonPageView) findViewById(R.id.cartoon_loading_error_view);
        mBottomContainer = (FrameLayout) findViewById(R.id.fl_bottom_view);

        // Created here, before the rest of onCreate uses it.
        danmuController = new DanmuController2();
        danmakuOn = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();

        // initTopBar needs nightShadowLayout, found above.
        initTopBar();
        onBookClosed();
    }
    private String                     mNetSignal;
    private boolean                    mIsOpening;
    private int                        mSavedMode;

    private void reportPageTurn(CartoonPaintHead.Page page) {
        // currentChapter still holds the previous page, because updatePosition calls this before
        // replacing it. Example: chapter 3 page 5 to chapter 3 page 6 is forward with no timer
        // change; to chapter 4 page 1 is forward and goes through updateReadTimer. With no
        // previous page, the old ids are -1.
        if (page != null) {
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                int chapId = owner.mChapID;
                int pageIndex = page.index;
                CartoonPaintHead.Page current = currentChapter;
                boolean forward = false;
                int oldPageIndex;
                int oldChapId;
                if (current != null) {
                    CartoonPaintHead currentOwner = current.owner;
                    oldChapId = currentOwner == null ? 0 : currentOwner.mChapID;
                    oldPageIndex = current.index;
                } else {
                    oldChapId = -1;
                    oldPageIndex = -1;
                }
                // The same page again reports nothing.
                if (oldChapId == chapId && oldPageIndex == pageIndex) {
                    return;
                }
                if (oldChapId == chapId) {
                    if (pageIndex > oldPageIndex) {
                        forward = true;
                    }
                } else {
                    if (chapId > oldChapId) {
                        forward = true;
                    }
                    // The reading-time rule is checked only when the chapter changes.
                    updateReadTimer(page);
                }
                onPageChangedAd(forward, chapId, pageIndex, oldChapId, oldPageIndex, page);
            }
        }
    }

    /**
     * startTime of 0 means no span is running, so only the stored total counts. Example: elapsedBase
     * 5000 and a start mark 2000 ms ago gives 7000.
     */
    private int getReadDuration() {
        // The int cast limits a total to about 24.8 days of milliseconds.
        if (startTime == 0L) {
            return elapsedBase;
        }
        return (int) (SystemClock.uptimeMillis() - startTime) + elapsedBase;
    }

    private void registerTimeBatteryReceiver() {
        // TIME_TICK arrives each minute: it records reading for the book item and updates the
        // clock. BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon as
        // the receiver is registered; scale defaults to 100.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.TIME_TICK".equals(action)) {
                    BookItem item = ActivityCartoon.this.cartoonReader.getBookItem();
                    if (item != null) {
                        AccountManager.getInstance()
                                .recordReading(item.mName, item.mFile, item.mBookID, 1);
                    }
                    ActivityCartoon.this.infoView.updateTime();
                } else if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    ActivityCartoon.this.infoView.updateBattery(level, scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(broadcastReceiver, filter);
    }

    private void updateReadTimer(CartoonPaintHead.Page page) {
        // Time counts only on free chapters for users without the privilege. A paid chapter or the
        // privilege freezes the total instead.
        if (isPaidChapter(page)) {
            resetReadTimer();
            return;
        }
        if (PluginRely.hasPrivilege(false)) {
            resetReadTimer();
            return;
        }
        // Fold the running span into elapsedBase before moving the start mark; swapping these two
        // lines would drop the time since the last restart.
        elapsedBase = getReadDuration();
        startTime = SystemClock.uptimeMillis();
    }

    private void syncCloudProgress() {
        // Restores the cloud record for this book and offers its position when it is newer than
        // the session's. A missing session gives -1, which stops here.
        CartoonBookSession reader = cartoonReader;
        long bookId;
        if (reader == null) {
            bookId = -1L;
        } else {
            bookId = reader.getNumericBookId();
        }
        if (bookId == -1L) {
            return;
        }
        CloudSyncManager.getInstance()
                .restoreBook(null, bookId, new ResultCallback() {
            @Override
            public void onFinish(ArrayList list) {
                if ((list == null ? 0 : list.size()) > 0) {
                    CloudBookBean bean = (CloudBookBean) list.get(0);
                    if (bean != null && !STR.isEmpty(bean.readPosition) && ActivityCartoon.this.cartoonReader != null
                            && ActivityCartoon.this.cartoonReader.isNewerProgress(bean.readPosition)) {
                        ActivityCartoon.this.showCloudProgressDialog(bean);
                    }
                }
            }

            @Override
            public void onError(int i) {}
        });
    }

    private CartoonPageAdapter getCurrentAdapter() {
        // Adapter matching the current mode; can be null before the first head creates it.
        if (CartoonHelper.isPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
            return pagerAdapter;
        }
        return listAdapter;
    }

    private void switchScreen() {
        // Flips orientation. It is refused in multi-window mode and when checkVipPrivilege fails.
        // The layout follows the stored type for the new side, and the view returns to the current
        // page.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        if (!checkVipPrivilege()) {
            return;
        }
        boolean portrait = !isScreenPortrait();
        setScreenOrientation(portrait);
        CartoonOpenType openMode = OpenModeManager.getInstance()
                .queryOpenType(cartoonReader.getBookId(), portrait);
        if (openMode == null) {
            // Without a stored type the last saved open type is reused. With one, mSavedMode is
            // updated and the stored orientation becomes the screen type.
            cachedScreenType = mSavedMode;
        } else {
            mSavedMode = openMode.openType;
            cachedScreenType = openMode.orientation;
        }
        applyLayoutMode(CartoonHelper.getReadMode(pageCount, cachedScreenType, portrait));
        scrollToCurrentPage();
    }

    private void clickEvent(String page_type, String page_name, String page_key, String cli_res_type, Object ext) {
        // Sends a click event built from its arguments.
        EventMapData data = new EventMapData();
        data.page_type = page_type;
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = cli_res_type;
        data.ext = ext;
        Util.clickEvent(data);
    }

    private void resetAdapters() {
        // Clears the loaded heads and both adapters, and binds the adapters again to the current
        // session and containers.
        if (paintHeads != null) {
            paintHeads.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearData();
            this.pagerAdapter.setPageListener(cartoonReader);
            this.viewPager.bindAdapter(pagerAdapter);
        }
        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter.setReader(cartoonReader);
            this.listView.setAdapter(listAdapter);
        }
    }

    private void onNetworkChanged() {
        // Refreshes the read status. For net type 3, a visible real page without a bitmap makes
        // the visible adapter reload its views.
        int netType = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        mNetSignal = CartoonBookUtils.getNetTypeName();
        refreshReadStatus();
        if (netType == 3) {
            int refresh = 0;
            ViewGroup group = getCurrentPageContainer();
            if (group != null) {
                int childCount = group.getChildCount();
                if (childCount > 0) {
                    for (int index = childCount - 1; index >= 0; index--) {
                        CartoonPageView child = (CartoonPageView) group.getChildAt(index);
                        // a visible page without content needs to be loaded again
                        if (!CartoonBookUtils.isInvalidPageIndex((CartoonPaintHead.Page) child.getTag(R.id.tag_key))
                                && child.getBitmap() == null) {
                            refresh = 1;
                            break;
                        }
                    }
                }
            }
            if (refresh != 0) {
                if (CartoonHelper.isPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    private void openBook2(String bid, int chapIndex, int paraIndex) {
        // A different book closes the old session, deletes the old book if it was only inserted
        // temporarily, and opens a new one; the same book only reloads. The loading view then
        // requests the start chapter.
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        isLoading = false;
        firstChapterShown = false;
        mIsOpening = false;
        updatePosition(null);
        LOG.e("!bookId.equals(cartoonReader.getBookId()) = " + !bid.equals(cartoonReader.getBookId()));
        if (!bid.equals(cartoonReader.getBookId())) {
            if (cartoonReader.getBookItem() != null && DBAdapter.getInstance()
                    .isTmpInsertBookIdOrPath(cartoonReader.getBookItem().mBookID, cartoonReader.getBookItem().mFile)) {
                DBAdapter.getInstance().deleteBook(cartoonReader.getBookItem().mID);
            }
            cartoonReader.close();
            cartoonReader = new CartoonBookSession(bid, chapIndex, paraIndex);
            cartoonReader.open();
            cartoonReader.chapterLoader.reset();
            bookLoaded = false;
        } else {
            cartoonReader.reload();
        }

        // Adapters are rebound only after cartoonReader holds the session for bid, so they never
        // point at the closed one.
        resetAdapters();
        // Chapters below 1 are raised to 1; for example, 0 from the intent opens chapter 1.
        if (chapIndex < 1) {
            chapIndex = 1;
        }
        cartoonReader.setReadPosition(chapIndex, paraIndex);
        pageView.setVisibility(View.VISIBLE);
        pageView.loadChapter(cartoonReader.getCurrentChapter());
        LOG.I("GZGZ_Cartoon", "mIVRefresh loadChapter =" + cartoonReader.getCurrentChapter());
        pageView.setListener(pageListener);
        loadChapter(cartoonReader.getCurrentChapter(), 11);
    }

    // Pages whose chapter can't be resolved count as not free.
    private boolean isPaidChapter(CartoonPaintHead.Page page) {
        // The chapter is looked up at mChapID - 1, so chapter 3 uses getChapter(2).
        if (page != null) {
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                CartoonBookSession reader = cartoonReader;
                if (reader == null) {
                    return true;
                }
                CartoonPaint paint = reader.getChapter(owner.mChapID - 1);
                if (paint == null) {
                    return true;
                }
                return !paint.isFree;
            }
        }
        return true;
    }

    private void exitReader() {
        // Saves progress, resets the reader flags and temp records, backs up the book to the
        // cloud, and closes the session. It then returns result code 4 with isOverStatus, removes
        // observers and queued ids, and finishes with an exit animation.
        saveReadProgress();

        CartoonHelper.setReaderActive(false);
        CartoonHelper.setPortraitLocked(false);
        ReadSettingManager.getInstance().clear();
        chapterLoading = false;
        if (cartoonReader != null) {
            if (cartoonReader.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(
                        cartoonReader.getBookItem().mBookID, cartoonReader.getBookItem().mFile);
            }
            CloudSyncManager syncManager = CloudSyncManager.getInstance();
            syncManager.backupBook(cartoonReader == null ? -1L : cartoonReader.getNumericBookId(),
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            cartoonReader.saveProgress();
            cartoonReader.close();
        }
        Intent intent = new Intent();
        intent.putExtra("isOverStatus", isBookOver());
        setResult(4, intent);
        chapterObservable.deleteObservers();

        CartoonHeadManager.getInstance().pendingIds.clear();
        // super.finish, because this class's finish may show the shelf dialog and itself ends in
        // exitReader.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.anim_book_read_out);
    }

    private void syncAutoOrder() {
        // Copies the recorded auto-order choice into the book item without saving it; run on each
        // onResume.
        CartoonBookSession reader = cartoonReader;
        if (reader != null) {
            BookItem item = reader.getBookItem();
            if (item != null && ReadSettingManager.getInstance().hasAutoOrder(item.mBookID)) {
                item.mAutoOrder = ReadSettingManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
            }
        }
    }

    private void updateAutoOrder(int mAutoOrder) {
        // Saves only on a real change, such as 0 to 1.
        if (cartoonReader.getBookItem().mAutoOrder != mAutoOrder) {
            cartoonReader.getBookItem().mAutoOrder = mAutoOrder;
            CartoonBookUtils.updateBookInfo(cartoonReader.getBookItem());
        }
    }

    /**
     * Listeners and tracking run before currentChapter is replaced. A null page clears the position
     * and falls back to the book's chapter name, then to an empty title.
     */
    private void updatePosition(CartoonPaintHead.Page page) {
        // Example title: "Chapter 3 (5/20)" for page 5 of a 20-page head named Chapter 3.
        onPageShown(page);
        updateChapterTracking(page);
        currentChapter = page;
        danmuController.setCurrentPage(page);
        onPaintHeadReady(page);

        if (page != null && page.owner != null) {
            String index = page.owner.mChapName + " (" + page.index + "/" + page.owner.getPageSize() + ")";
            infoView.setChapterTitle(index);
            return;
        }
        if (cartoonInfo != null && !TextUtils.isEmpty(cartoonInfo.chapterName)) {
            String index = cartoonInfo.chapterName;
            infoView.setChapterTitle(index);
            return;
        }
        infoView.setChapterTitle("");
    }

    private void updateStatusBarMode() {
        // Light status bar only while the config hides the system bar.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            StatusBarUtil.setStatusBarLightMode(getWindow(), false);
        } else {
            StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        }
    }

    private void updateChapterTracking(CartoonPaintHead.Page page) {
        // Counts chapter switches and marks page changes. The first chapter after start is counted
        // without a read_novel report.
        if (page != null) {
            int pageIndex = page.index;
            int lastPageIndex = this.lastPageIndex;
            // Only the page index is compared, so page 2 of one chapter to page 2 of the next sets
            // pageChanged only through the chapter check below.
            if (pageIndex != lastPageIndex) {
                if (lastPageIndex >= 0) {
                    pageChanged = true;
                }
                this.lastPageIndex = pageIndex;
            }
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                int lastChapterId = this.lastChapterId;
                if (lastChapterId != owner.mChapID) {
                    // The first chapter seen after start has lastChapterId -1, so it is counted
                    // but not treated as a switch.
                    if (lastChapterId > 0) {
                        pageChanged = true;
                        reportReadNovel();
                    }
                    this.lastChapterId = page.owner.mChapID;
                    chapterSwitchCount++;
                }
            }
        }
    }

    private void updateStatusBarTint() {
        // No manager when the system bar is shown.
        if (systemBarManager != null) {
            systemBarManager.setStatusBarTintColor(getStatusBarBgColor());
        }
    }

    private void updateReadProgress(CartoonPaintHead.Page page) {
        // Updated only while the read menu is showing.
        if (mControl.isShowing(900000000) && page != null && page.owner != null) {
            WindowCartoonRead bw = readWindow;
            if (bw != null) {
                bw.setRemindVisible(View.VISIBLE);
                bw.setProgressParam(page.owner.getPageSize(), 1, page.index);
                bw.setChapName(page.owner.mChapName);
                bw.setPagePercent(page.index, page.owner.getPageSize());
            }
        }
    }
    /**
     * 是否等待从收费界面返回的结果
     */
    private boolean awaitingFeeResult = false;
    // When set, the next touch-down shows the read page ad instead of reaching the page
    private boolean pendingReadPageAd;

    private void refreshReadStatus() {
        // "Offline" when this chapter's paint file exists on disk, otherwise the network name from
        // onResume.
        CartoonBookSession reader = cartoonReader;
        if (reader == null) {
            return;
        }
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(reader.getBookId()),
                String.valueOf(cartoonReader.getPaintId())))) {
            this.infoView.setReadStatus(APP.getString(R.string.chapter_read_offline));
            return;
        }
        if (STR.isEmpty(cartoonToken)) {
            cartoonToken = "";
        }
        CartoonInfoView infoView = this.infoView;
        if (infoView != null) {
            infoView.setReadStatus(cartoonToken);
        }
    }

    private void updateGoldProgress(int progress) {
        ReadGoldProgressLayout goldProgressLayout = this.goldProgressLayout;
        if (goldProgressLayout != null) {
            goldProgressLayout.updateProgress(progress);
        }
    }

    private void checkPaintChanged(CartoonPaintHead.Page page) {
        // Calls onPaintHeadReady when the page is the first one, or belongs to a different head
        // object or chapter id than currentChapter.
        if (page == null) {
            return;
        }
        CartoonPaintHead.Page current = currentChapter;
        if (current == null) {
            onPaintHeadReady(page);
        } else if (page.owner != current.owner) {
            onPaintHeadReady(page);
        } else {
            CartoonPaintHead newHead = page.owner;
            if (newHead != null) {
                CartoonPaintHead currentHead = current.owner;
                if (currentHead != null && newHead.mChapID != currentHead.mChapID) {
                    onPaintHeadReady(page);
                }
            }
        }
    }

    public void hideGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void createGoldProgress() {
        // Gold progress view, 46 × 20 dp and invisible until a timing starts. A click pushes a
        // task, pulls the config and opens the gold page.
        goldProgressLayout = new ReadGoldProgressLayout(this);
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(
                -436207617, -436207617,
                R.drawable.bg_cartoon_gold_progress, R.drawable.bg_cartoon_gold_progress, "赚金币");
        goldProgressLayout.setAnimFontColor(-28659, -28659);
        goldProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                MineRely.jumpGoldH5(ActivityCartoon.this);
                reportGoldClick("2");
                if (cartoonReader != null) {
                    SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(),
                            "book"
                            , "阅读页面操作", "金币按钮");
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        goldProgressLayout.setLayoutParams(layoutParams);
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    public void createReadTaskProgress() {
        // Read-task view wired to the same ReadDuration and opening the gold page on click.
        // Everything else uses the proxy without null checks after this.
        readTaskProgressProxy = new ReadTaskProgressProxy(this);
        readTaskProgressProxy.setReadTaskReadDuration(readStatistics);
        readTaskProgressProxy.setTaskType("reading_task");
        readTaskProgressProxy.setOnVisibilityChangedListener(new CartoonVisibilityListener(this));
        readTaskProgressProxy.setDefaultStyleType(3);
        readTaskProgressProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readTaskProgressProxy.jumpGoldH5(ActivityCartoon.this);
                if (cartoonReader != null) {
                    SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(),
                            "book"
                            , "阅读页面操作", "金币按钮");
                    final Triple triple = getReadTaskEventInfo();
                    SensorsDataHelper.trackReaderCoinClick((String) triple.getFirst(), (String) triple.getSecond(), (String) triple.getThird(), "", "", "");
                }
            }
        });
    }

    public void initTopBar() {
        // Top-right container, in order: read-task view, gold progress, menu button. Each is added
        // only if it exists, and the container sits 30 dp from the top on the right.
        goldContainer = new LinearLayout(this);
        goldContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        createReadTaskProgress();
        // 右上角控件放到容器里面
        initTopMenu();
        if (readTaskProgressProxy.isReadTaskManagerValid() && readTaskProgressProxy.getReadTaskProgressLayout() != null) {
            int height = Util.dipToPixel2(40);
            LinearLayout.LayoutParams offsetLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            offsetLayoutParams.rightMargin = Util.dipToPixel2(12);
            offsetLayoutParams.leftMargin = Util.dipToPixel2(12);
            goldContainer.addView(readTaskProgressProxy.getReadTaskProgressLayout(), offsetLayoutParams);
        }
        if (goldProgressLayout != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
            layoutParams.rightMargin = Util.dipToPixel2(12);
            goldContainer.addView(goldProgressLayout, layoutParams);
        }

        if (topMenuView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
            layoutParams.rightMargin = Util.dipToPixel2(12);
            goldContainer.addView(topMenuView, layoutParams);
        }

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = Util.dipToPixel2(30);
        containerParams.rightMargin = Util.dipToPixel2(8);
        containerParams.gravity = Gravity.RIGHT;
        goldContainer.setLayoutParams(containerParams);
        nightShadowLayout.addView(goldContainer);
    }

    public void setReadTaskDuration(ReadDuration duration) {
        // readTaskProgressProxy is used without a null check, so createReadTaskProgress (through
        // initTopBar) must run first.
        if (readTaskProgressProxy.isReadTaskManagerValid()) {
            readTaskProgressProxy.setReadTaskReadDuration(duration);
        }
    }


    public void updateGoldVisibility() {
        // Shown only when the gold switch is on; otherwise GONE.
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
        }
    }

    public void showPushPermissionDialog() {
        // Push-disabled dialog. 12 reports cancel, and 11 opens settings with request 36866, after
        // which onActivityResult reloads on RESULT_OK. The exposure is reported after showing.
        AlertDialogController alertDialogController = new AlertDialogController();
        String msgString = getString(R.string.warn_push_permission);
        IDefaultFooterListener listener = new IDefaultFooterListener() {

            @Override
            public void onEvent(int what, Object msg) {
                if (what == 12) {
                    if (cartoonReader == null) {
                        return;
                    }
                    ArrayMap<String, String> args = new ArrayMap<>();
                    args.put("page_type", "reading");
                    args.put("page_name", cartoonReader.getBook().mName);
                    args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
                    args.put("cli_res_type", "cancel");
                    args.put("block_type", "window");
                    args.put("block_name", "禁用提示弹窗");
                    args.put("block_id", "");
                    args.put("block_pos", "");
                    PluginRely.clickEvent(args, true, null);
                } else if (what == 11) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> args = new ArrayMap<>();
                    args.put("page_type", "reading");
                    args.put("page_name", cartoonReader.getBook().mName);
                    args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
                    args.put("cli_res_type", "set");
                    args.put("block_type", "window");
                    args.put("block_name", "禁用提示弹窗");
                    args.put("block_id", "");
                    args.put("block_pos", "");
                    PluginRely.clickEvent(args, true, null);
                }
            }
        };
        alertDialogController.setListenerResult(listener);
        alertDialogController.showDialog(this, msgString, "", getString(R.string.op_no),
                getString(R.string.op_go_to_settings), true, true);

        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("page_type", "reading");
        args.put("page_name", cartoonReader.getBook().mName);
        args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
        args.put("cli_res_type", "expose");
        args.put("block_type", "window");
        args.put("block_name", "禁用提示弹窗");
        args.put("block_id", "");
        args.put("block_pos", "");
        PluginRely.showEvent(args, true, null);
    }

    public void shareApk() {
        // Shares the app link with the title and text from resources.
        Share.getInstance().shareAPk(getResources().getString(R.string.share_apk_title), getResources().getString(R.string.share_apk_content), URL.getShareAPkUrl());
    }

    /**
     * Each key press keeps the screen on. In immersive mode with the read menu showing, back
     * closes it without animation and finishes 100 ms later.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        if (mControl.isShowing(900000000) && isEnableImmersive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dismissWithoutAnimation(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
            return true;
        }
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                com.dj.cihuai.touch.TouchTracker.onTouchUp();
                CartoonListView listView = this.listView;
                if (listView != null) {
                    listView.setInTouch(false);
                }
            }
        } else {
            if (pendingReadPageAd) {
                if (isReadAdAllowed(currentChapter)) {
                    AdUtil.showReadPageAd(adView, null);
                    return true;
                }
                pendingReadPageAd = false;
            }
            com.dj.cihuai.touch.TouchTracker.onTouchDown();
        }
        return super.dispatchTouchEvent(event);
    }

    private void updateFullVideoDuration() {
        // Stores the current reading total for this user and book. resetTiming, onDestroy and
        // onPageChangedAd call it.
        if (cartoonReader != null) {
            CommonDBAdapter.getInstance().updateCartoonFullVideoDuration(Account.getInstance().getUserName(), cartoonReader.getBookId(), getReadDuration());
        }
    }

    @Override
    public void onVideoClicked() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(this);
        } else {
            int paintId = cartoonInfo.chapterId;
            LOG.I("gzgz_cartoon", "激励视频paintId=" + paintId);
            AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "show_video");
                if (MultiPackageUtil.isSpeed()) {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                } else {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                }
                bundle.putString("param_video_tactic_pos", "VIDEOCARTOON");
                bundle.putString("param_video_bookid", cartoonReader.getBookId());
                bundle.putInt("param_fee_unit", cartoonInfo.feeUnit);
                adProxy.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        if (VideoAdHelper.isRewardBundle(bundle)) {
                            boolean isRewarded = bundle != null ? bundle.getBoolean("reward_video_result") : false;
                            String settingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                            if (isRewarded) {
                                LOG.I("GZGZ_Video", " onSaleOne  isRewarded = true");
                                requestChapterInfo(settingId, paintId);
                            } else {
                                LOG.I("GZGZ_Video", " onSaleOne  isRewarded = false");
                            }
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onBuyClicked() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (cartoonInfo != null) {
            boolean isFeeAll = cartoonInfo.feeUnit == 10;
            String buttonType = isFeeAll ? "buy_all" : "buy";
            String chapterId = isFeeAll ? "" : "" + cartoonInfo.chapterId;
            reportPayEvent(buttonType, chapterId);
        }
        awaitingFeeResult = true;
        startActivityForResult(new Intent(this, ActivityFee.class), 4096);
    }

    @Override
    protected void onDownloadResult(CartoonDownloadResult result) {
        if (mControl.isShowing(900000000) && readWindow != null
                && cartoonReader != null) {
            readWindow.changeDownloadNum(CartoonTaskManager.getInstance()
                    .getQueueSize(cartoonReader.getBookId()));
        }
    }
    private boolean nightThemeOn;
    boolean bookDetailRefreshed = false;
    private NightShadowFrameLayout danmuContainer;
    private boolean drmDialogShowing = false;
    private boolean loginPending = false;
    private boolean showPageLoadError = true;

    /**
     * When canAddBookmark is true, the first call shows the add-to-shelf dialog. The left button
     * exits without adding, the right one adds to the shelf and exits, and the back icon only
     * closes. Otherwise it reports and exits.
     */
    @Override
    public void finish() {
        if (canAddBookmark()) {
            // loginPending marks the dialog as already shown once. A later call with a session
            // then releases it and exits directly.
            if (!this.loginPending || this.cartoonReader == null) {
                this.loginPending = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
                final NightShadowLinearLayout nightShadowLinearLayout = (NightShadowLinearLayout) View.inflate(this, R.layout.exit_read_confirm_addshelf_layout, null);
                nightShadowLinearLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
                builder.setView(nightShadowLinearLayout);
                final AlertDialog alertDialogCreate = builder.create();
                TextView textView = (TextView) nightShadowLinearLayout.findViewById(R.id.Id_left_btn);
                textView.setBackground(ShelfDrawables.getRoundedBackground(Util.dipToPixel2(20), 221459251));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (Util.inQuickClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        AlertDialog alertDialog = alertDialogCreate;
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        if (ActivityCartoon.this.cartoonReader != null) {
                            ActivityCartoon.this.cartoonReader.release();
                        }
                        ActivityCartoon.this.exitReader();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                TextView textView2 = (TextView) nightShadowLinearLayout.findViewById(R.id.Id_right_btn);
                textView2.setBackground(ShelfDrawables.getRoundedBackground(Util.dipToPixel2(20), -10386));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (Util.inQuickClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        AlertDialog alertDialog = alertDialogCreate;
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        if (ActivityCartoon.this.cartoonReader != null) {
                            SensorsDataHelper.trackJoinBookshelf(ActivityCartoon.this.cartoonReader.getTitle(), true, "\u9605\u8bfb\u9875\u9000\u51fa\u5f39\u7a97");
                            if (ActivityCartoon.this.cartoonReader.getBookItem() != null) {
                                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(ActivityCartoon.this.cartoonReader.getBookItem().mBookID, ActivityCartoon.this.cartoonReader.getBookItem().mFile);
                            }
                        }
                        com.torbedor.iReader.task.BookShelfTaskReport.reportAddBookShelfTask();
                        ActivityCartoon.this.addedToShelf = true;
                        ActivityCartoon.this.exitReader();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                ImageView imageView = (ImageView) nightShadowLinearLayout.findViewById(R.id.exit_read_confirm_addshelf_back);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        AlertDialog alertDialog = alertDialogCreate;
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                alertDialogCreate.setCanceledOnTouchOutside(true);
                alertDialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                        GlobalFieldRely.isShowingGlobalDialog = false;
                    }
                });
                Window window = alertDialogCreate.getWindow();
                SystemBarUtil.dialogWindowFocusNotAle(window);
                alertDialogCreate.show();
                SystemBarUtil.dialogWindowHideNavigationBar(window);
                SystemBarUtil.dialogWindowClearFocusNotAle(window);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Bottom, full width, height wrapping content (Gravity.BOTTOM, MATCH_PARENT,
                // WRAP_CONTENT).
                attributes.gravity = 80;
                attributes.width = -1;
                attributes.height = -2;
                window.setAttributes(attributes);
                window.setWindowAnimations(R.style.animation_default_dialog_buttom);
                GlobalFieldRely.isShowingGlobalDialog = true;
                return;
            }
            this.cartoonReader.release();
            exitReader();
            return;
        }
        // Reports the shelf task, and reports not-added unless the book was added.
        if (CartoonHelper.isAddShelfEnabled()) {
            com.torbedor.iReader.task.BookShelfTaskReport.reportAddBookShelfTask();
            if (!this.addedToShelf) {
                SensorsDataHelper.trackJoinBookshelf(this.cartoonReader.getTitle(), false, null);
            }
        }
        exitReader();
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.cartoon_read_page);
    }

    @Override
    protected String getActTitle() {
        CartoonBookSession cartoonBookSession = this.cartoonReader;
        if (cartoonBookSession != null) {
            return cartoonBookSession.getTitle();
        }
        return super.getActTitle();
    }

    @Override
    public ArrayList<View> getBottomView() {
        ArrayList<View> arrayList = new ArrayList<>(2);
        WindowBase windowBase = this.readWindow;
        if (windowBase != null && windowBase.getBottomView() != null) {
            arrayList.add(this.readWindow.getBottomView());
        }
        WindowBase windowBase2 = this.menuWindow;
        if (windowBase2 != null && windowBase2.getBottomView() != null) {
            arrayList.add(this.menuWindow.getBottomView());
        }
        FrameLayout frameLayout = this.mBottomContainer;
        if (frameLayout != null) {
            arrayList.add(frameLayout);
        }
        if (arrayList.size() == 0) {
            return null;
        }
        return arrayList;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast");
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 412:
                handleDrmError(message);
                break;
            // Rest reminder: open the reminder screen and re-arm it.
            case 451: {
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                long j = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (j > 0) {
                    getHandler().sendEmptyMessageDelayed(451, 60000 * j);
                }
                break;
            }
            // The fee page opens when a DRM dialog is pending, loading is going on, or firstLoad
            // is off. Otherwise the chapter from the fee info loads, with an error view shown when
            // there is none.
            case 600:
                if (this.drmHandled || this.isLoading || !this.firstLoad) {
                    startActivityForResult(new Intent(this, ActivityFee.class), 4096);
                    if (this.isLoading) {
                        this.isLoading = false;
                    }
                } else {
                    APP.hideProgressDialog();
                    this.cartoonInfo = com.torbedor.iReader.core.fee.AutoOrderManager.getInstance().getDownloadInfo();
                    if (this.cartoonInfo != null) {
                        loadChapterData(this.drmDialogShowing);
                    } else {
                        CartoonPageView cartoonPageView = this.pageView;
                        if (cartoonPageView != null) {
                            cartoonPageView.showError();
                        }
                    }
                    if (this.drmDialogShowing) {
                        this.drmDialogShowing = false;
                    }
                }
                break;
            // Book parse error: toast and finish.
            case 90061:
                APP.showToast(R.string.book_parse_error);
                hideProgressDialog();
                finish();
                break;
            // DRM error closed: list touch back on, list refreshed, read menu closed.
            case 200101: {
                this.drmErrorShown = false;
                CartoonListView cartoonListView = this.listView;
                if (cartoonListView != null) {
                    cartoonListView.setTouchEnabled(true);
                    this.listView.refresh();
                }
                WindowControl windowControl = this.mControl;
                if (windowControl != null && windowControl.canCloseMenu()) {
                    this.mControl.dissmiss(900000000);
                }
                break;
            }
            case 200102: {
                CartoonListView cartoonListView2 = this.listView;
                if (cartoonListView2 != null) {
                    cartoonListView2.setTouchEnabled(false);
                }
                break;
            }
            case 200103:
                resetTiming();
                break;
            case 200104:
                this.drmErrorShown = true;
                break;
            // Catalog ready: page privilege and placeholder retried, with cloud progress once
            // after 910008.
            case 910008:
            case 910011:
                if (this.cartoonReader != null) {
                    checkPagePrivilege(this.currentChapter);
                    restorePageTag();
                    if (910008 == message.what && !this.bookLoaded) {
                        this.bookLoaded = true;
                        syncCloudProgress();
                    }
                }
                break;
            case 910009:
                com.torbedor.iReader.ui.view.widget.ToastHelper.showToast(R.string.chapterlist_update_fail);
                break;
            case 910012:
            case 910017:
            case 910018: {
                adEnabled = true;
                hideProgressDialog();
                CartoonHeadResult cartoonHeadResult = (CartoonHeadResult) message.obj;
                onHeadResult(cartoonHeadResult);
                com.torbedor.iReader.bookshelf.coldread.ColdReadHelper.onBookOpened(true);
                if (910012 != message.what && this.drmHandled) {
                    this.drmHandled = false;
                    this.drmDialogShowing = false;
                    // During DRM handling, a head with at least pageCount pages loads page
                    // pageCount - 1. Example: pageCount 5 with 12 pages loads the page at index 4.
                    if (cartoonHeadResult != null && cartoonHeadResult.mHead != null && cartoonHeadResult.mHead.mPages != null && cartoonHeadResult.mHead.mPages.size() >= this.cartoonReader.pageCount) {
                        this.cartoonReader.pageLoader.cancel();
                        CartoonBookSession cartoonBookSession = this.cartoonReader;
                        cartoonBookSession.loadPage(cartoonHeadResult.mHead.mPages.get(cartoonBookSession.pageCount - 1), 11);
                    }
                }
                break;
            }
            case 910015:
                onDownloadResult2((CartoonDownloadResult) message.obj);
                break;
            // The load-error toast is shown once and not during DRM handling.
            case 910016:
                if (this.showPageLoadError && !this.drmHandled) {
                    APP.showToast(R.string.chapter_page_load_error);
                    this.showPageLoadError = false;
                }
                onDownloadResult2((CartoonDownloadResult) message.obj);
                break;
            case 910019:
                onChapterEnd((Boolean) message.obj);
                break;
            case 910020:
                refreshCatalog();
                break;
            case 910021: {
                Object obj = message.obj;
                handleMenuAction(obj == null ? 0 : ((Integer) obj).intValue());
                break;
            }
            case 910025:
                syncCloudProgress();
                break;
            case 910026:
                onNetworkChanged();
                break;
            case 920008:
                hideNavigationBarIfIdle();
                break;
            case 920014:
                onDanmuPublished();
                // falls through: the danmu is attached again after publishing
            case 920015:
                // The danmu is attached again after publishing or on request.
                onPaintHeadReady(this.danmuController.getCurrentPage());
                this.danmuController.attach(this, this.danmuContainer, 1);
                break;
            // Long press on the danmu: it is hidden, cleared and reported.
            case 920027: {
                this.danmuController.setVisibility(View.GONE);
                this.danmuController.clearDanmu();
                EventMapData eventMapData = new EventMapData();
                BookItem bookItem = this.cartoonReader.getBookItem();
                String str = "";
                String str2;
                if (bookItem != null && this.cartoonReader != null) {
                    str = this.cartoonReader.getBookItem().mName;
                    str2 = this.cartoonReader.getTitle();
                } else {
                    str2 = "";
                }
                eventMapData.page_type = "reading";
                eventMapData.page_name = str;
                eventMapData.page_key = str2;
                eventMapData.cli_res_type = "close_barrage";
                eventMapData.cli_res_name = "\u957f\u6309\u5173\u95ed\u5f39\u5e55";
                Util.clickEvent(eventMapData);
                break;
            }
            case 920028:
                this.danmuController.setVisibility(View.VISIBLE);
                break;
            case 920029:
                this.danmuController.setPlaying(false);
                break;
            case 920030:
                this.danmuController.setSpeed(0, true);
                break;
            case 920031:
                if (!getAlertDialogController().isShowing()) {
                    this.danmuController.clearDanmu();
                }
                break;
            case 920037:
                if (!Util.isTopActivity("com.torbedor.iReader.cartoon.ui.ActivityCartoon")) {
                    // retry once this activity is on top again
                    getHandler().removeMessages(920037);
                    // Waits 500 ms at a time until this activity is on top, then retries the
                    // chapter in currentPageView.
                    Message messageObtain = Message.obtain();
                    messageObtain.arg1 = message.arg1;
                    messageObtain.what = 920037;
                    getHandler().sendMessageDelayed(messageObtain, 500L);
                } else {
                    getHandler().removeMessages(920037);
                    if (this.currentPageView != null) {
                        int i = message.arg1;
                        this.cartoonReader.setCurrentIndex(i, 1);
                        this.currentPageView.setChapterId(i);
                        this.currentPageView.performRetry();
                    }
                }
                break;
            default:
                return super.handleMessage(message);
        }
        return true;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || !"com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            return;
        }
        checkPagePrivilege(this.currentChapter);
    }

    @Override
    public void hideNavigationBarOnRefresh() {
        hideNavigationBarIfIdle();
    }

    public void requestReadTask() {
        // Fetches the read task for the book, with id 0 when the book is unknown.
        int i;
        CartoonBookSession cartoonBookSession = this.cartoonReader;
        if (cartoonBookSession != null && cartoonBookSession.getBookItem() != null) {
            i = this.cartoonReader.getBookItem().mBookID;
        } else {
            i = 0;
        }
        if (this.readTaskProgressProxy.isReadTaskManagerValid()) {
            this.readTaskProgressProxy.fetcherTask(i, 1006);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 4096) {
            if (i != 8451) {
                if (i == 12296) {
                    if (this.readTaskProgressProxy.isReadTaskManagerValid()) {
                        this.readTaskProgressProxy.getGoldStatus();
                        return;
                    }
                    return;
                }
                if (i != 28672) {
                    if (i == 36866 && -1 == i2) {
                        CartoonBookSession cartoonBookSession = this.cartoonReader;
                        if (cartoonBookSession != null) {
                            cartoonBookSession.reload();
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
            this.drmHandled = false;
            this.drmDialogShowing = false;
            com.torbedor.iReader.cartoon.download.CartoonHeadManager.getInstance().cancelCurrent();
            if (-1 == i2) {
                adEnabled = false;
                this.pageView.setChapterId(resolveChapterId());
                this.pageView.performRetry();
                return;
            }
            return;
        }
        if (-1 == i2) {
            PluginRely.mRefreshBookDetail = true;
            this.bookDetailRefreshed = true;
            CartoonPageView cartoonPageView = this.currentPageView;
            if (cartoonPageView != null) {
                cartoonPageView.setChapterId(resolveChapterId());
                this.currentPageView.performRetry();
                return;
            }
            return;
        }
        if (i2 == 0 && this.firstLoad) {
            this.pageView.setChapterId(resolveChapterId());
            this.pageView.performRetry();
        }
        this.drmHandled = false;
        this.drmDialogShowing = false;
    }

    public int getNightBackgroundColor() {
        // One fixed color in night mode, otherwise -1, which as an ARGB int is opaque white.
        if (this.nightThemeOn || PluginRely.getEnableNight()) {
            return -15792363;
        }
        return -1;
    }

    public void hideNavigationBarIfIdle() {
        // Closes the navigation bar only when no menu window and no editor (0 is View.VISIBLE) is
        // showing.
        if (!this.mControl.isShowing(900000001) && !this.mControl.isShowing(900000000) && !this.mControl.isShowing(800000000) && this.editorView.getVisibility() != 0) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }
    private boolean drmChecked;
    private boolean isChapterLoaded;

    @Override
    public boolean onAfterAccountChange(String oldUserName, String newUserName) {
        requestReadTask();
        return false;
    }

    @Override
    public void onBackPressed() {
        if (danmuController != null) {
            danmuController.onBackPressed();
        }
        if (editorView.getVisibility() == View.VISIBLE) {
            editorView.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean screenPortrait = isScreenPortrait();
        if (pageView != null) {
            pageView.updateSale(screenPortrait, cartoonInfo);
        }
        reportScreenRotation();
        if (orientationListener != null) {
            if (screenPortrait) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }
        if (paintHeads != null && paintHeads.size() != 0) {
            if (screenPortrait) {
                SystemBarUtil.closeNavigationBar(this);
            }
            danmuController.refreshLayout();
            if (editorView != null) {
                editorView.onConfigurationChanged(configuration);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate.
        DiffShapeScreenUtil.setDisplayCutoutShortEdges(getWindow());
        super.onCreate(savedInstanceState);

        setGuestureEnable(false);
        cartoonBookState = new BookAssetCache();
        // When false, message 600 loads the chapter itself instead of the fee page.
        firstLoad = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);

        saveOpenReadSource();
        setContentView(R.layout.browser_cartoon);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.editorView = (ZyEditorView) this.findViewById(R.id.cartoon_page_editor);

        this.editorView.initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void insertImg(ZyEditorView host) {

            }

            @Override
            public void submit(ZyEditorView host, String c) {
                danmuController.sendDanmu(c);
            }

            @Override
            public void insertBook(ZyEditorView host, String numAndBook) {
            }

        });

        this.editorView.updateEditTextHint("", getString(R.string.editor_danmu_hint));
        this.editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int height, int orientation) {
            }

            @Override
            public void hide() {
                hideNavigationBarIfIdle();
            }

        });
        this.editorView.setVisibility(View.INVISIBLE);
        // Keeps the screen on from the start.
        restScreenOn();
        CartoonHelper.setCurrentBook(null);
        CartoonHelper.resetState();
        this.chapterLoading = false;
        this.audioExposed = false;
        this.paintHeads = new SparseArray<>();
        this.bookLoaded = false;
        this.configChanger = new ConfigChanger();
        initView();
        Bundle bundle = getIntent().getExtras();
        // No extras or no cartoonId ends the activity.
        if (bundle == null) {
            finish();
            return;
        }
        CartoonHeadManager.getInstance().pendingIds.clear();
        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");
        if (STR.isEmptyNull(cartoonId)) {
            APP.showToast(R.string.book_open_error);
            finish();
            return;
        }
        fetchBookStatus(cartoonId);

        cartoonReader = new CartoonBookSession(cartoonId, paintId, pageId);
        // Loaded and reset before openBook2.
        cartoonReader.load();

        cartoonReader.pageState.reset();
        openBook2(cartoonId, paintId, pageId);
        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();

        if (cartoonReader.getBookInfo() != null) {
            setReadTime(cartoonReader.getReadDuration());
            editorView.initBEvent(cartoonId, cartoonReader.getBookInfo().mName, 3);
            FileDownloadManager.getInstance().removeRecommedDb(cartoonReader.getBookInfo().mFile,
                    cartoonReader.getBookInfo().mType, cartoonReader.getBookInfo().mBookID);
        }

        (readStatistics = ReadDuration.create()).setReadType("read")
                .setBookId(cartoonReader.getBookId()).setSrc(cartoonReader.getSrc()).setBookType("epub")
                .setCallback(readTimeListener);

        // The proxy exists from initView, so this works here.
        setReadTaskDuration(readStatistics);

        goldTask = GoldTask.getInstance("1");
        if (cartoonReader.getBookInfo() != null) {
            goldTask.setTaskBookId(cartoonReader.getBookInfo().mBookID);
        }
        goldTask.setProgressListener(new BookBrowserITimingProgress() {
            @Override
            public void onCompleteSingleTiming(String completeTip, int totalCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setAnimTipStr(completeTip);
                    goldProgressLayout.startCompleteSingleTaskAnim();
                }
            }

            @Override
            public void onCompleteAllTiming() {
                if (goldProgressLayout != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (goldProgressLayout != null) {
                                goldProgressLayout.updateProgress(360);
                                goldProgressLayout.updateRightCountTv();
                            }
                        }
                    }, goldProgressLayout.getAnimDuration());
                }
            }

            @Override
            public void onProgressChange(int progress) {
                updateGoldProgress(progress);
            }

            @Override
            public void onStartSingleTask(int totalCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setCurTipCount(totalCount);
                    goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onStartTiming() {
                updateGoldVisibility();
            }
        });

        if (DiffShapeScreenUtil.mIsDiffScreen) {
            // On cutout screens, follow which way the device is turned in landscape
            this.orientationListener = new OrientationEventListener(this, 1) {
                // Cutout screens: 260–315 degrees with display rotation 1 picks side 1, and 80–135
                // with rotation 3 picks side 2. Each side is requested once.
                @Override
                public void onOrientationChanged(int rotation) {
                    int curOrientation = rotation % 360;
                    if (curOrientation > 260 && curOrientation < 315) {
                        if ((ActivityCartoon.this.screenOrientation == 2 || ActivityCartoon.this.screenOrientation == -1) && ActivityCartoon.this.getDisplayRotation() == 1) {
                            ActivityCartoon.this.screenOrientation = 1;
                            ActivityCartoon.this.restoreOrientation();
                        }
                    } else if (curOrientation > 80 && curOrientation < 135 && ((ActivityCartoon.this.screenOrientation == 1 || ActivityCartoon.this.screenOrientation == -1) && ActivityCartoon.this.getDisplayRotation() == 3)) {
                        ActivityCartoon.this.screenOrientation = 2;
                        ActivityCartoon.this.restoreOrientation();
                    }
                }
            };
            this.orientationListener.enable();
        }

        Account.getInstance().addAccountChangeCallback(this);
        hideSoftKeyboard();
        // Runs last because the ad setup needs the session.
        initAdProxy();
        requestReadTask();
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInChanged) {
        super.onCustomMultiWindowChanged(isInChanged);
        refreshSystemBar();
        if (editorView != null) {
            editorView.onMultiWindowModeChanged(isInChanged);
        }
    }

    @Override
    protected void onDestroy() {
        setBrightnessToSystem();
        AutoOrderManager.getInstance().applyPendingAutoOrder();
        reportQuitReading();
        getHandler().removeMessages(920037);

        danmuController.setActive(false);
        danmuController.bindAdapters(listAdapter, pagerAdapter);
        orientationListener = null;

        if (goldTask != null) {
            goldTask.release();
            goldTask.detach();
        }

        if (goldProgressLayout != null) {
            goldProgressLayout.onDestroy();
            goldProgressLayout = null;
        }

        if (readTaskProgressProxy.isReadTaskManagerValid()) {
            readTaskProgressProxy.release();
        }

        GoldHelper.getInstance().pushTask(null);

        Account.getInstance().removeAccountChangeCallback(this);
        updateFullVideoDuration();
        if (adView != null) {
            adView.onDestroy();
        }
        if (getAlertDialogController() != null) {
            getAlertDialogController().setDismissListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return false;
            }
            CartoonPageAdapter adaper = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adaper != null) {
                if (adaper.getSize() > 0) {
                    scrollPage();
                    return true;
                }
            }
        } else if (keyCode == 24) {
            if (mControl.hasShowWindow()) {
                return false;
            }
            CartoonPageAdapter adaper = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adaper != null) {
                if (adaper.getSize() > 0) {
                    scrollToCurrentPage();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 82) {
            showReadMenu();
            return true;
        } else if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, event);
            }

            CartoonPageAdapter adaper = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adaper != null) {
                if (adaper.getSize() > 0) {
                    return true;
                }
            }
        } else if (keyCode == 24) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, event);
            }

            CartoonPageAdapter adaper = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adaper != null) {
                if (adaper.getSize() > 0) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrAcvitity();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");
        AutoOrderManager.getInstance().clearPendingBookId();
        openBook2(cartoonId, paintId, pageId);
        fetchBookStatus(cartoonId);
    }

    @Override
    protected void onPause() {
        drmChecked = true;
        if (!isFinishing()) {
            saveReadState();
        }

        chapterObservable.notifyObservers(false);
        super.onPause();
        resetReadTimer();
        takeReadDuration();
        cancelDelayedMessage();

        if (cartoonReader != null) {
            cartoonReader.pause();
            if (ExperienceOpenBookManager.getInstance().isBookOpen()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), cartoonReader.getBookInfo(),
                        chapterFinished);
            }
        }
        editorView.onPause();

        danmuController.setActive(false);

        if (orientationListener != null) {
            orientationListener.disable();
        }

        readStatistics.pause();
        goldTask.pause();
        danmuController.setPaused(true);
        if(readTaskProgressProxy.isReadTaskManagerValid()) {
            readTaskProgressProxy.pauseReadTask();
        }
    }
    /**
     * Last scroll state reported by the list.
     */
    private int scrollState;
    private boolean orientationChanged;
    private boolean viewsInited;

    /**
     * Weak reference to the activity; requests stop once it is gone.
     */
    private static class PageEventHandler implements CartoonPageView.PageViewListener {

        private WeakReference<ActivityCartoon> activity;

        public PageEventHandler(ActivityCartoon activity) {
            this.activity = new WeakReference<ActivityCartoon>(activity);
        }

        @Override
        public void onPageRequested(CartoonPaintHead.Page page) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }

            ActivityCartoon activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // The no-network toast doesn't stop the request.
            activity.cartoonReader.pageView.resetLoading();
            activity.cartoonReader.loadPage(page, 11);
        }

        @Override
        public void onChapterRequested(int chapterId) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }

            ActivityCartoon activity = this.activity.get();
            if (activity == null) {
                return;
            }

            activity.loadChapter(chapterId, 11);
        }
    }

    /**
     * States 0 and 1 send true and state 2 sends false to the adapters. Selecting a page updates
     * the position and the sale panel.
     */
    private class PageScrollHandler implements CartoonViewPager.PageChangeListener {

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            switch (scrollState) {
                case 0:
                case 1:
                    chapterObservable.notifyObservers(true);
                    break;
                case 2:
                    chapterObservable.notifyObservers(false);
                    break;
            }
            danmuController.setScrollState(scrollState);
        }

        @Override
        public void onPageSelected(int pageIndex) {
            CartoonPaintHead.Page page = pagerAdapter.get(pageIndex);
            if (page == null) return;
            if (page.owner != null) {
                cartoonReader.setCurrentPosition(page.owner.mChapID, page.index);
                updatePosition(page);
                refreshCurrentPage(false);
            }
            // Boundary pages trigger loading the previous or next chapter
            if (page.index == Integer.MIN_VALUE) {
                // Integer.MIN_VALUE and MAX_VALUE mark the sentinel pages that load the
                // neighbouring chapter.
                loadChapter(pagerAdapter.getHeadChapterId() - 1, 11);
            } else if (page.index == Integer.MAX_VALUE) {
                loadChapter(pagerAdapter.getTailChapterId() + 1, 11);
            }
        }

        @Override
        public void onPageScrolled(int pageIndex, float percent, int offset) {
        }
    }


    /**
     * On idle, the position moves to the page covering the top half of the list, and sentinels at
     * the edges load the neighbouring chapter.
     */
    private class ListScrollHandler implements CartoonListView.CartoonChapterListener {

        @Override
        public void onScrollStateChanged(AdapterView view, int scrollState) {
            ActivityCartoon.this.scrollState = scrollState;
            danmuController.setScrollState(scrollState);
            switch (scrollState) {
                case 2:
                    chapterObservable.notifyObservers(false);
                    break;
                case 1:
                    chapterObservable.notifyObservers(true);
                    break;
                case 0:
                    // Nothing happens while the fee page's result is awaited.
                    if (awaitingFeeResult) return;
                    chapterObservable.notifyObservers(true);
                    int firstVisibleItem = listView.getFirstVisiblePosition();
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = listAdapter.getCount();
                    int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                    int chapterId = cartoonReader.getPaintId();
                    refreshCurrentPage(true);
                    if (firstVisibleItem < 0 || firstVisibleItem >= totalItemCount
                            || lastVisibleItem < 0 || lastVisibleItem >= totalItemCount) {
                        return;
                    }

                    final CartoonPaintHead.Page firstVisiblePage =
                            (CartoonPaintHead.Page) listAdapter.getItem(firstVisibleItem);
                    final CartoonPaintHead.Page lastVisiblePage =
                            (CartoonPaintHead.Page) listAdapter.getItem(lastVisibleItem);
                    if (firstVisiblePage == null || lastVisiblePage == null) return;
                    danmuController.setPageCount(visibleItemCount);

                    CartoonPageView firstView = (CartoonPageView) view.getChildAt(0);
                    // When the first child ends above half the height, the next item counts.
                    // Example: height 2000 with the first bottom at 800 picks the next.
                    int trueFirstVisibleItem = firstView != null && firstView.getBottom() < view.getHeight() / 2 ? (firstVisibleItem + 1) : firstVisibleItem;
                    CartoonPaintHead.Page true2FirstVisiblePage =
                            (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem);
                    if (true2FirstVisiblePage != null && true2FirstVisiblePage.owner != null) {
                        updatePosition(true2FirstVisiblePage);
                        cartoonReader.setCurrentPosition(true2FirstVisiblePage.owner.mChapID, true2FirstVisiblePage.index);
                    }
                    // first stays true unless the first page's index differs from its head's page
                    // count.
                    boolean first = true;
                    if ((null != firstVisiblePage
                            && null != firstVisiblePage.owner)
                            && (firstVisiblePage.owner.getPageSize() != firstVisiblePage.index)) {
                        first = false;
                    }
                    if (firstVisiblePage.index == Integer.MIN_VALUE && first) {
                        loadChapter(chapterId - 1, 11);
                    } else if (lastVisiblePage.index == Integer.MAX_VALUE && first) {
                        if (view.getChildCount() > 0) {
                            CartoonPageView lastView = (CartoonPageView) view.getChildAt(view.getChildCount() - 1);
                            if (lastView != null && lastView.getTop() < view.getHeight()) {
                                loadChapter(chapterId + 1, 11);
                            }
                        } else {
                            loadChapter(chapterId + 1, 11);
                        }
                    }
            }
        }

        @Override
        public void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            CartoonPageView firstView = (CartoonPageView) view.getChildAt(0);
            int trueFirstVisibleItem = firstView != null && firstView.getBottom() < view.getHeight() / 2 ? (firstVisibleItem + 1) : firstVisibleItem;
            CartoonPaintHead.Page page = (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem);
            // Release pages that have scrolled two positions out of view
            if (firstVisibleItem - 2 >= 0 && null != listAdapter.getItem(firstVisibleItem - 2)
                    && null != (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem - 2)) {
                // Releases the page two positions above the current one.
                CartoonPaintHead.Page tempPage = (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem - 2);
                tempPage.releaseManager();
            }

            // The position updates only when the page changes.
            if (null != page
                    && null != page.owner
                    && (cartoonReader.chapterId != page.owner.mChapID
                    || cartoonReader.pageIndex != page.index)) {
                cartoonReader.setCurrentPosition(page.owner.mChapID, page.index);
                updatePosition(page);
            }
            if (danmuController.getScrollState() == 0) {
                danmuController.setScrollState(-1);
            }
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", true);
        awaitingFeeResult = false;
        checkPagePrivilege(currentChapter);
        syncAutoOrder();
        chapterObservable.notifyObservers(true);

        super.onResume();

        // drmChecked is set in onPause, so the tag is restored after returning.
        if (drmChecked) {
            checkDrmStatus();
        }
        if (drmDialogPending) {
            Util.forceChangeProtectEyesMIUILocal();
            if(null != menuWindow && menuWindow instanceof WindowCartoonReadMore){
                ((WindowCartoonReadMore) menuWindow).updateEyeStatus();
            }
            drmDialogPending = false;
        }

        if (null != menuWindow && menuWindow instanceof WindowCartoonReadMore && (ConfigMgr.getInstance().getReadConfig().mProtectEyes
                && Util.hasOverlayPermission() == false)) {
            ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
            ((WindowCartoonReadMore) menuWindow).updateEyeStatus();
        }

        drmChecked = false;
        cartoonToken = CartoonBookUtils.getNetTypeName();
        refreshCurrentPage(false);
        registerTimeBatteryReceiver();
        scheduleRestReminder();
        applySystemBarMode();
        hideNavigationBarIfIdle();
        if (AutoOrderManager.getInstance().isDirty()) {
            chapterLoading = true;
            if (cartoonReader != null && cartoonReader.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(cartoonReader.getBookItem().mBookID, cartoonReader.getBookItem().mFile);
            }
        }

        requestReadTask();
        if (cartoonReader != null) {
            ExperienceOpenBookManager.getInstance().openBook(cartoonReader.getBookItem());
        }
        refreshReadStatus();
        setBrightnessToConfig();

        // Results saved in CartoonHelper are applied now and then cleared.
        CartoonHeadResult res = CartoonHelper.getHeadResult();
        if (res != null) {
            onHeadResult(res);
            CartoonHelper.setHeadResult(null);
        }

        List<CartoonDownloadResult> cartoonDownloadResults = CartoonHelper.getDownloadResults();
        if (cartoonDownloadResults != null && cartoonDownloadResults.size() > 0) {
            for (CartoonDownloadResult result : cartoonDownloadResults) {
                if (result != null
                        && result.mPaintId == cartoonReader.getPaintId()
                        && result.mPageId == cartoonReader.getPageId()) {
                    onDownloadResult2(result);
                    break;
                }
            }
            CartoonHelper.clearDownloadResults();
        }

        // A pending reset returns to the current page.
        if (resetPending) {
            drmHandled = false;
            drmDialogShowing = false;
            scrollToCurrentPage();
            resetPending = false;
        }
        readStatistics.setReadType("read").setBookId(cartoonReader.getBookId()).setSrc(cartoonReader.getSourceType()).setBookType("epub");
        readStatistics.start();
        goldTask.resume();
        if (readTaskProgressProxy.isReadTaskManagerValid()) {
            readTaskProgressProxy.startReadTask();
        }
        editorView.onResume();
        cartoonReader.onReadStart();

        danmuController.setActive(true);

        if (orientationListener != null && DiffShapeScreenUtil.mIsDiffScreen && !isScreenPortrait()) {
            orientationListener.enable();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        readStatistics.onResult(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeTimers();
        }
        if (cartoonReader != null && !hasFocus) {
            cartoonReader.onFocusLost();
        }
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    private void onBookClosed() {
    }

    private void onPaintHeadReady(CartoonPaintHead.Page page) {
    }

    public int getSavedPageIndex() {
        return -1;
    }

    /**
     * Forwards to requestReadTaskTrigger.
     */
    public void setPageIndex(int pageIndex) {
        requestReadTaskTrigger(pageIndex);
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onNightChanged() {
    }

    @Override
    public boolean onBeforeAccountChange(String oldId, String newId) {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private long mStartOpenBookTime;

    /**
     * Global flag, set by setScreenOrientation.
     */
    private boolean isScreenPortrait() {
        return APP.isScreenPortrait;
    }

    private boolean isEnableImmersive() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    /**
     * Records the chosen way of paging (true: page by page, false: scrolling) for the current
     * orientation.
     */
    private void setReadDirection(boolean byPage) {
        // The flag is chosen from the mode and the orientation before it is recorded.
        boolean portrait = isScreenPortrait();
        int target;
        if (byPage) {
            target = portrait ? CartoonHelper.FLAG_PORTRAIT_PAGE : CartoonHelper.FLAG_LANDSCAPE_PAGE;
        } else {
            target = portrait ? CartoonHelper.FLAG_PORTRAIT_LIST : CartoonHelper.FLAG_LANDSCAPE_LIST;
        }
        CartoonHelper.recordModeChange(portrait, pageCount, target);
    }

    private void applyReadMode() {
        applyLayoutMode(CartoonHelper.getReadMode(pageCount, cachedScreenType, isScreenPortrait()));
    }

    /**
     * Brightness from the reading settings (night mode has its own); automatic brightness leaves
     * it to the system.
     */
    private void setBrightnessToConfig() {
        // Example: 0.0 becomes 0.01 and 1.3 becomes 1.0; automatic mode leaves it to the system.
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = config.isNightMode();
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        float brightness = night ? config.mBrightnessForNight : config.mBrightness;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, Math.min(1f, brightness));
        getWindow().setAttributes(lp);
    }

    private void hideSystemStatusBar() {
        // Sets both the window flag and the decor flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemStatusBar() {
        // Clears both flags.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Keeps the screen on while the comic is read; called again on every key and touch.
     */
    private void restScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void saveReadProgress() {
        if (cartoonReader != null) {
            cartoonReader.saveProgress();
        }
    }

    private void saveReadState() {
        // Id 0 when the book is unknown.
        saveReadState(cartoonReader == null || cartoonReader.getBookItem() == null ? 0L : cartoonReader.getBookItem().mID);
    }

    /**
     * Same two checks as tryShowReadPageAd, without showing the ad.
     */
    private boolean isReadAdAllowed(CartoonPaintHead.Page page) {
        return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(adView, buildAdBundle(page)));
    }

    /**
     * Loads the chapter the fee info names; with a DRM dialog up, its id is queued as the DRM
     * buttons do.
     */
    private void loadChapterData(boolean fromDrm) {
        if (fromDrm) {
            CartoonHeadManager.getInstance().pendingIds.add(cartoonInfo.chapterId);
        }
        loadChapter(cartoonInfo.chapterId, 11);
    }

    /**
     * An unpaid page gets its sale view again.
     */
    private void checkPagePrivilege(CartoonPaintHead.Page page) {
        if (page != null && isPaidChapter(page)) {
            refreshCurrentPage(false);
        }
    }

    private void refreshCatalog() {
        // Reloads the session's catalog.
        if (cartoonReader != null) {
            cartoonReader.load();
        }
    }

    private void checkDrmStatus() {
        restorePageTag();
    }

    private void setReadTime(int duration) {
        // Sets the stored base from the session's duration.
        elapsedBase = duration;
    }

    private void resumeTimers() {
        // Starts a span only when none is running.
        if (startTime == 0L) {
            startTime = SystemClock.uptimeMillis();
        }
    }

    public static void setNavigationBarHidden(boolean hidden) {
        hideNavigation = hidden;
    }
}
