package com.torbedor.iReader.cartoon.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.manager.BookAssetCache;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadTimeListener;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {
    private boolean isLoading;
    private SparseArray<CartoonPaintHead> paintHeads;
    private boolean audioExposed;
    private DanmuController2 danmuController;
    private GuidePopupManager guideHelper;
    private ZyEditorView editorView;
    private SystemBarTintManager systemBarManager;
    private GoldTask goldTask;
    private ReadDuration readStatistics;
    private OrientationEventListener orientationListener;
    private Display display;
    CartoonBookSession cartoonReader;
    private CartoonPaintHead.Page currentChapter;
    private ConfigChanger configChanger;
    private ReadTaskProgressProxy readTaskProxy;
    private IAdView adView;
    private boolean drmChecked;
    private BookAssetCache cartoonBookState;
    private ReadGoldProgressLayout goldProgressLayout;
    private CartoonPageView pageView;
    private CartoonPagerAdaper pagerAdapter;
    private CartoonListAdapter listAdapter;
    private boolean firstChapterShown;
    private NightShadowFrameLayout nightShadowLayout;
    private CartoonPageView currentPageView;
    ChapterInfo cartoonInfo;
    private boolean isCatalogLoaded;
    private boolean isChapterLoaded;
    private int lastPageIndex;
    boolean chapterLoading;
    private boolean chapterFinished;
    private boolean bookLoaded;
    private CartoonListView listView;
    private CartoonObservable chapterObservable = new CartoonObservable();
    private int screenOrientation = -1;
    private boolean awaitingFeeResult = false;
    private boolean firstLoad = true;
    private ReadTimeListener readTimeListener = new ReadTimeListener() {
        @Override
        public void onReadTime(long readTime) {
            // Read time reported by ReadDuration is added to the activity's running total.
            ActivityCartoon.this.readTimeAccumulated = ActivityCartoon.this.readTimeAccumulated + readTime;
        }
    };

    @Override
    public boolean onAfterAccountChange(String oldUserName, String newUserName) {
        // The read task is requested again so it belongs to the new account.
        requestReadTask();
        return false;
    }

    @Override
    public void onBackPressed() {
        // The danmu controller sees every back press, including one the open editor then consumes.
        if (danmuController != null) {
            danmuController.onBackPressed();
        }
        // An open editor only closes on back. The activity stays open.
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
            pageView.changeOrientation(screenPortrait, cartoonInfo);
        }
        applyOrientationChange();
        if (orientationListener != null) {
            // The listener only matters in landscape, where it follows which side the device is
            // turned to. In portrait it is switched off to stop sensor callbacks.
            if (screenPortrait) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }
        // The navigation bar, danmu layout and editor are updated only once at least one paint
        // head has been loaded.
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
        // This runs before super.onCreate so the cutout mode is on the window before any content
        // is attached.
        DiffShapeScreenUtil.setDisplayCutoutShortEdges(getWindow());
        super.onCreate(savedInstanceState);

        setGuestureEnable(false);
        cartoonBookState = new BookAssetCache();
        firstLoad = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);

        saveOpenReadSource();
        setContentView(R.layout.browser_cartoon);

        // With ADJUST_PAN the window pans when the keyboard opens, instead of resizing the cartoon
        // layout under it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.editorView = (ZyEditorView) this.findViewById(R.id.cartoon_page_editor);

        this.editorView.initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void insertImg(ZyEditorView host) {

            }

            @Override
            public void submit(ZyEditorView host, String c) {
                // Submitted editor text is sent as a danmu.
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
        // With no extras or an empty cartoonId the activity finishes at once. All setup after that
        // point is skipped.
        if (bundle == null) {
            finish();
            return;
        }
        // Pending head ids from a previously opened book are dropped before this one is loaded.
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
        cartoonReader.load();

        // The session is loaded first, and its page state is cleared before openBook2 positions
        // the book.
        cartoonReader.pageState.reset();
        openBook2(cartoonId, paintId, pageId);
        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();

        // Book info can be null. The read time, editor event and download-record cleanup are then
        // skipped.
        if (cartoonReader.getBookInfo() != null) {
            setReadTime(cartoonReader.getReadDuration());
            editorView.initBEvent(cartoonId, cartoonReader.getBookInfo().mName, 3);
            FileDownloadManager.getInstance().removeRecommedDb(cartoonReader.getBookInfo().mFile,
                    cartoonReader.getBookInfo().mType, cartoonReader.getBookInfo().mBookID);
        }

        (readStatistics = ReadDuration.create()).setReadType("read")
                .setBookId(cartoonReader.getBookId()).setSrc(cartoonReader.getSrc()).setBookType("epub")
                .setCallback(readTimeListener);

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
                    // The final progress update waits for the completion animation to finish. The
                    // layout is checked again in the callback because onDestroy may have cleared
                    // it in the meantime.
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
                    // The gold progress layout is shown only when the gold switch is on.
                    goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onStartTiming() {
                updateGoldVisib();
            }
        });

        if (DiffShapeScreenUtil.mIsDiffScreen) {
            // On cutout screens, follow which way the device is turned in landscape
            this.orientationListener = new OrientationEventListener(this, 1) {
                @Override
                public void onOrientationChanged(int rotation) {
                    // OrientationEventListener reports 0 to 359 degrees, or -1 when the device is
                    // flat. The -1 survives the modulo as -1, falls outside both bands and is
                    // ignored.
                    int curOrientation = rotation % 360;
                    // The bands are 260 to 315 and 80 to 135 degrees. A flip is applied only when
                    // the sensor band and the display rotation (1 or 3) agree. screenOrientation
                    // must differ from the target (-1 means not yet set), so repeated readings in
                    // the same band do not re-apply the layout.
                    if (curOrientation > 260 && curOrientation < 315) {
                        if ((ActivityCartoon.this.screenOrientation == 2 || ActivityCartoon.this.screenOrientation == -1) && ActivityCartoon.this.getDisplayRotation() == 1) {
                            ActivityCartoon.this.screenOrientation = 1;
                            ActivityCartoon.this.applyOrientationChange();
                        }
                    } else if (curOrientation > 80 && curOrientation < 135 && ((ActivityCartoon.this.screenOrientation == 1 || ActivityCartoon.this.screenOrientation == -1) && ActivityCartoon.this.getDisplayRotation() == 3)) {
                        ActivityCartoon.this.screenOrientation = 2;
                        ActivityCartoon.this.applyOrientationChange();
                    }
                }
            };
            this.orientationListener.enable();
        }

        Account.getInstance().addAccountChangeCallback(this);
        hideSoftKeyboard();
        initAdProxy();
        requestReadTask();
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInChanged) {
        super.onCustomMultiWindowChanged(isInChanged);
        updateWindowLayout();
        if (editorView != null) {
            editorView.onMultiWindowModeChanged(isInChanged);
        }
    }

    @Override
    protected void onDestroy() {
        setBrightnessToSystem();
        AutoOrderManager.getInstance().saveAll();
        dealWithRefreshReadTime();
        // Pending messages with this id are removed so none arrives after the activity is gone.
        getHandler().removeMessages(920037);

        danmuController.setActive(false);
        danmuController.bindAdapters(listAdapter, pagerAdapter);
        // The listener was already disabled in onPause, so dropping the reference is enough here.
        orientationListener = null;

        if (goldTask != null) {
            goldTask.release();
            goldTask.detach();
        }

        if (goldProgressLayout != null) {
            goldProgressLayout.onDestroy();
            goldProgressLayout = null;
        }

        // The read task proxy is released only while its manager is still valid. The same check
        // guards the pause in onPause.
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.release();
        }

        GoldHelper.getInstance().pushTask(null);

        // This removal pairs with the registration at the end of onCreate.
        Account.getInstance().removeAccountChangeCallback(this);
        updateFullVideoDuration();
        if (adView != null) {
            adView.onDestroy();
        }
        if (mAlertDialog != null) {
            // The dismiss listener is cleared so that dismissing the dialog during teardown does
            // not call back into this activity.
            mAlertDialog.setDismissListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 25 is KEYCODE_VOLUME_DOWN and 24 is KEYCODE_VOLUME_UP. Volume keys turn pages only when
        // the reader setting allows it, no menu window is shown, and the adapter holds at least
        // one page. Otherwise they fall through to normal handling.
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                // Returning false leaves the key unconsumed here, so it keeps its normal effect
                // while a menu window is open.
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
        // 82 is KEYCODE_MENU. The volume branches below repeat the onKeyDown conditions so that
        // the up event is consumed exactly when the down event turned a page.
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
        // Auto orders are reset before the new book opens, so they do not carry over from the
        // previous one.
        AutoOrderManager.getInstance().resetOrders();
        openBook2(cartoonId, paintId, pageId);
        fetchBookStatus(cartoonId);
    }

    @Override
    protected void onPause() {
        // This flag is always set on pause.
        drmChecked = true;
        // Read state is saved only when the activity is not finishing.
        if (!isFinishing()) {
            saveReadState();
        }

        chapterObservable.notifyObservers(false);
        super.onPause();
        resetReadTimer();
        pauseStatistics();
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
        if(readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.pauseReadTask();
        }
    }
}
