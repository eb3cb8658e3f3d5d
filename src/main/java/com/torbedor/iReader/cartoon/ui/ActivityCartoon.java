package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.dj.cihuai.mine.MineUrls;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.ChapterEdgeListener;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReadSettingManager;
import com.torbedor.iReader.read.ui.manager.BookAssetCache;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadTimeListener;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import kotlin.Triple;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener,
        IAccountChangeCallback {

    // 每次通知前都标记为已改变
    public class CartoonObservable extends Observable {
        @Override
        public void notifyObservers(Object o) {
            // java.util.Observable ignores notifyObservers unless hasChanged() is true, so the
            // flag is set on every call; without it no observer would ever be notified.
            setChanged();
            super.notifyObservers(o);
        }
    }

    public static final int REQUEST_TYPE_NEXT = 2;
    private static final int MSG_TYPE_SHOW = 1;
    private static final int MSG_TYPE_HIDE = 2;
    public static final int REQUEST_TYPE_PREV = 1;
    private static long lastChapterTipTime = -1L;
    private static boolean isFirstOpen = true;
    private static final int DEFAULT_PRELOAD_COUNT = 3;

    private boolean pendingRefresh;
    private SparseArray<CartoonPaintHead> paintHeads;
    private boolean menuShown;
    private boolean guideShown;
    private WindowBase menuWindow;
    private boolean vipPageOpened;
    // Danmu
    private DanmuController2 danmuController;
    private GuidePopupManager guidePopupManager;
    private ZyEditorView editorView;
    private BroadcastReceiver broadcastReceiver;
    private SystemBarTintManager systemBarManager;
    private GoldTask goldTask;
    private ReadDuration readStatistics;
    private OrientationEventListener orientationListener;
    private Display display;
    private int screenOrientation;
    CartoonBookSession cartoonReader;
    private CartoonPaintHead.PageInfo pageInfo;
    private WindowCartoonRead readWindow;
    private ConfigChanger configChanger;
    private ReadTaskProgressProxy readTaskProgressProxy;
    // ad
    private AdProxy adProxy;
    private int adShowCount;
    private long adLoadTime;
    private boolean adLoaded;
    private IAdView adView;
    private int chapterSwitchCount;
    private long readTimeAccumulated;
    private String bookPath;
    private String sourceTag;
    private boolean drmStatusKnown;
    private boolean isPaused;
    private boolean isDestroyed;
    private BookAssetCache bookAssetCache;
    private ReadGoldProgressLayout goldProgressLayout;
    private TopMenuView topMenuView;
    private LinearLayout goldContainer;
    private CartoonPageView currentPageView;
    private FrameLayout contentLayout;
    private CartoonPagerAdaper pagerAdapter;
    private CartoonListAdapter listAdapter;
    private CartoonInfoView infoView;
    private boolean isLoading;
    private NightShadowFrameLayout nightShadowLayout;
    private View saleContainer;
    private CartoonPageView pageView;
    private CartoonViewPager viewPager;
    private boolean danmakuOn;
    private String cartoonToken;
    ChapterInfo cartoonInfo;
    private boolean isCatalogLoaded;
    private boolean firstChapterShown;
    private int currentPage;
    boolean chapterLoading;
    private boolean chapterFinished;
    private int pageCount;
    private boolean landscapeLocked;
    private CartoonListView listView;
    private boolean firstResume = true;
    private boolean hideNavigation = false;
    private int cachedScreenType = -1;
    private CartoonObservable countListner = new CartoonObservable();
    private boolean drmHandled = false;
    private boolean drmDialogPending = false;
    private int lastChapterId = -1;
    private boolean adClosed = false;
    private boolean adRequested = false;
    private boolean canShowAd = true;
    boolean freeReadGranted = false;
    private boolean goldTaskStarted = false;
    private List<String> exposedEvents = new ArrayList<>();
    private ChapterEdgeListener chapterEdgeListener = new ChapterEdgeListener() {
        @Override
        public void onFirstChapterReached() {
            // Only shown after the first chapter has been displayed, so the initial load at the
            // start of the book stays silent.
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
                onReachLatestChapter();
                lastChapterTipTime = System.currentTimeMillis();
            }
        }
    };
    private CartoonPageView.PageViewListener pageListener = new PageEventHandler(this);
    private int retryCount = 0;
    private int lastPageIndex = -1;
    private boolean pageChanged = false;
    private int lastOrientation = -1;

    private ReadTimeListener readTimeListener = new ReadTimeListener() {

        @Override
        public void onReadTime(long interval) {
            // Accumulated in milliseconds, because takeReadDuration divides by 1000 to get
            // seconds.
            readTimeAccumulated += interval;
        }
    };

    /**
     * chapterFinished is set on every call. The end page is appended only once, because
     * isCatalogLoaded is set at the end and returns early afterwards.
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
            if (CartoonHelper.isViewPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
                // Update view pager
                int id = viewPager.getCurrentIndex();
                // Clamps the pager index to the last page of the adapter. With a size of 5 and an
                // index of 7, the index becomes 4.
                if (id >= adapter.getSize()) {
                    id = adapter.getSize() - 1;
                }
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
        isCatalogLoaded = true;
    }

    private void cancelDelayedMessage() {
        getHandler().removeMessages(451);
    }

    private int getDisplayRotation() {
        // The display is looked up once and cached. -1 means no display was available.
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
        // Every child of the container is cast to CartoonPageView, so the container must hold only
        // page views. Pages already showing a sale view keep it instead of switching to the error
        // state.
        ViewGroup container = getCurrentPageContainer();
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView view = (CartoonPageView) container.getChildAt(i);
                    CartoonPaintHead.PageInfo info = (CartoonPaintHead.PageInfo) view.getTag(R.id.tag_key);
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
            // Without a container, the error shows only when paintHeads exists but is empty. A
            // null paintHeads shows nothing.
            if (paintHeads != null && paintHeads.size() < 1 && !pageView.isSaleShown()) {
                pageView.showError();
            }
        }
    }

    private void reportGoldClick(String content) {
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", cartoonReader.getBookItem().mName);
            map.put("page_key", String.valueOf(cartoonReader.getBookId()));
            map.put("cli_res_type", "gold");

            SimpleArrayMap<String, String> ext = new ArrayMap<String, String>();
            ext.put("button_type", content);
            // The ext map is sent as its toString() text inside the flat event map.
            map.put("ext", ext.toString());
            BEvent.clickEvent(map, false, null);
        }
    }

    private void onDanmuPublished() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        if (editorView != null) {
            editorView.disapear();
        }
    }

    /**
     * Returns false immediately when the user has neither VIP nor a free-read grant. The privilege
     * dialog is only posted to appear 300 ms later, so callers must not wait for its result.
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
     * Shows at most one DRM dialog at a time. drmHandled stays true until a dialog button clears
     * it, and messages for any chapter other than the one currently loading are dropped.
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

        drmHandled = true;

        // 订阅书籍不出提示弹窗
        if (AutoOrderManager.isAutoOrderBook(cartoonReader.getBookItem().mBookID)) {
            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
            loadChapter(chapterId, 11);
            return;
        }

        // A null or empty message falls back to the generic DRM text.
        String message = msg.obj != null ? msg.obj.toString() : "";
        if (STR.isEmptyNull(message)) {
            message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        }
        final String drmMsg = message;
        final int resId = msg.arg2;
        // The listener reads drmStatusKnown when a button is pressed, not when it is registered.
        // It therefore sees the value set further down for this same dialog.
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int id, Object data) {
                // Any button press resumes the danmu after 5 seconds.
                danmuController.resumeDelayed(5000L);
                switch (id) {
                    // Buttons 1 and 12 only clear drmHandled, so a later DRM error can open a new
                    // dialog.
                    case 1:
                    case 12:
                        drmHandled = false;
                        break;
                    // Opening the VIP page leaves drmHandled set, so no further DRM dialog appears
                    // until another button path clears it.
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
                            // Every other path re-enables the dialog and still reloads the chapter
                            // after queuing its id.
                            drmHandled = false;
                            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
                            loadChapter(chapterId, 11);
                        }
                        break;
                }
            }
        });
        String btn1 = getString(R.string.btn_cancel);
        String btn2 = "";
        String btn3 = getString(R.string.drm_error_dialog_positive);
        int drmStatus = 0;
        drmStatusKnown = false;
        if (msg.getData() != null) {
            drmStatus = msg.getData().getInt("KEY_DRM_STATUS");
        }
        // Status 1 adds a neutral button. Status 3 leaves a single button and marks the status as
        // known, which changes how button 11 is handled above.
        if (1 == drmStatus) {
            btn2 = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == drmStatus) {
            btn3 = getString(R.string.drm_error_dialog_single_btn);
            drmStatusKnown = true;
            btn1 = "";
            btn2 = "";
        }

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", String.valueOf(cartoonReader.getBookId()));
        if (cartoonReader.getBookItem() != null && !STR.isEmptyNull(cartoonReader.getBookItem().mName)) {
            map.put("page_name", String.valueOf(cartoonReader.getBookItem().mName));
        }
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(map, true, null);

        // Set before showing, so other code can tell a DRM dialog is up.
        drmDialogPending = true;
        getAlertDialogController().showDialog(ActivityCartoon.this, drmMsg, getString(R.string.ask_tital), btn1, btn2, btn3, true, false);
    }

    // 返回累计阅读秒数并清零
    private long takeReadDuration() {
        if (readStatistics != null) {
            readStatistics.onResult(false);
        }
        // Integer division drops the remainder, and the reset discards it. For example, 2500 ms
        // returns 2 and the remaining 500 ms is lost.
        long seconds = readTimeAccumulated / 1000L;
        readTimeAccumulated = 0L;
        return seconds;
    }

    private ViewGroup getCurrentPageContainer() {
        // This must use the same mode check as onChapterEnd, so the container chosen here is the
        // one whose adapter was updated.
        if (CartoonHelper.isViewPagerMode(cachedScreenType, pageCount, isScreenPortrait())) {
            return viewPager;
        }
        return listView;
    }

    private Bitmap getCurrentPageBitmap() {
        ViewGroup container = getCurrentPageContainer();
        if (container != null) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView view = (CartoonPageView) container.getChildAt(i);
                CartoonPaintHead.PageInfo info = (CartoonPaintHead.PageInfo) view.getTag(R.id.tag_key);
                // A view matches only if both the page index and the chapter id match, because
                // adjacent chapters can share page indexes. The method returns null when the
                // current page is not laid out.
                if (info != null && info.pageIndex == cartoonReader.getCurrentPageIndex()
                        && info.chapterInfo.mChapID == cartoonReader.getCurrentChapterId()) {
                    return view.getPageBitmap();
                }
            }
        }
        return null;
    }

    // 阅读任务事件、书籍id、书名
    private Triple<String, String, String> getReadTaskEventInfo() {
        // The book id and name are null when there is no session or no book item, so consumers
        // must accept nulls.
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
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            int bookId = cartoonReader.getBookItem().mBookID;
            if (ReadSettingManager.getInstance().hasAutoOrderRecord(bookId)) {
                // Changes the setting only when a record exists for this book. Otherwise the
                // current auto-order state is left unchanged.
                if (ReadSettingManager.getInstance().isAutoOrder(bookId)) {
                    setAutoOrder(1);
                } else {
                    setAutoOrder(0);
                }
            }
        }
    }
}
