package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReaderUtils;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import java.util.Map;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback,
        CartoonSaleView.SaleListener, IAccountChangeCallback {

    private CartoonListAdapter listAdapter;
    private WindowCartoonRead readWindow;

    private boolean nightMode;
    private ConfigChanger configChanger;

    private boolean brightnessChanged = false;
    private GuidePopupManager guideHelper;
    private int elapsedBase;
    private CartoonPageView pageView;
    private long startTime;
    private boolean audioExposed;
    private boolean addedToShelf;

    private boolean danmakuOn;

    private int drmStatusCode = -1;

    private CartoonPaintHead.Page currentChapter;

    private SparseArray<CartoonPaintHead> paintHeads;

    private boolean isTaskRegistered = false;

    private NightShadowFrameLayout nightShadowLayout;

    private SystemBarTintManager systemBarManager;

    private boolean isLoading;

    CartoonBookSession cartoonReader;

    // Builds the read menu window, wires its listeners and shows it (or closes an open menu).
    private void showReadMenu() {
        // The menu acts as a toggle. An open menu is closed, and a new window is built only when
        // mControl allows opening.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu()) {
            return;
        }
        SystemBarUtil.openNavigationBar(this);
        // With no session, the window gets an empty book id and the gift option is off.
        readWindow = new WindowCartoonRead(this, cartoonReader == null ? "" : cartoonReader.getBookId(), cartoonReader != null && cartoonReader.isGiftAvailable());
        // Padding is adjusted only in landscape and only when drmStatusCode is 2. It starts at -1.
        readWindow.setNeedAdjustPadding(!isScreenPortrait() && drmStatusCode == 2);
        readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View view) {
                if (id == 36) {
                    // This assumes cartoonReader is set and its book id parses as an integer.
                    // parseInt throws NumberFormatException otherwise.
                    int count = ReaderUtils.getRedPointCount(Integer.parseInt(cartoonReader.getBookId()));
                    if (count > 0) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        // When the reader keeps system bars hidden, opening the menu shows them temporarily. On
        // HarmonyOS the tint manager stays disabled. onClosed reverses this.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), getNightBackgroundColor());
            if (DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
            } else {
                SystemBarUtil.setSystemBarEnabled(systemBarManager, true);
            }
            showSystemStatusBar();
            updateStatusBarMode();
            readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
        }
        nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        TaskMgr.getInstance().addFeatureTask(9);
        // This must be set before the show is posted, because the delay below depends on it.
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
                // This undoes what opening did when the reader hides system bars: the tint is
                // disabled and the status bar is hidden again.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarManager, false);
                    hideSystemStatusBar();
                }
                // The navigation bar is closed only if window 900000001 is not showing at this
                // point.
                if (!mControl.isShowing(900000001)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                // Clearing readWindow here is why later callbacks (menu item 4, menu item 1, the
                // gift guide) test readWindow for null before using it.
                isLoading = false;
                readWindow = null;
            }
        });

        readWindow.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowId, int item, int step, int checkID) {
                switch (item) {
                    case 36:
                        BEvent.event("func_more");
                        // The dialog height is 170 dp on screens with density up to 1.5 and 150 dp
                        // on denser screens.
                        int height = Util.dipToPixel(APP.getAppContext(), getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
                        // The old share image for this cartoon path is deleted before the current
                        // page is captured.
                        FILE.delete(CartoonBookUtils.getShareCartoonPicPath(cartoonReader.getCartoonPath()));
                        Bitmap bitmap = captureCurrentPage();
                        ReaderUtils readerUtils = new ReaderUtils(Integer.parseInt(cartoonReader.getBookId()));
                        // The first flag is the negation of isInBookshelf, so it is true when the
                        // book is not on the shelf.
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
                            CollectionEventReporter.reportClickWithExtra("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, map);
                        }
                        break;
                    case 16:
                        if (cartoonReader.isBookmarkEnabled() && cartoonReader.getBook() != null) {
                            SimpleArrayMap map = new ArrayMap<>();
                            map.put("type", "close");
                            CollectionEventReporter.reportClickWithExtra("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, map);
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
                        // finish runs 200 ms after the dismiss call, so the dismissal is handled
                        // before the activity closes.
                        getHandler().postDelayed(runnable, 200);
                        break;
                    case 34: // 下载
                        mControl.dissmiss(windowId);
                        CartoonBookUtils.showSelectionsFragment(cartoonReader.getBookId(), "", 0);
                        BEvent.event("dwnBar_click");
                        break;
                    case 8:
                        if (cartoonReader != null) {
                            // The recent-count key is per book. It is cleared before the circle
                            // page opens.
                            SPHelper.getInstance().setInt("circle_recent_count" + cartoonReader.getBookId(), 0);
                            if (cartoonReader.getBook() != null) {
                                CollectionEventReporter.reportClickWithBlock("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "circle", "书圈", "window", "查看更多弹窗", null);
                            }
                        }
                        // This uses cartoonReader outside the null check above, so the session
                        // must exist here.
                        String url = URL.URL_BOOK_BBS + cartoonReader.getBookId() + "&cid=" + cartoonReader.getChapterId() + "&pk=client_Cartoon";
                        // The page opens 250 ms later, and the URL is captured at click time.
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
                        // The flag is set before the null check, so it is true even when there is
                        // no book to record.
                        addedToShelf = true;
                        if (cartoonReader != null && cartoonReader.getBook() != null) {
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
                        // A user who is not logged in is only sent to login. Notifications are not
                        // enabled in that case.
                        if (!PluginRely.isLoginSuccess()) {
                            PluginRely.login(ActivityCartoon.this);
                            break;
                        }
                        // Notifications are enabled directly if push is already allowed or the
                        // book is subscribed. Otherwise the permission dialog is shown first.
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
                switch (item.mId) {
                    case 15:
                        if (cartoonReader != null && cartoonReader.getBook() != null) {
                            SimpleArrayMap map = new ArrayMap<>();
                            // The reported type reflects the state before toggleDanmu runs. If
                            // danmaku is currently on, the click is logged as "close".
                            map.put("type", danmakuOn ? "close" : "open");
                            sendClickEvent("reading", cartoonReader.getBook().mName, cartoonReader.getBookId(), "danmaku_set", map);
                        }
                        toggleDanmu();
                        break;
                    case 4:
                        // readWindow may already be null if onClosed ran, so dismissal is skipped
                        // in that case.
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
                        // The catalog opens 200 ms after dismissal. It reads cartoonReader when it
                        // runs, not at click time.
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

        setupReadWindow(readWindow);
        readWindow.setAudioShowClickListener(new PlayTrendsView.AudioShowClickListener() {
            @Override
            public void onExposed() {
                // Exposure is reported at most once while audioExposed stays true.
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
        final Runnable showMenuRunnable = new Runnable() {
            @Override
            public void run() {
                // The open/close state is checked again when the post runs, because it may have
                // changed during the delay. This keeps the toggle rule from the start of the
                // method.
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
        // The delay is 100 ms in immersive mode and 0 otherwise, but the show is always posted, so
        // even at 0 it runs after the current message has been handled.
        getHandler().postDelayed(showMenuRunnable, readWindow.isImmersive ? 100 : 0);
        nightShadowLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide is shown only when all of these hold: the book id is non-zero, the
                // stored flag is unset, a gift is available, and an open menu reports the gift
                // entry as shown.
                if (cartoonReader != null && cartoonReader.getBook() != null && cartoonReader.getBook().mBookID != 0) {
                    boolean isShowGuide = SPHelperTemp.getInstance().getBoolean("guide_send_gift", false);
                    if (isShowGuide) {
                        return;
                    }
                    if (!cartoonReader.isGiftAvailable()) {
                        return;
                    }
                    // If the menu has already closed, readWindow is null and this check is
                    // skipped. The guide can then still be shown.
                    if (readWindow != null && !readWindow.isGiftShown()) {
                        return;
                    }
                    if (guideHelper == null) {
                        guideHelper = new GuidePopupManager();
                    }
                    guideHelper.showGuide(ActivityCartoon.this, nightShadowLayout, "guide_send_gift_cartoon");
                }
            }
        }, 200);
    }
    // Dispatches menu command codes.
    private void handleMenuAction(int itemId) {
        // Unknown codes are ignored.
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
        elapsedBase = 0;
        // uptimeMillis does not count time spent in deep sleep, so that time is not included in
        // this timing.
        startTime = SystemClock.uptimeMillis();
        updateFullVideoDuration();
    }
}
