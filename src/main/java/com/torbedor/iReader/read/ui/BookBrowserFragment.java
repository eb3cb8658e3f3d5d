/*
 * Holds all reader state in package-visible fields that the menu listener and the order and dialog
 * helper classes read and write directly. onCreateView builds a FrameLayout around a PageView and
 * calls loadBook, which creates the book, a LayoutCore engine and the idea loader, opens the book,
 * moves to a requested position and sets up bookmarks and a ReadDuration tracker. The engine's
 * page-changed callback drives onPageChanged, which keeps the chapter index, the menu progress and
 * the drawing in step. onResume and onPause set the static reading flags, add up reading time and
 * save the read position. The fee, VIP and ad hooks mostly return fixed values or only toast, so
 * locked chapters stay locked.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.idea.ChapterLoader;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.BookCommentManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Config.ReadThemeItem;
import com.torbedor.iReader.read.Config.ThemeConstants;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.ui.chap.ChapListManager;
import com.torbedor.iReader.read.ui.chap.ChapterCallback;
import com.torbedor.iReader.read.ui.manager.ChapterLockManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.ReadStateManager;
import com.torbedor.iReader.read.util.BookTypeUtil;
import com.torbedor.iReader.read.util.ChapterFooterAdManager;
import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reading page. It opens the book named by the activity's extras through the layout engine,
 * shows one page at a time, turns pages on taps and swipes (left third back, right third forward,
 * middle opens the menu), and keeps the read position when it is left. The menu
 * (BookBrowserFragment$ShowMenuTask) and the fee, DRM and reward helpers live in the
 * BookBrowserFragment$* classes beside this one and reach its package-visible members.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> {

    private static final String TAG = "BookBrowserFragment";

    /** Id of the read menu window. */
    static final int WINDOW_ID_MENU = 900000000;
    /** Id of the reading settings panel. */
    static final int WINDOW_ID_SETTING = 900000001;
    /** Id of the catalog and bookmark window. */
    static final int WINDOW_ID_CHAPTERS = 900000008;

    /**
     * True while the reading page is shown. The dialog hooks read it under both names.
     */
    public static boolean mIsInReading;
    /**
     * setInReading writes this flag together with mIsInReading, so inside this class both always
     * hold the same value.
     */
    public static boolean isAdReadEndShown;

    // ------------------------------------------------------------------ book and engine

    Activity_BookBrowser_TXT activity;
    /**
     * Set for any host in onAttach, while activity is only set when the host is an
     * Activity_BookBrowser_TXT; code that needs the typed activity checks it for null.
     */
    Activity hostActivity;
    public AbstractBook book;
    /**
     * Created in loadBook and stays null when the book file can't be turned into a book; most
     * methods below return early on null.
     */
    LayoutCore layoutCore;
    /**
     * Only created after the book opened, so the bookmark menu actions depend on a successful
     * open.
     */
    HighLighter highLighter;
    ConfigChanger configChanger;
    SystemBarTintManager systemBarTintManager;
    ReadMenu_Bar readMenuBar;
    /**
     * Points at the last menu bar passed to initReadMenuListeners; the listen action closes it
     * without animation.
     */
    AbsWindow menuContainer;
    ChapListManager chapListManager;
    IdeaDialog ideaDialog;
    /** Highlights and ideas of the book; the book reports its changes to it. */
    ChapterLoader ideaManager;
    /** Redraws the page once the ideas of the shown chapter are ready. */
    final ChapterLoader.LoadCallback ideaChapterListener = new ChapterLoader.LoadCallback() {
        @Override
        public void onResult(boolean success, ArrayList<Integer> chapterIds) {
            if (success) {
                scheduleDelayedReload();
            }
        }
    };
    /**
     * isGiftGuideReady and the reward branches of the menu listener only act while this is
     * non-null.
     */
    GiftRewardsManager giftRewardsManager;
    /** Buys a DRM epub book as a whole (DrmDialogListener). */
    final BookPurchaseHelper bookPurchaseHelper = new BookPurchaseHelper();

    /** Book id as text ("0" for a local book); order keys are this plus the chapter number. */
    String bookId = "0";
    /**
     * validateOrder joins this prefix and a chapter number with no separator, so book 1234 and
     * chapter 5 look up the order key "12345".
     */
    String orderKeyPrefix = "0";
    String fromPage = "";
    String bookOpenMsg;
    int bookOpenFrom;
    /**
     * Zero-based chapter index of the shown page; getChapterId adds one, so index 0 is reported as
     * chapter 1.
     */
    int pendingDrmChapterId;
    int currentChapterIndex;
    private String bookFilePath;
    private String sourceKey;

    // ------------------------------------------------------------------ state flags

    boolean engineInited;
    boolean bookDetailPending;
    boolean firstMenuOpen = true;
    boolean yejianTheme;
    boolean brightnessChanged;
    boolean protectEyesEnabled;
    boolean addShelfFromMenu;
    boolean pushEnabled;
    boolean isExcerpt;
    boolean keepReaderOpen;
    boolean jumpedToVip;
    boolean drmBuyClicked;
    boolean drmNoticeOnly;
    boolean epubBuyStarted;
    /**
     * Only written through setTmpInsertBook.
     */
    private boolean tmpInsertBook;
    /**
     * False while TTS drives the pages: nextPage and prevPage then do nothing and isInTTSMode
     * returns true.
     */
    private boolean ttsPageTurnEnabled = true;
    /**
     * Set by a long-press selection; the next tap only clears the selection instead of turning a
     * page or opening the menu.
     */
    private boolean hasSelection;
    /**
     * True only after loadBook got through every open step; it gates the menu, the selection, TTS
     * and saving the position.
     */
    private boolean bookLoaded;
    /**
     * Start of the current resumed span; onPause adds the span to readDuration, and
     * getTodayReadDuration adds the running span on top.
     */
    private long readStartTime;
    private long readDuration;
    /** Reading time of this book, reported as "reading_time" (ReadDuration). */
    private ReadDuration readDurationTask;

    /** TTS double tap tip; built once, after the menu first closes. */
    Object ttsDoubleClickTips;

    /**
     * Hides the status bar again after the menu closed (posted 50 ms later).
     */
    final Runnable dismissTask = new Runnable() {
        // Does nothing when the host is not an Activity_BookBrowser_TXT or when the user chose to
        // keep the system bar shown.
        @Override
        public void run() {
            if (activity != null && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                activity.hideSystemStatusBar();
            }
        }
    };

    private PageView pageView;
    private FrameLayout rootView;

    /**
     * Registered with ReadViewRefresher in onResume and removed in onDestroy, so settings changed
     * elsewhere reach the engine while this page is shown.
     */
    private final Runnable refreshListener = new Runnable() {
        @Override
        public void run() {
            applyRenderConfig();
        }
    };

    public BookBrowserFragment() {
        // The presenter is attached in the constructor, so mPresenter is set before any lifecycle
        // call.
        setPresenter(new BookBrowserPresenter(this));
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        if (activity instanceof Activity_BookBrowser_TXT) {
            // Left null for any other host class, so calls such as hideSystemStatusBar and the
            // brightness setters are skipped there.
            this.activity = (Activity_BookBrowser_TXT) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        rootView = new FrameLayout(context);
        pageView = new PageView(context);
        // -1 is MATCH_PARENT for both width and height, so the page view fills the root.
        rootView.addView(pageView, new FrameLayout.LayoutParams(-1, -1));
        configChanger = new ConfigChanger();
        systemBarTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
        // A missing argument bundle is replaced by an empty one, so the getString and getInt
        // defaults below apply instead of a null dereference.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        sourceKey = args.getString(Activity_BookBrowser_TXT.SOURCE_KEY);
        fromPage = args.getString(Activity_BookBrowser_TXT.FROM, "");
        bookOpenFrom = args.getInt(Activity_BookBrowser_TXT.OPEN_FROM, 0);
        // Runs synchronously while the view is created; the engine only gets a page size later, in
        // PageView.onSizeChanged.
        loadBook(args);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both static reading flags go true on every resume, not only on the first open.
        setInReading(true);
        readStartTime = System.currentTimeMillis();
        if (readDurationTask != null) {
            // Null until loadBook succeeds, so a book that failed to open records no reading time.
            readDurationTask.start();
        }
        ReadViewRefresher.setRefreshListener(refreshListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        setInReading(false);
        // For example, a resume at 10,000 ms and a pause at 70,000 ms add 60,000 ms to the running
        // total.
        readDuration += System.currentTimeMillis() - readStartTime;
        if (readDurationTask != null) {
            readDurationTask.pause();
        }
        // The position is saved on every pause, so it survives the process being killed while in
        // the background.
        saveReadPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static listener so the refresher no longer holds this fragment's runnable.
        ReadViewRefresher.setRefreshListener(null);
        if (layoutCore != null) {
            layoutCore.setOnPageChangedListener(null);
        }
        if (readDurationTask != null) {
            // Reports the collected time once, then drops the tracker so a later pause can't touch
            // it.
            readDurationTask.onResult(false);
            readDurationTask = null;
        }
        if (book != null) {
            book.close();
        }
    }

    /**
     * Static, so the flags describe the last reader page that was resumed or paused, not a single
     * instance.
     */
    private static void setInReading(boolean reading) {
        mIsInReading = reading;
        isAdReadEndShown = reading;
    }

    /**
     * Closes the reading page and its activity.
     */
    @Override
    public void finish() {
        // Saves before closing, because the pause that follows may come after the engine state has
        // changed.
        saveReadPosition();
        Activity host = getActivity();
        // When there is no host or it is already finishing, the base fragment finish is used
        // instead.
        if (host != null && !host.isFinishing()) {
            host.finish();
        } else {
            super.finish();
        }
    }

    void closeSelf() {
        finish();
    }

    /**
     * Only sets a cancelled result carrying the code; closing the page is left to the caller.
     */
    void finishWithFailCode(int code) {
        LOG.E(TAG, "open failed, code " + code);
        Activity host = getActivity();
        if (host != null) {
            host.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("failCode", code));
        }
    }

    void closeCurrentWindow() {
        finish();
    }

    @Override
    public boolean onBackPress() {
        // An open window gets a synthetic back key-down, and its answer decides whether back was
        // handled; otherwise the page closes.
        if (mControl != null && mControl.hasShowWindow()) {
            return mControl.dispathKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        finish();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the settings panel, not the menu bar that a middle tap
        // shows.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showReadMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (chapListManager != null) {
            chapListManager.onConfigurationChanged(newConfig);
        }
    }

    // ------------------------------------------------------------------ opening the book

    /**
     * Opens the book named by the extras: its file path, and optionally a position or a chapter
     * to start at instead of the saved position. A book the engine can't open takes the open
     * error path: a toast, then the page closes.
     */
    private void loadBook(Bundle args) {
        bookFilePath = Activity_BookBrowser_TXT.getBookPath(args);
        book = AbstractBook.createBook(bookFilePath);
        // Fail code 1: the path could not be turned into a book object.
        if (book == null) {
            onOpenFailed(1);
            return;
        }
        // Reset before each open, so state left by a previously read book does not carry over.
        ReadStateManager.reset();
        BookItem item = book.getBookItem();
        bookId = String.valueOf(item.mBookID);
        // Set before opening so the idea loader and order keys have an id even if a later step
        // fails.
        orderKeyPrefix = bookId;
        ideaManager = new ChapterLoader(item);
        // The book only gets a weak reference; the ideaManager field is what keeps the loader
        // alive.
        book.setIdeaRef(new WeakReference<ChapterLoader>(ideaManager));
        layoutCore = new LayoutCore();
        layoutCore.setOnPageChangedListener(new Runnable() {
            @Override
            public void run() {
                onPageChanged();
            }
        });
        // Applied before the engine is attached and the book opened, so the first layout already
        // uses the reader settings.
        applyRenderConfig();
        book.setCore(layoutCore);
        // 0 opened; a positive ZLError code failed (-1: it was open already).
        int error = book.openBookIfNeeded();
        // Zero and negative results both continue; only positive codes end the open.
        if (error > 0) {
            onOpenFailed(error);
            return;
        }
        // The chapter-end items the engine asks for come from the book's footer manager, which
        // asks this page about its state.
        if (book instanceof BookCommentManager) {
            ChapterFooterAdManager footer = ((BookCommentManager) book).getChapterPatchCallback();
            if (footer != null) {
                footer.setBookBrowserFragment(this);
                footer.setLayoutCore(layoutCore);
            }
        }
        boolean opened;
        // An engine book opens itself at its open position (supportsSelection is that step of
        // AbstractBook); other readers are opened at the saved position directly.
        if (book instanceof BookCommentManager) {
            opened = book.supportsSelection();
        } else {
            opened = layoutCore.openPosition(item.mReadPosition, false);
        }
        if (!opened) {
            // Fail code 2: the engine could not open at the start position.
            onOpenFailed(2);
            return;
        }
        engineInited = true;
        bookLoaded = true;
        bookId = String.valueOf(item.mBookID);
        // Read again from the same item after the book is opened.
        orderKeyPrefix = bookId;
        String position = Activity_BookBrowser_TXT.getReadPosition(args);
        int chapter = Activity_BookBrowser_TXT.getChapterIndex(args);
        // A position string wins over a chapter; neither given keeps the position the book opened
        // at.
        if (!TextUtils.isEmpty(position)) {
            layoutCore.onGotoPosition(position);
        } else if (chapter > 0) {
            // The chapter extra is one-based: chapter 3 goes to index 2, and 0 or less is ignored.
            layoutCore.onGotoChap(chapter - 1);
        }
        // Highlights are loaded before the HighLighter is built, and it then gets the book's
        // current bookmarks.
        book.loadHighLights();
        highLighter = new HighLighter(layoutCore);
        highLighter.setBookMarks(book.getBookMarks());
        // Seeded with the current chapter, so the onPageChanged call below sees no change and does
        // not add the same chapter id again.
        currentChapterIndex = layoutCore.getChapIndexCur();
        readDurationTask = ReadDuration.create()
                .setReadType("read")
                .setBookId(bookId)
                .setBookType(BookTypeUtil.fromBookType(item.mType))
                .setFilePath(bookFilePath);
        readDurationTask.init();
        // getChapterId is one-based, matching the ids onPageChanged adds later.
        readDurationTask.addChapterId(String.valueOf(getChapterId()));
        // Normally false here, since loadBook runs during view creation; onResume then starts the
        // tracker.
        if (mIsOnResume) {
            readDurationTask.start();
        }
        onPageChanged();
    }

    /**
     * Each failure path comes here: 1 for no book, 2 for a failed start position, or a positive
     * engine code.
     */
    private void onOpenFailed(int code) {
        bookLoaded = false;
        finishWithFailCode(code);
        APP.showToast("无法打开此书");
        if (getHandler() != null) {
            // Posted rather than called directly, so finish does not run while onCreateView is
            // still building the view; with no handler the page stays open.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Loads the book again at the start of the given chapter (after its order changed).
     */
    void loadBook(int bookIdValue, int chapterId, boolean reload) {
        // Does nothing before the engine exists; bookIdValue is not read here.
        if (layoutCore == null) {
            return;
        }
        if (reload) {
            layoutCore.onRefreshPage(true);
        }
        // chapterId is one-based: 1 goes to index 0, and 0 or less is clamped to index 0.
        layoutCore.onGotoChap(Math.max(0, chapterId - 1));
    }

    /**
     * Puts the reading settings (font, colours, spacing, margins) into the engine.
     */
    void applyRenderConfig() {
        if (layoutCore == null) {
            return;
        }
        Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
        // Built again from the stored settings, so changes made through any ConfigChanger count.
        RenderConfig config = readConfig.buildRenderConfig();
        layoutCore.setBgColor(config.getBgColor());
        layoutCore.setFontColor(config.getFontColor());
        layoutCore.setLineSpace(1f + config.getLineSpace());
        // Each side is padding plus margin, and the top and bottom also add their info bar height
        // when that bar is shown; for example top padding 20, margin 10 and bar 30 give 60.
        layoutCore.setPadding(config.getPaddingLeft() + config.getMarginLeft(),
                config.getPaddingTop() + config.getMarginTop() + (config.isEnableShowTopInfoBar() ? config.getTopInfoBarHeight() : 0),
                config.getPaddingRight() + config.getMarginRight(),
                config.getPaddingBottom() + config.getMarginBottom() + (config.isEnableShowBottomInfoBar() ? config.getBottomInfoBarHeight() : 0));
        // A size of zero or less is not passed, so the engine keeps its previous font size.
        if (config.getFontSize() > 0) {
            layoutCore.setFontSize(config.getFontSize());
        }
        // The effect mode comes from the stored read config, not from the RenderConfig.
        layoutCore.setEffectMode(readConfig.mBookEffectMode);
        if (pageView != null) {
            // The view background matches the page colour, so no other colour shows around the
            // drawn page.
            pageView.setBackgroundColor(config.getBgColor());
            pageView.invalidate();
        }
    }

    /**
     * After every page turn or jump: chapter bookkeeping, menu progress, redraw.
     */
    private void onPageChanged() {
        if (layoutCore == null) {
            return;
        }
        int chapter = layoutCore.getChapIndexCur();
        // Only a change of chapter is recorded, and one-based: moving from index 2 to index 3 adds
        // "4". Page turns inside a chapter add nothing.
        if (chapter != currentChapterIndex && readDurationTask != null) {
            readDurationTask.addChapterId(String.valueOf(chapter + 1));
        }
        currentChapterIndex = chapter;
        // The menu is only updated while it is on screen; a newly built bar gets its values from
        // initReadMenuListeners.
        if (readMenuBar != null && readMenuBar.isShown()) {
            updateMenuProgress(readMenuBar);
            readMenuBar.setHasBookMark(isCurrentPageMarked());
        }
        if (pageView != null) {
            pageView.invalidate();
        }
    }

    /**
     * Stores the position and percent of the current page in the book record and the read
     * history.
     */
    void saveReadPosition() {
        // Only engine books store a position; for other book types this does nothing.
        if (bookLoaded && book instanceof BookCommentManager) {
            ((BookCommentManager) book).saveReadPosition(0, 0);
        }
    }

    // ------------------------------------------------------------------ page view

    /**
     * Shows the engine's current page; taps and swipes turn pages or open the menu.
     */
    private class PageView extends View {

        private final GestureDetector detector;

        PageView(Context context) {
            super(context);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down is needed for the detector to receive the tap,
                    // long-press and fling events that follow.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), getWidth());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    selectAt(e.getX(), e.getY());
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A fling with no start event, or one that moves further vertically than
                    // horizontally, is left unhandled.
                    if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    // A swipe to the left turns forward, a swipe to the right turns back.
                    if (e2.getX() < e1.getX()) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A zero width or height, as during layout passes, is not passed to the engine.
            if (layoutCore != null && w > 0 && h > 0) {
                layoutCore.setPageSize(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (layoutCore != null) {
                layoutCore.drawPage(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Events the detector does not consume fall back to the normal View handling.
            return detector.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }

    /**
     * Left third: previous page; right third: next page; the middle opens the menu. With
     * "full screen next page" on, the left third turns forward too.
     */
    void onTap(float x, int width) {
        // A view with no width yet can't be split into thirds, so the tap is dropped.
        if (width <= 0) {
            return;
        }
        if (hasSelection) {
            clearSelection();
            return;
        }
        // With a width of 900, x below 300 is the left third, x above 600 the right third, and 300
        // to 600 inclusive opens the menu.
        if (x < width / 3f) {
            if (ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage) {
                nextPage();
            } else {
                prevPage();
            }
        } else if (x > width * 2f / 3f) {
            nextPage();
        } else {
            showMenu(false, "点击中间");
        }
    }

    void nextPage() {
        // Both page turns are blocked while TTS mode has disabled manual turning.
        if (layoutCore != null && ttsPageTurnEnabled) {
            layoutCore.onNextPage(0, 0);
        }
    }

    void prevPage() {
        if (layoutCore != null && ttsPageTurnEnabled) {
            layoutCore.onPrevPage(0, 0);
        }
    }

    public void setTtsPageTurnEnabled(boolean enabled) {
        ttsPageTurnEnabled = enabled;
    }

    // ------------------------------------------------------------------ menu

    /**
     * Opens the read menu, or closes it when it is shown.
     */
    void showMenu(boolean immersive, String source) {
        // No menu opens until a book has been loaded successfully.
        if (book == null || layoutCore == null || !bookLoaded) {
            return;
        }
        new BookBrowserFragment$ShowMenuTask(this, immersive, source).run();
    }

    /**
     * The reading settings panel (font size, brightness, theme, page turn effect). Each change is
     * stored through ConfigChanger and redraws the page.
     */
    void showReadMenu() {
        Activity host = getActivity();
        if (mControl == null || host == null || book == null) {
            return;
        }
        // The menu bar is closed first so the settings panel replaces it instead of stacking on
        // top.
        mControl.dissmiss(WINDOW_ID_MENU);
        final Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
        final WindowReadMenuSetting window = new WindowReadMenuSetting(host, book);
        // The stored font size is converted to pixels for the panel.
        window.initFontInfo(Util.inToPixel(host, readConfig.mFontSize), readConfig.mFontFamilyShowName, new ListenerFont() {
            @Override
            public void onChangeFontSize(int fontSize) {
                configChanger.sizeTo(fontSize);
            }

            @Override
            public void tryLoadFont() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, com.torbedor.iReader.fileDownload.UI.ActivityAllFont.class));
                }
            }
        });
        boolean night = readConfig.isNightMode();
        // Night mode has its own brightness level and auto flag, so the panel shows and edits the
        // pair for the current mode.
        float brightness = night ? readConfig.mBrightnessForNight : readConfig.mBrightness;
        boolean auto = night ? readConfig.mEnableAutoBrightnessForNight : readConfig.mEnableAutoBrightness;
        // The slider runs from 1 to 100; a stored brightness of 0.45 shows as 45.
        window.initBrightInfo(100, 1, (int) (brightness * 100), auto, new ListenerBright() {
            @Override
            public void onSeekBright(float bright) {
            }

            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // Moving the slider stores the value back as a fraction (45 becomes 0.45) and
                    // turns off auto brightness for the current mode.
                    configChanger.neightBrightnessTo(bright / 100.0f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(bright / 100.0f);
                    configChanger.enableAutoBrightness(false);
                }
                brightnessChanged = true;
                if (activity != null) {
                    activity.setBrightnessToConfig();
                }
            }

            @Override
            public void onSwitchNight(boolean on) {
                // toggleNightMode flips the current state, so it is only called when the switch
                // differs from it; otherwise a repeat event would switch back.
                if (on != ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                    toggleNightMode();
                }
            }

            @Override
            public void onSwitchSys(boolean system) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(system);
                } else {
                    configChanger.enableAutoBrightness(system);
                }
                if (activity != null) {
                    // The window brightness follows the system when auto is chosen, and the stored
                    // value otherwise.
                    if (system) {
                        activity.setBrightnessToSystem();
                    } else {
                        activity.setBrightnessToConfig();
                    }
                }
            }

            @Override
            public void onSwitchProtectEyes(boolean enable) {
                protectEyesEnabled = enable;
            }
        }, new ListenerEye() {
            @Override
            public void onProtectEyes() {
                // The eye button flips the flag, while the protect-eyes switch sets it directly.
                protectEyesEnabled = !protectEyesEnabled;
            }
        });
        window.initPageEffectInfo(readConfig.mBookEffectMode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is taken from the tapped item's tag; items without an Integer tag are
                // ignored.
                if (v.getTag() instanceof Integer) {
                    int mode = (Integer) v.getTag();
                    configChanger.turnBookEffectTo(mode);
                    window.setPageEffectItemSelector(mode);
                }
            }
        });
        window.initThemeInfo(readConfig.mUseTheme, readingThemes());
        window.setListenerStyleItem(new StyleItemListener() {
            @Override
            public boolean onStyleSelected(ReadThemeItem item, int type) {
                // An item with no theme id is rejected and the current selection stays.
                if (item == null || TextUtils.isEmpty(item.themeId)) {
                    return false;
                }
                configChanger.themeTo(item.themeId);
                window.changeThemeSelected(item);
                return true;
            }

            @Override
            public void onStyleChanged(ReadThemeItem item, int type) {
            }
        });
        // The second flag is true in portrait.
        window.setParams(false, !isLandscape());
        mControl.show(WINDOW_ID_SETTING, window);
    }

    /**
     * The reading themes offered in the settings panel, in this order.
     */
    private static Map<String, ReadThemeItem> readingThemes() {
        // Names are either literal text or "@string/" resource names; ReadThemeItem keeps them as
        // given in nameRes.
        String[][] themes = {
                {ThemeConstants.DEFAULT_THEME, "默认"},
                {ThemeConstants.PAGER_THEME, "@string/parchment"},
                {ThemeConstants.YELLOW_THEME, "米黄"},
                {ThemeConstants.GREEN_THEME, "护眼绿"},
                {ThemeConstants.EYE_CARE_THEME, "护眼"},
                {ThemeConstants.BROWN_THEME, "@string/bgbrown"},
                {ThemeConstants.DARK_THEME, "暗色"},
        };
        // LinkedHashMap keeps the array order, so the panel lists the themes in the order written
        // here.
        Map<String, ReadThemeItem> map = new LinkedHashMap<>();
        for (String[] theme : themes) {
            ReadThemeItem item = new ReadThemeItem();
            item.themeId = theme[0];
            item.nameRes = theme[1];
            item.bgImage = "";
            map.put(theme[0], item);
        }
        return map;
    }

    /**
     * Called by ShowMenuTask on every new menu bar: the progress row and the bookmark button.
     */
    void initReadMenuListeners(final ReadMenu_Bar bar) {
        // Each new bar replaces the previous menuContainer.
        menuContainer = bar;
        updateMenuProgress(bar);
        bar.setHasBookMark(isCurrentPageMarked());
        bar.setOnProgressListener(new ReadMenu_Bar.OnProgressListener() {
            @Override
            public void onSeek(int progress) {
                if (layoutCore != null) {
                    // The slider value is a zero-based chapter index, as set by
                    // updateMenuProgress.
                    layoutCore.onGotoChap(progress);
                }
            }

            @Override
            public void onPrevChap() {
                // A false result means there is no previous chapter, so only a toast is shown.
                if (layoutCore != null && !layoutCore.onPrevChap()) {
                    APP.showToast("已经是第一章");
                }
            }

            @Override
            public void onNextChap() {
                if (layoutCore != null && !layoutCore.onNextChap()) {
                    APP.showToast("已经是最后一章");
                }
            }
        });
    }

    /**
     * The slider of the menu goes over chapters: 0 to the last chapter index.
     */
    private void updateMenuProgress(ReadMenu_Bar bar) {
        // The slider runs from 0 to the last chapter index: 10 chapters give 0 to 9, and an empty
        // catalog gives 0.
        int count = layoutCore.getCatalogCount();
        bar.setProgress(Math.max(0, count - 1), 0, layoutCore.getChapIndexCur());
        bar.setChapterName(layoutCore.getChapterNameCur());
    }

    boolean isMenuShowing(boolean any) {
        // With any false only the menu bar counts; with any true, any open window does.
        return mControl != null && (mControl.isShowing(WINDOW_ID_MENU) || (any && mControl.hasShowWindow()));
    }

    void updateStatusBarLightMode() {
        if (systemBarTintManager != null) {
            SystemBarUtil.setSystemBarTheme(systemBarTintManager);
        }
    }

    void showMoreMenuHint() {
    }

    void showTtsTipsPopup() {
    }

    void completeMoreGuide() {
    }

    void trackOpenReadMenu(String source) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", getBookIdString());
        // A null source is sent as an empty string.
        map.put("source", source == null ? "" : source);
        BEvent.event("read_menu_open", map);
    }

    void reportClickItem(String position, String content) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", getBookIdString());
        map.put("position", position);
        map.put("content", content);
        BEvent.event("read_click_item", map);
    }

    void reportCommentButtonClick(String position, String content) {
        // Sends the same event as reportClickItem.
        reportClickItem(position, content);
    }

    void fillReadStatistics(JSONObject data) throws JSONException {
        data.put("page", getFragmentScreenName());
        data.put("item_id", getBookIdString());
        data.put("item_name", getBookName());
        // chapter_index is the one-based chapter number from getChapterId.
        data.put("chapter_index", getChapterId());
    }

    public String getFragmentScreenName() {
        return "阅读页";
    }

    /**
     * Day and night: switches the reading theme and redraws.
     */
    void toggleNightMode() {
        // The new state is the opposite of the stored general setting, read before the change.
        boolean night = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        configChanger.enableNightMode(night, true);
        applyRenderConfig();
        if (readMenuBar != null) {
            readMenuBar.setNightCheck(night);
            readMenuBar.refreshWhenNightChanged();
        }
        ReadEventUtil.recordEvent(getBookIdString(), night ? "night" : "day");
    }

    /**
     * Portrait and landscape.
     */
    void toggleLandscape() {
        if (mControl != null) {
            mControl.dissmiss(WINDOW_ID_MENU);
        }
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        boolean landscape = isLandscape();
        // Switches to the opposite of the current orientation, stores it, then asks the host to
        // rotate.
        int direction = landscape ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        configChanger.screenDirectionTo(direction);
        host.setRequestedOrientation(direction);
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The reader settings page.
     */
    void openReaderSettings() {
        if (mControl != null) {
            mControl.dissmiss(WINDOW_ID_MENU);
        }
        Activity host = getActivity();
        if (host != null) {
            host.startActivity(new Intent(host, com.torbedor.iReader.setting.ui.ActivityReaderSetting.class));
        }
    }

    /**
     * Listening: the menu closes and the TTS player takes over.
     */
    void startTts() {
        if (mControl != null) {
            mControl.dissmiss(WINDOW_ID_MENU);
        }
        // The menu bar is closed before the TTS player is shown.
        TtsEntryUtils.showPlayer();
    }

    boolean isTtsAvailable() {
        return book != null && bookLoaded;
    }

    public boolean isInTTSMode() {
        // TTS mode is read from the disabled manual page turning.
        return !ttsPageTurnEnabled;
    }

    public void reloadTtsChapter() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    void showSearchPanel() {
        APP.showToast("本书不支持搜索");
    }

    void showCheckIssues(int windowId) {
        if (mControl != null) {
            mControl.dissmiss(windowId);
        }
        // The window passed in is closed before the feedback page opens.
        EntranceRouter.openUrl(getActivity(), URL.appendURLParam(URL.URL_MY_FEEDBACK), false, false);
    }

    void reportBook() {
        showCheckIssues(WINDOW_ID_MENU);
    }

    void openBookBbs() {
    }

    void openClubDetail(Object audio) {
    }

    Object audioBean;

    void openSendGiftPage() {
        openGiftRewards();
    }

    void openGiftRewards() {
        // A book id of 0 or less has no reward page, so nothing opens.
        if (book == null || book.getBookItem().mBookID <= 0) {
            return;
        }
        // The id is appended to the reward URL prefix, followed by fixed query parameters, as in
        // the menu's reward item.
        String url = URL.URL_BOOK_REWARD + book.getBookItem().mBookID + "&pk=client_reReward&type=book";
        EntranceRouter.openUrl(getActivity(), url, false, false);
    }

    boolean isGiftGuideReady() {
        // Needs the manager and an online book id above 0.
        return giftRewardsManager != null && book != null && book.getBookItem().mBookID > 0;
    }

    void checkAccountAndRun(String chapterId) {
        // Only starts login when logged out; nothing else is run here.
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(getActivity());
        }
    }

    void showPushLeadOrToast() {
        APP.showToast("已加入书架");
    }

    void showPushGuide() {
    }

    void showPushPermissionDialog() {
    }

    void scheduleDelayedReload() {
        // Each call posts its own refresh 300 ms later, so two quick calls refresh twice.
        if (getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutCore != null) {
                        layoutCore.onRefreshPage(false);
                    }
                }
            }, 300);
        }
    }

    boolean tryDestroyPageAdWall() {
        // Always false, as is tryDestroyAdView, so the menu listener's ad flag stays false and TTS
        // starts without the 300 ms delay.
        return false;
    }

    boolean tryDestroyAdView() {
        return false;
    }

    // ------------------------------------------------------------------ catalog and bookmarks

    /**
     * The catalog window (ChapListManager); tapping a chapter or a bookmark jumps there.
     */
    void showChapterList(boolean bookmarks) {
        Activity host = getActivity();
        if (host == null || book == null || layoutCore == null || mControl == null) {
            return;
        }
        // Built once and reused; its listener only routes chapter events to onCatalogItem.
        if (chapListManager == null) {
            chapListManager = new ChapListManager(host);
            chapListManager.setNoteManager(ideaManager);
            chapListManager.setItemListener(new ChapterCallback() {
                @Override
                public void onChapterEvent(Object sender, Object receiver, int type) {
                    onCatalogItem(sender);
                }

                @Override
                public void onChapterUpdate(Object sender, Object receiver, int type) {
                }
            });
        }
        int width = rootView == null ? 0 : rootView.getWidth();
        int height = rootView == null ? 0 : rootView.getHeight();
        // The window is five sixths of the root width, so 1080 px gives 900 px; the last argument
        // is true when the book's over status is non-zero.
        chapListManager.showChapterList(mControl, book, layoutCore, configChanger.getRenderConfig(), width * 5 / 6, height, 0,
                book.getBookItem().mBookOverStatus != 0);
    }

    private void onCatalogItem(Object item) {
        if (item instanceof ChapterItem) {
            // A chapter item jumps by its id, a bookmark by its stored position, and the catalog
            // window closes either way.
            layoutCore.onGotoChap(((ChapterItem) item).getId());
        } else if (item instanceof BookMark) {
            layoutCore.onGotoPosition(((BookMark) item).mPositon);
        }
        if (mControl != null) {
            mControl.dissmiss(WINDOW_ID_CHAPTERS);
        }
    }

    boolean isCurrentPageMarked() {
        if (highLighter == null || layoutCore == null) {
            return false;
        }
        // True when any bookmark position falls on the current page.
        for (BookMark mark : highLighter.getBookMarks()) {
            if (layoutCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deleted bookmarks are removed from the cloud copy with the next sync.
     */
    void syncBookmarks(ArrayList<BookMark> deleted) {
        // Only logs the number of deleted bookmarks.
        LOG.D(TAG, "bookmarks deleted: " + deleted.size());
    }

    // ------------------------------------------------------------------ ideas and notes

    /** Characters a long press selects, from the pressed one on. */
    private static final int SELECTION_LENGTH = 20;
    /** Colour of highlights made with a note. */
    private static final int NOTE_HIGHLIGHT_COLOR = 0xFFFFC107;

    /**
     * A long press selects text from the pressed character on and offers to write a note on it.
     */
    void selectAt(float x, float y) {
        if (layoutCore == null || !bookLoaded) {
            return;
        }
        String start = layoutCore.getPositionAtPoint(x, y);
        // The end is found by moving SELECTION_LENGTH characters on from the pressed point; a
        // failure at either end drops the long press.
        String end = start == null ? null : layoutCore.convertPosition(start, SELECTION_LENGTH);
        if (start == null || end == null) {
            return;
        }
        layoutCore.setSelection(start, end);
        hasSelection = true;
        if (pageView != null) {
            pageView.invalidate();
        }
        Bundle bundle = new Bundle();
        bundle.putString("bookID", getBookIdString());
        bundle.putString("bookName", getBookName());
        // The summary sent to the dialog is the engine's content for the current selection.
        bundle.putString("Summary", layoutCore.getHighlightContent(-1, 0));
        // Books with an id above 0 are flagged as online.
        bundle.putBoolean("onlineBook", getBookId2() > 0);
        bundle.putBoolean("OnlyForSelf", true);
        showIdeaDialog(bundle);
    }

    void clearSelection() {
        hasSelection = false;
        if (layoutCore != null) {
            layoutCore.clearSelection();
        }
        if (pageView != null) {
            pageView.invalidate();
        }
    }

    /**
     * Stores a highlight with a note (an idea) over the current selection.
     */
    void addHighLightNote(String content, String bookIdText, String chapterId, int chapterIndex, String chapterName,
                          double price, int position, String extra, boolean isPrivate) {
        // A highlight is only created while a selection exists on an engine book; the selection is
        // cleared in every case.
        if (hasSelection && book instanceof BookCommentManager) {
            ((BookCommentManager) book).createHighlight(content, NOTE_HIGHLIGHT_COLOR, true, true);
        }
        clearSelection();
    }

    /**
     * A note with no text keeps only the passage (an excerpt).
     */
    void setSourceInfo(String content, String extra, boolean isPrivate) {
        // A null or empty note text marks the idea as an excerpt.
        isExcerpt = TextUtils.isEmpty(content);
    }

    /**
     * Opens the idea dialog for the selection, with its book and chapter.
     */
    void showIdeaDialog(Bundle bundle) {
        // Posted to the handler; the chapter is passed both as the one-based id and the zero-based
        // index.
        getHandler().post(new BookBrowserFragment$BuyDialogTask(this, getBookIdString(), String.valueOf(getChapterId()),
                currentChapterIndex, getCurChapterName(), 0, 0, bundle));
    }

    /**
     * How far the book is read, in percent (0..100).
     */
    public int getReadPosition() {
        // The engine's fraction is scaled and rounded, so 0.456 gives 46; no engine gives 0.
        return layoutCore == null ? 0 : Math.round(layoutCore.getPositionPercent() * 100);
    }

    public RectF getHighlightRect() {
        return null;
    }

    // ------------------------------------------------------------------ shelf

    public boolean isAddedToBookShelf() {
        if (book == null) {
            return false;
        }
        BookItem item = book.getBookItem();
        // On the shelf needs a stored database id above 0, a database row for the file and the
        // hidden flag unset.
        return item.mID > 0 && DBAdapter.getInstance().queryBook(item.mFile) != null && !item.mShelfHide;
    }

    boolean isBookUnavailable() {
        return book == null || !bookLoaded;
    }

    // ------------------------------------------------------------------ ids and names

    AbstractBook getBook() {
        return book;
    }

    public AbstractBook getBookForPresenter() {
        return book;
    }

    /**
     * The catalog from the menu: the menu closes first.
     */
    public void openChapterListFromMenu() {
        showChapterList(false);
    }

    public String getBookId() {
        return bookId;
    }

    public int getBookId2() {
        // The numeric id comes from the book item, while bookId is the text kept since loading.
        return book == null ? 0 : book.getBookItem().mBookID;
    }

    String getBookIdString() {
        return bookId;
    }

    String getBookIdText() {
        return bookId;
    }

    int getBookIdValue() {
        return getBookId2();
    }

    public String getBookName() {
        return book == null ? "" : book.getBookItem().mName;
    }

    public String getBookFilePath() {
        return bookFilePath;
    }

    /** One-based number of the current chapter. */
    int getChapterId() {
        return currentChapterIndex + 1;
    }

    public String getRealChapterId() {
        return String.valueOf(getChapterId());
    }

    public int getChapterIndex2() {
        return currentChapterIndex;
    }

    String getCurChapterName() {
        return layoutCore == null ? "" : layoutCore.getChapterNameCur();
    }

    /** One-based page number within the chapter. */
    int getCurrentPageNumber() {
        return layoutCore == null ? 0 : layoutCore.getPageIndexCur() + 1;
    }

    public int getCurrentPageIndex() {
        return layoutCore == null ? 0 : layoutCore.getPageIndexCur();
    }

    boolean isToufangMode() {
        // Compared against the source key passed in the arguments; a missing key gives false.
        return "toufang".equals(sourceKey);
    }

    boolean isSpecialBook() {
        return book != null && book.getBookItem().mType == 24;
    }

    boolean isSpecialBookType() {
        // Also accepts type 10, so it is true whenever isSpecialBook is.
        return book != null && (book.getBookItem().mType == 24 || book.getBookItem().mType == 10);
    }

    boolean isWriteCommentHidden() {
        return book == null || book.getBookItem().mBookID <= 0;
    }

    boolean isPatchPageCurrent() {
        return layoutCore != null && layoutCore.isPatchPageCur();
    }

    boolean isChapterInfoFlagTrue() {
        return false;
    }

    public boolean isBookLoaded() {
        return bookLoaded;
    }

    // ------------------------------------------------------------------ page furniture queries (chapter footer)

    public boolean isAnimationActive() {
        return false;
    }

    public boolean isNotAutoScrollMode() {
        // True without an engine, and otherwise whenever the engine is not auto scrolling.
        return layoutCore == null || !layoutCore.mIsAutoScrolling;
    }

    public boolean isChallengeEntryShown() {
        return false;
    }

    public boolean isChapterEndAdShown(int chapterIndex) {
        return false;
    }

    public boolean isReadPageAdShown() {
        return false;
    }

    public boolean isBookEndHidden() {
        return true;
    }

    public boolean showGiftIfAvailable() {
        return false;
    }

    public void requestAuthorTipHeight() {
    }

    public int getTopAdHeight() {
        return 0;
    }

    public int getBottomAdHeight() {
        return 0;
    }

    public float getViewHeight() {
        return pageView == null ? 0 : pageView.getHeight();
    }

    /** Reading time of this page visit, ms. */
    public long getTodayReadDuration() {
        // Covers only this instance: for example 60,000 ms stored plus 5,000 ms since the last
        // resume gives 65,000.
        return readDuration + (mIsOnResume ? System.currentTimeMillis() - readStartTime : 0);
    }

    public long getTaskDuration2() {
        return getTodayReadDuration();
    }

    public com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask getRedEnvelopeTask(int chapterIndex) {
        return null;
    }

    // ------------------------------------------------------------------ fees, orders, VIP (unpaid: chapters stay locked)

    /**
     * Whether the account holds VIP or assets that the menu should show. Without a privilege
     * this is false.
     */
    boolean checkVipOrAssets(boolean report) {
        // Always false, so refreshVipEntry sets the menu's VIP entry to false.
        return false;
    }

    /**
     * Whether the chapter can be read now: a free book, or a chapter that ChapterLockManager
     * does not lock.
     */
    boolean checkChapterState(int chapterId, AbstractBook target, boolean fromTts) {
        if (target == null) {
            return false;
        }
        // A free book is readable at once; otherwise the result is the negation of
        // canUnlockChapter for that chapter.
        if (target.isChapterFree()) {
            return true;
        }
        return !ChapterLockManager.getInstance().canUnlockChapter(chapterId, target.getBookItem(), fromTts);
    }

    boolean needDownloadChapter() {
        // Only an online book (id above 0) that is not fully downloaded needs a download.
        return book != null && book.getBookItem().mBookID > 0 && !book.isDownloaded();
    }

    /**
     * The order of the chapter is checked before an unlock: true (handled) when there is no
     * valid order, so the caller stops.
     */
    boolean validateOrder(int chapterIndex, String action) {
        // A missing order or one without lock info shows a toast and returns true, so the caller
        // stops.
        ReadOrder order = BookBrowserPresenter.readOrders.get(orderKeyPrefix + chapterIndex);
        if (order == null || order.lockInfo == null) {
            APP.showToast("订单信息获取失败，请稍后重试");
            return true;
        }
        return false;
    }

    /**
     * Unlock with gold: the order goes to the server; the chapter opens only after the server
     * confirms it (OrderHttpListener).
     */
    void unlockWithGold(int chapterIndex, String orderId, int feeUnit, int goldType) {
        if (mPresenter != null) {
            // Only the server's answer, through the listener, decides whether the chapter opens.
            mPresenter.requestUnlock(chapterIndex, orderId, feeUnit, goldType,
                    new BookBrowserFragment$OrderHttpListener(this, false, chapterIndex, true));
        }
    }

    /**
     * A reward video for the chapter; no ad is filled here, so the chapter stays locked.
     */
    void showRewardVideo(int chapterIndex, String orderId, String adCount, int lockType, int adsCount) {
        APP.showToast("暂无可观看的视频");
    }

    void jumpToPosition(int chapterIndex, String orderId, int feeUnit) {
        // Goes through the gold unlock with gold type 0.
        unlockWithGold(chapterIndex, orderId, feeUnit, 0);
    }

    /**
     * Buying VIP to unlock the book: opens the VIP page.
     */
    void requestBookUnlock(String source, boolean fromTts) {
        // The flag is set before the VIP page opens.
        jumpedToVip = true;
        EntranceRouter.openUrl(getActivity(), URL.appendURLParamNoSign(com.dj.cihuai.mine.MineUrls.URL_VIP), false, false);
    }

    void refreshVipEntry(ReadOrder order) {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.setHasVipOrAssets(checkVipOrAssets(false));
        }
    }

    void reportBuyVipClick(VipOrderExt order, String rechargeType) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", getBookIdString());
        map.put("recharge_type", rechargeType == null ? "" : rechargeType);
        BEvent.event("read_buy_vip", map);
    }

    void openUrlPage(String url, String rechargeType, boolean isContinue) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EntranceRouter.openUrl(getActivity(), url, false, false);
    }

    void onVipBuyConfirmed(int flags) {
        requestBookUnlock("vip_buy", false);
    }

    /**
     * After the server confirmed an unlock: the chapter is laid out again.
     */
    void onMembershipUnlockSuccess(int feeUnit, int chapterIndex) {
        // The fee unit and chapter are not read; the whole state is reset and the page laid out
        // again.
        resetState();
    }

    void onChapterDownloaded(int bookIdValue, int chapterId, boolean success) {
        if (layoutCore != null) {
            layoutCore.notifyDownLoadChapFinish(success);
        }
    }

    void reloadFeeHtmlAt(int chapterId) {
        if (layoutCore != null) {
            // chapterId is one-based, clamped to index 0 as in loadBook.
            layoutCore.onGotoChap(Math.max(0, chapterId - 1));
        }
    }

    void downloadChapter(int chapterIndex, boolean silent) {
        if (layoutCore != null) {
            // Tells the engine a download finished successfully, whatever chapter and flag were
            // passed.
            layoutCore.notifyDownLoadChapFinish(true);
        }
    }

    void downloadCurrentChapter() {
        // Local books and books already downloaded only get a toast.
        if (needDownloadChapter() && mPresenter != null) {
            mPresenter.openChapterDownload();
        } else {
            APP.showToast("本书已在本地");
        }
    }

    void setTmpInsertBook(boolean insert) {
        tmpInsertBook = insert;
    }

    void resetState() {
        ReadStateManager.reset();
        if (layoutCore != null) {
            // Called with true, unlike the page refreshes elsewhere in this class, which pass
            // false.
            layoutCore.onRefreshPage(true);
        }
    }

    void reloadChapterPatch() {
        // Only engine books have a chapter patch callback to reset.
        if (book instanceof BookCommentManager) {
            ((BookCommentManager) book).resetChapterPatchCallback();
        }
    }
}
