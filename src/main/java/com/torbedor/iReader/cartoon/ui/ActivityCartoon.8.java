package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.danmu.DanmuController2;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.ui.AccountManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonOpenMode;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.OpenModeManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReadSettingManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import java.util.ArrayList;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {

    private SparseArray<CartoonPaintHead> mHelpers;
    private DanmuController2           mDanmuController;
    private BroadcastReceiver          mNetReceiver;
    private SystemBarTintManager       mTintManager;
    CartoonBookSession                 mCartoonReader;
    private CartoonPaintHead.Page      mCurrentPage;
    private WindowCartoonRead          mReadWindow;
    /**
     * Accumulated reading time in milliseconds.
     */
    private int                        mElapsed;
    /**
     * Uptime at which the running span started. 0 means none is running.
     */
    private long                       mTimer;
    private CartoonPagerAdaper         mPagerAdapter;
    private CartoonListAdapter         mListAdapter;
    private CartoonInfoView            mCV;
    private NightShadowFrameLayout     mNightFrame;
    private CartoonPageView            mPageView;
    private CartoonViewPager           mViewPager;
    private String                     mNetSignal;
    ChapterInfo                        mBookInfo;
    private boolean                    mIsOpening;
    private boolean                    mIsFirstChap;
    private int                        mSavedMode;
    boolean                            mIsChapLoading;
    private boolean                    mIsLoadData;
    private int                        mPageCount;
    private boolean                    mBookOpened;
    private CartoonListView            mListView;
    private int                        mCartoonOrientation   = -1;
    private CartoonObservable          mObservable     = new CartoonObservable();
    private CartoonPageView.PageViewListener   mPageViewListener = new PageEventHandler(this);
    private int                        mChapterChangeCount = 0;
    /**
     * -1 until a page has been seen.
     */
    private int                        mLastPageIndex  = -1;
    private boolean                    mPageTurned     = false;
    /**
     * -1 until a chapter has been seen.
     */
    private int                        mLastChapterId  = -1;

    private void reportPageTurn(CartoonPaintHead.Page page) {
        if (page != null) {
            // Pages without an owner are not reported.
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                int chapId = owner.mChapID;
                int pageIndex = page.index;
                CartoonPaintHead.Page current = mCurrentPage;
                boolean forward = false;
                int oldPageIndex;
                int oldChapId;
                if (current != null) {
                    CartoonPaintHead currentOwner = current.owner;
                    // A current page without an owner is treated as chapter 0.
                    oldChapId = currentOwner == null ? 0 : currentOwner.mChapID;
                    oldPageIndex = current.index;
                } else {
                    // With no current page, any page with a chapter id above -1 counts as forward
                    // and as a chapter change.
                    oldChapId = -1;
                    oldPageIndex = -1;
                }
                // The same chapter and page as the current one is no turn, so nothing is reported.
                if (oldChapId == chapId && oldPageIndex == pageIndex) {
                    return;
                }
                // Within a chapter, direction comes from the page index. Across chapters it comes
                // from the chapter id alone, whatever the page indexes are.
                if (oldChapId == chapId) {
                    if (pageIndex > oldPageIndex) {
                        forward = true;
                    }
                } else {
                    if (chapId > oldChapId) {
                        forward = true;
                    }
                    updateReadTimer(page);
                }
                onPageTurned(forward, chapId, pageIndex, oldChapId, oldPageIndex, page);
            }
        }
    }

    /**
     * mTimer of 0 means no span is running, so only the stored total counts. Example: mElapsed
     * 5000 and a start mark 2000 ms ago gives 7000.
     */
    private int getReadDuration() {
        if (mTimer == 0L) {
            return mElapsed;
        }
        return (int) (SystemClock.uptimeMillis() - mTimer) + mElapsed;
    }

    private void registerTimeBatteryReceiver() {
        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.TIME_TICK".equals(action)) {
                    BookItem item = ActivityCartoon.this.mCartoonReader.getBookItem();
                    if (item != null) {
                        AccountManager.getInstance()
                                .recordReading(item.mName, item.mFile, item.mBookID, 1);
                    }
                    ActivityCartoon.this.mCV.updateTime();
                } else if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                    // Missing extras fall back to level 0 of scale 100.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    ActivityCartoon.this.mCV.updateBattery(level, scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        // BATTERY_CHANGED is sticky, so the current level arrives right after registering.
        // TIME_TICK arrives once a minute.
        registerReceiver(mNetReceiver, filter);
    }

    /**
     * Runs only when the chapter changes. Paid chapters and privileged accounts stop the timer
     * instead of counting.
     */
    private void updateReadTimer(CartoonPaintHead.Page page) {
        if (isPaidChapter(page)) {
            stopReadTimer();
            return;
        }
        if (PluginRely.hasPrivilege(false)) {
            stopReadTimer();
            return;
        }
        // Fold the running span into mElapsed before moving the start mark; swapping these two
        // lines would drop the time since the last restart.
        mElapsed = getReadDuration();
        mTimer = SystemClock.uptimeMillis();
    }

    private void syncCloudProgress() {
        CartoonBookSession reader = mCartoonReader;
        long bookId;
        if (reader == null) {
            bookId = -1L;
        } else {
            bookId = reader.getNumericBookId();
        }
        // -1 means no numeric id, which is also what a missing reader yields, so no cloud query is
        // made.
        if (bookId == -1L) {
            return;
        }
        CloudSyncManager.getInstance()
                .queryProgress(null, bookId, new ResultCallback() {
            @Override
            public void onFinish(ArrayList list) {
                // A null list counts as empty, and only the first entry is used.
                if ((list == null ? 0 : list.size()) > 0) {
                    CloudBookBean bean = (CloudBookBean) list.get(0);
                    // The field is read again when the callback runs, because the reader may have
                    // been replaced or cleared since the query started.
                    if (bean != null && !STR.isEmpty(bean.readPosition) && ActivityCartoon.this.mCartoonReader != null
                            && ActivityCartoon.this.mCartoonReader.isNewerProgress(bean.readPosition)) {
                        ActivityCartoon.this.showCloudProgress(bean);
                    }
                }
            }

            @Override
            public void onError(int i) {}
        });
    }

    private CartoonDataAdapter getCurrentAdapter() {
        if (CartoonHelper.isPagerMode(mCartoonOrientation, mPageCount, isScreenPortrait())) {
            return mPagerAdapter;
        }
        return mListAdapter;
    }

    private void switchScreen() {
        // Rotation is refused in multi-window mode, and nothing changes.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        if (!canSwitchScreen()) {
            return;
        }
        // The target is the opposite of the current orientation. The read mode is then chosen for
        // that target.
        boolean portrait = !isScreenPortrait();
        setScreenOrientation(portrait);
        CartoonOpenMode openMode = OpenModeManager.getInstance()
                .getOpenMode(mCartoonReader.getBookId(), portrait);
        if (openMode == null) {
            // With no stored mode for this book and orientation, the last saved mode is reused.
            mCartoonOrientation = mSavedMode;
        } else {
            mSavedMode = openMode.savedMode;
            mCartoonOrientation = openMode.orientation;
        }
        applyReadMode(CartoonHelper.getReadMode(mPageCount, mCartoonOrientation, portrait));
        refreshReadView();
    }

    private void clickEvent(String page_type, String page_name, String page_key, String cli_res_type, Object ext) {
        EventMapData data = new EventMapData();
        data.page_type = page_type;
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = cli_res_type;
        data.ext = ext;
        Util.clickEvent(data);
    }

    private void resetAdapters() {
        // Cached helpers are dropped. Each existing adapter is then emptied and rebound to the
        // current reader, and a null adapter is skipped.
        if (mHelpers != null) {
            mHelpers.clear();
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.clearData();
            this.mPagerAdapter.setReader(mCartoonReader);
            this.mViewPager.bindAdapter(mPagerAdapter);
        }
        if (mListAdapter != null) {
            mListAdapter.clearData();
            mListAdapter.setReader(mCartoonReader);
            this.mListView.setAdapter(mListAdapter);
        }
    }

    private void onNetworkChanged() {
        int netType = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        mNetSignal = CartoonBookUtils.getNetSignal();
        updateNetState();
        if (netType == 3) {
            int refresh = 0;
            ViewGroup group = getPageContainer();
            if (group != null) {
                int childCount = group.getChildCount();
                if (childCount > 0) {
                    // One blank page is enough to refresh the whole adapter, so the scan stops at
                    // the first one.
                    for (int index = childCount - 1; index >= 0; index--) {
                        // Every child of the container is cast to CartoonPageView.
                        CartoonPageView child = (CartoonPageView) group.getChildAt(index);
                        // a visible page without content needs to be loaded again
                        if (!CartoonBookUtils.isPageReady((CartoonPaintHead.Page) child.getTag(R.id.tag_key))
                                && child.getPageBitmap() == null) {
                            refresh = 1;
                            break;
                        }
                    }
                }
            }
            if (refresh != 0) {
                // Uses the same test as getCurrentAdapter, so the adapter that is on screen gets
                // refreshed.
                if (CartoonHelper.isPagerMode(mCartoonOrientation, mPageCount, isScreenPortrait())) {
                    mPagerAdapter.notifyDataSetChanged();
                } else {
                    mListAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    private void openBook2(String bid, int chapIndex, int paraIndex) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        mIsLoadData = false;
        mIsFirstChap = false;
        mIsOpening = false;
        updatePosition(null);
        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !bid.equals(mCartoonReader.getBookId()));
        if (!bid.equals(mCartoonReader.getBookId())) {
            // The temporary book record must be read from the old session and deleted before that
            // session is closed and replaced.
            if (mCartoonReader.getBookItem() != null && DBAdapter.getInstance()
                    .isTmpInsertBookIdOrPath(mCartoonReader.getBookItem().mBookID, mCartoonReader.getBookItem().mFile)) {
                DBAdapter.getInstance().deleteBook(mCartoonReader.getBookItem().mID);
            }
            mCartoonReader.close();
            mCartoonReader = new CartoonBookSession(bid, chapIndex, paraIndex);
            mCartoonReader.open();
            mCartoonReader.chapterLoader.reset();
            mBookOpened = false;
        } else {
            mCartoonReader.reload();
        }

        // Adapters are rebound only after mCartoonReader holds the session for bid, so they never
        // point at the closed one.
        resetAdapters();
        // Chapter positions start at 1, so 0 or a negative index opens chapter 1.
        if (chapIndex < 1) {
            chapIndex = 1;
        }
        mCartoonReader.setReadPosition(chapIndex, paraIndex);
        mPageView.setVisibility(View.VISIBLE);
        mPageView.loadChapter(mCartoonReader.getCurrentChapter());
        LOG.I("GZGZ_Cartoon", "mIVRefresh loadChapter =" + mCartoonReader.getCurrentChapter());
        mPageView.setListener(mPageViewListener);
        loadChapter(mCartoonReader.getCurrentChapter(), 11);
    }

    // Pages whose chapter can't be resolved count as not free.
    private boolean isPaidChapter(CartoonPaintHead.Page page) {
        if (page != null) {
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                CartoonBookSession reader = mCartoonReader;
                if (reader == null) {
                    return true;
                }
                // mChapID is one above the index getChapter takes, so chapter 3 looks up entry 2.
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
        // Progress is saved before the session is closed and the flags are reset.
        saveReadProgress();

        CartoonHelper.setReaderActive(false);
        CartoonHelper.setPortraitLocked(false);
        ReadSettingManager.getInstance().clear();
        mIsChapLoading = false;
        if (mCartoonReader != null) {
            if (mCartoonReader.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(
                        mCartoonReader.getBookItem().mBookID, mCartoonReader.getBookItem().mFile);
            }
            CloudSyncManager syncManager = CloudSyncManager.getInstance();
            syncManager.backupBook(mCartoonReader == null ? -1L : mCartoonReader.getNumericBookId(),
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            // saveProgress has to come before close.
            mCartoonReader.saveProgress();
            mCartoonReader.close();
        }
        Intent intent = new Intent();
        intent.putExtra("isOverStatus", isBookOver());
        // Result code 4 carries whether the book was finished.
        setResult(4, intent);
        mObservable.deleteObservers();

        CartoonHeadManager.getInstance().pendingIds.clear();
        super.finish();
        // The exit animation has to be set right after finish to take effect.
        Util.overridePendingTransition(this, 0, R.anim.anim_book_read_out);
    }

    private void syncAutoOrder() {
        CartoonBookSession reader = mCartoonReader;
        if (reader != null) {
            BookItem item = reader.getBookItem();
            // mAutoOrder is overwritten only when a setting is stored for this book. true maps to
            // 1 and false to 0.
            if (item != null && ReadSettingManager.getInstance().hasAutoOrder(item.mBookID)) {
                item.mAutoOrder = ReadSettingManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
            }
        }
    }

    private void updateAutoOrder(int mAutoOrder) {
        // The book is written back only when the value actually changes.
        if (mCartoonReader.getBookItem().mAutoOrder != mAutoOrder) {
            mCartoonReader.getBookItem().mAutoOrder = mAutoOrder;
            CartoonBookUtils.updateBook(mCartoonReader.getBookItem());
        }
    }

    /**
     * Listeners and tracking run before mCurrentPage is replaced. A null page clears the position
     * and falls back to the book's chapter name, then to an empty title.
     */
    private void updatePosition(CartoonPaintHead.Page page) {
        notifyPageChanged(page);
        updateChapterTracking(page);
        mCurrentPage = page;
        mDanmuController.setCurrentPage(page);
        onPaintHeadReady(page);

        if (page != null && page.owner != null) {
            // Example title: a chapter with 20 pages on index 3 shows its name followed by
            // "(3/20)".
            String index = page.owner.mChapName + " (" + page.index + "/" + page.owner.getPageSize() + ")";
            mCV.setChapterTitle(index);
            return;
        }
        if (mBookInfo != null && !TextUtils.isEmpty(mBookInfo.chapterName)) {
            String index = mBookInfo.chapterName;
            mCV.setChapterTitle(index);
            return;
        }
        mCV.setChapterTitle("");
    }

    private void updateStatusBarMode() {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            StatusBarUtil.setStatusBarLightMode(getWindow(), false);
        } else {
            StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        }
    }

    private void updateChapterTracking(CartoonPaintHead.Page page) {
        if (page != null) {
            int pageIndex = page.index;
            int lastPageIndex = this.mLastPageIndex;
            // Only the page index is compared, so page 2 of one chapter to page 2 of the next sets
            // mPageTurned only through the chapter check below.
            if (pageIndex != lastPageIndex) {
                if (lastPageIndex >= 0) {
                    mPageTurned = true;
                }
                this.mLastPageIndex = pageIndex;
            }
            CartoonPaintHead owner = page.owner;
            if (owner != null) {
                int lastChapterId = this.mLastChapterId;
                if (lastChapterId != owner.mChapID) {
                    // The first chapter seen after start has mLastChapterId -1, so it is counted
                    // but not treated as a switch.
                    if (lastChapterId > 0) {
                        mPageTurned = true;
                        onChapterSwitched();
                    }
                    this.mLastChapterId = page.owner.mChapID;
                    mChapterChangeCount++;
                }
            }
        }
    }

    private void updateStatusBarTint() {
        if (mTintManager != null) {
            mTintManager.setStatusBarTintColor(getStatusBarColor());
        }
    }

    private void updateReadProgress(CartoonPaintHead.Page page) {
        if (mControl.isShowing(900000000) && page != null && page.owner != null) {
            WindowCartoonRead bw = mReadWindow;
            if (bw != null) {
                bw.setRemindVisible(View.VISIBLE);
                bw.setProgressParam(page.owner.getPageSize(), 1, page.index);
                bw.setChapName(page.owner.mChapName);
                bw.setPagePercent(page.index, page.owner.getPageSize());
            }
        }
    }
}
