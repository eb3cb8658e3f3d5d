package com.torbedor.iReader.cartoon.ui;

import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import com.dj.cihuai.R;
import com.dj.cihuai.exposure.ExposureTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadTimeListener;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

import org.json.JSONObject;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback,
        CartoonSaleView.SaleListener, IAccountChangeCallback {

    private boolean mOrientationLocked;
    /**
     * Keyed by chapter index; a present key lets Pre and Next jump in place instead of
     * downloading.
     */
    private SparseArray<CartoonPaintHead> mPaintHeads;
    private boolean mAddShelfDown;
    private ExposureTracker mExposureTracker;
    private ZyEditorView mEditorView;
    private GoldTask mGoldTask;
    private int mScreenOffTimeout;
    CartoonBookSession mCartoonReader;
    private WindowCartoonRead mWindowReadMenu;
    private ReadTaskProgressProxy mReadTaskProxy;
    private TopMenuView mTopMenuView;
    private CartoonPagerAdaper mPagerAdapter;
    private CartoonListAdapter mListAdapter;
    private boolean mSwitchedByMenu;
    private NightShadowFrameLayout mShadowLayout;
    private CartoonViewPager mViewPager;
    ChapterInfo mCartoonInfo;
    private boolean mIsBookLoaded;
    private int mTotalPageCount;
    boolean mChapterLoading;
    private int mReadModeFlags;
    private boolean mIsCatalogLoaded;
    private CartoonListView mListView;
    private boolean mBrightnessChanged = false;
    /**
     * -1 until a screen type has been cached.
     */
    private int mCachedScreenType = -1;
    private boolean mTaskTimerStarted = false;
    /**
     * Ids already reported as read-task events, capped at two entries.
     */
    private List<String> mRemindChapterIds = new ArrayList<>();
    // 累计阅读时长
    private ReadTimeListener mReadTimeListener = new ReadTimeListener() {

        @Override
        public void onReadTime(long readingTimeDuration) {
            // Each reported slice is added to the running total.
            mReadTimeAccumulated += readingTimeDuration;
        }
    };

    private void setupReadWindow(final WindowCartoonRead window) {
        final String chapterKey = mCartoonReader.getChapterKey();
        CartoonPaintHead hs = mPaintHeads.get(mCartoonReader.getChapterIndex());
        if (hs == null) {
            // With no paint head for the current chapter, progress starts at page 1 of 1.
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            window.initWindowReadProgress(hs.getPageSize(), 1, mCartoonReader.getPageIndex(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int progress, int status) {
                if (mPaintHeads == null || mPaintHeads.size() < 1 || progress < 0 || status <= 0) {
                    return;
                }
                CartoonPaintHead paintHead = mPaintHeads.get(mCartoonReader.getChapterIndex());
                if (paintHead == null) {
                    return;
                }

                window.setRemindVisible(View.VISIBLE);
                window.setChapName(paintHead.mChapName);
                // Seek values are page numbers scaled by 100, and integer division truncates them;
                // progress 450 with status 1200 shows page 4 of 12.
                window.setPagePercent(progress / 100, status / 100);
            }

            @Override
            public void onSeek(View v, int progress, int status) {
                if (mPaintHeads == null || mPaintHeads.size() < 1) {
                    return;
                }

                // Same scaling as in adjust: progress 1250 becomes page 12, and the jump stays
                // inside the current chapter.
                int dstIndex = progress / 100;
                int dstSize = status / 100;
                window.setPagePercent(dstIndex, dstSize);
                jumpToPage(1, mCartoonReader.getChapterIndex(), dstIndex, 0);
                // chapterKey was captured when the window was set up, so Reset returns to the
                // position the menu opened on, and the button is enabled only while the reader is
                // elsewhere.
                int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                window.setResetButtonStatus(!(mCartoonReader.getChapterIndex() == pair[0] && mCartoonReader.getPageIndex() == pair[1]));

                if (mCartoonReader != null && mCartoonReader.getBookItem() != null) {
                    CollectionEventReporter.reportClickWithBlock("reading", mCartoonReader.getBookItem().mName, "" + mCartoonReader.getBookItem().mBookID, "slide", "", "", "", null);
                    SensorsDataHelper.trackReadingOperationSimple(mCartoonReader.getBookId(), "book", "阅读器操作", "拖动章节");
                }
            }
        });

        // The bookmark button shows only in portrait and when a bookmark can be added.
        mWindowReadMenu.setAddBkVisible(canAddBookmark() && isScreenPortrait());
        window.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    if (mPaintHeads == null || mPaintHeads.size() < 1) {
                        // The click is reported on every exit, because this return skips the call
                        // at the end of onClick.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                    if (mCartoonReader.getChapterIndex() != pair[0] || mCartoonReader.getPageIndex() != pair[1]) {
                        jumpToPage(1, pair[0], pair[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    mSwitchedByMenu = true;
                    // Progress of the page being left is recorded before the chapter changes.
                    CartoonPageAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        int position = adapter.findPositionOfChapter(mCartoonReader.getChapterIndex(), mCartoonReader.getPageIndex());
                        CartoonPaintHead.Page requestPage = adapter.get(position);
                        updateReadProgress(requestPage);
                    }

                    int chapIndex = mCartoonReader.getChapterIndex() - 1;
                    // A chapter whose paint head is cached is jumped to at page 1 in place; any
                    // other index is downloaded with event type 11.
                    if (mPaintHeads.indexOfKey(chapIndex) >= 0) {
                        jumpToPage(1, chapIndex, 1, 0);
                    } else {
                        loadChapter(chapIndex, 11);
                    }

                    if (mCartoonReader != null) {
                        SensorsDataHelper.trackReadingOperationSimple(mCartoonReader.getBookId(), "book", "阅读器操作", "上一章");
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    mSwitchedByMenu = true;
                    CartoonPageAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        int position = adapter.findPositionOfChapter(mCartoonReader.getChapterIndex(), mCartoonReader.getPageIndex());
                        CartoonPaintHead.Page requestPage = adapter.get(position);
                        updateReadProgress(requestPage);
                    }

                    int chapIndex = mCartoonReader.getChapterIndex() + 1;
                    if (mPaintHeads.indexOfKey(chapIndex) >= 0) {
                        jumpToPage(1, chapIndex, 1, 0);
                    } else {
                        loadChapter(chapIndex, 11);
                    }
                    // The chapter switch is recorded for Next only.
                    AutoOrderManager.getInstance().recordEvent("CLI_chapter_switch", "ReadMenu");
                    if (mCartoonReader != null) {
                        SensorsDataHelper.trackReadingOperationSimple(mCartoonReader.getBookId(), "book", "阅读器操作", "下一章");
                    }
                }

                // The reset button state is recomputed after every branch, since Pre and Next may
                // have moved the reader.
                int[] pair = CartoonBookUtils.parsePageSize(chapterKey);
                window.setResetButtonStatus(!(mCartoonReader.getChapterIndex() == pair[0] && mCartoonReader.getPageIndex() == pair[1]));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 护眼定时提醒，并记录系统息屏时长
    private void scheduleRestReminder() {
        // Any pending reminder is removed first, so only one message 451 is ever queued.
        getHandler().removeMessages(451);
        long duration = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (duration > 0) {
            // The setting is in minutes; 30 becomes 1,800,000 ms. Zero or a negative value
            // schedules nothing.
            getHandler().sendEmptyMessageDelayed(451, duration * 60 * 1000);
        }

        try {
            // If the setting is missing, restScreenOn is skipped and mScreenOffTimeout keeps its
            // previous value.
            mScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isOrientationAllowed(boolean landscape) {
        boolean isScreenPortrait = isScreenPortrait();
        // Maps the request to a mode flag: landscape while portrait is 2, landscape while
        // landscape is 8, portrait while portrait is 1, portrait while landscape is 4.
        int req = landscape ? isScreenPortrait ? 2 : 8 : isScreenPortrait ? 1 : 4;
        return CartoonHelper.hasFlag(mReadModeFlags, req);
    }

    /**
     * @param event 1: 跳转到指定章节页，2: 按偏移量刷新当前位置，3: 仅刷新数据
     */
    private void jumpToPage(int event, int chapterIndex, int pageIndex, int step) {
        switch (event) {
            case 1:
                CartoonPageAdapter adapter = getCurrentAdapter();
                int position = adapter.findPositionOfChapter(chapterIndex, pageIndex);
                if (CartoonHelper.isPagerMode(mCachedScreenType, mReadModeFlags, isScreenPortrait())) {
                    // When the target is already the current item, the pager is first re-set to
                    // the reader's recorded key position after a refresh, and only then moved to
                    // the target.
                    if (position == mViewPager.getCurrentPosition()) {
                        String dstKey = mCartoonReader.getChapterKey();
                        int dstPos = adapter.findPositionOfChapter(mCartoonReader.getChapterIndexOfKey(dstKey), mCartoonReader.getPageIndexOfKey(dstKey));
                        mPagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentPosition(dstPos, false);
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentPosition(position, false);
                    // Selection is delivered directly, and only when the position indexes into the
                    // adapter data.
                    if (mPagerAdapter.getData() != null && position < mPagerAdapter.getData().size() && position >= 0) {
                        mPagerAdapter.onPageSelected((CartoonPaintHead.Page) mPagerAdapter.getData().get(position), mPagerAdapter.getPrimaryView());
                    }
                } else {
                    mListAdapter.notifyDataSetChanged();
                    mListView.setSelection(position);
                    // The exposure window is reset after 700 ms so it counts the children laid out
                    // for the new selection.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mExposureTracker.setStartIndex(0);
                            mExposureTracker.setVisibleCount(mListView.getChildCount());
                        }
                    }, 700);
                }
                // The reader position is stored after the view has moved, then progress is updated
                // from the page at that position.
                mCartoonReader.setReadPosition(chapterIndex, pageIndex);
                updateReadProgress(adapter.get(position));
                break;
            case 2:
                if (CartoonHelper.isPagerMode(mCachedScreenType, mReadModeFlags, isScreenPortrait())) {
                    int curPos = mViewPager.getCurrentPosition();
                    // Position 0 is treated as unknown and replaced by the reader's 1-based page
                    // index minus 1; page index 5 with step 1 gives target 5.
                    if (curPos == 0) {
                        curPos = mCartoonReader.getPageIndex() - 1;
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    int target = curPos + step;
                    mViewPager.setCurrentPosition(target, false);
                    if (mPagerAdapter.getData() != null && target < mPagerAdapter.getData().size() && target >= 0) {
                        mPagerAdapter.onPageSelected((CartoonPaintHead.Page) mPagerAdapter.getData().get(target), mPagerAdapter.getPrimaryView());
                    }
                } else {
                    int first = mListView.getFirstVisiblePosition();
                    if (first == 0) {
                        // Same fallback as pager mode: a first visible position of 0 is replaced
                        // by the reader's page index minus 1 before adding step.
                        first = mCartoonReader.getPageIndex() - 1;
                    }
                    mListAdapter.notifyDataSetChanged();
                    mListView.setSelection(first + step);
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mExposureTracker.setStartIndex(0);
                            mExposureTracker.setVisibleCount(mListView.getChildCount());
                        }
                    }, 700);
                }
                break;
            case 3:
                if (CartoonHelper.isPagerMode(mCachedScreenType, mReadModeFlags, isScreenPortrait())) {
                    mPagerAdapter.notifyDataSetChanged();
                } else {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 请求触发阅读任务
     */
    private void requestReadTaskTrigger(int eventType) {
        // Only event type 0 with a valid read task manager can trigger tracking.
        if (eventType == 0 && mReadTaskProxy.isReadTaskManagerValid()) {
            // At most two chapter ids are ever tracked while this list lives; later triggers
            // return early.
            if (mRemindChapterIds.size() >= 2) {
                return;
            }
            String content = mReadTaskProxy.getReadTaskContentEvent();
            if (mRemindChapterIds.contains(content)) {
                return;
            }
            Triple<String, String, String> taskInfo = getReadTaskInfo();
            // Entries are deduplicated on the first element of the task info, and the event is
            // tracked only once per id.
            if (!mRemindChapterIds.contains(taskInfo.getFirst())) {
                mRemindChapterIds.add(taskInfo.getFirst());
                SensorsDataHelper.trackReadTask(taskInfo.getFirst(), taskInfo.getSecond(), taskInfo.getThird());
            }
        }
    }

    private boolean canAddBookmark() {
        // Bookmarks are allowed only when the book and chapter are ready, nothing is loading or
        // auto-scrolling, and mAddShelfDown is false.
        return !mAddShelfDown && CartoonHelper.isBookOpened() && CartoonHelper.isChapterReady() && !mChapterLoading && !CartoonHelper.isAutoScrolling();
    }

    private void loadChapter(int chapterIndex, int eventType) {
        String paintPath = PATH.getPaintPath(mCartoonReader.getBookId(), String.valueOf(chapterIndex));
        // Order state is prepared before the chapter download is requested.
        AutoOrderManager.getInstance().prepareOrder();
        mCartoonReader.downloadChapter(paintPath, chapterIndex, 1, eventType);
    }

    private void onPageShown(CartoonPaintHead.Page page) {
        if (mGoldTask != null) {
            // The gold task counts the page before the generic page change handling runs.
            mGoldTask.onPageRead();
        }
        onPageChanged(page);
    }

    private void initTopMenu() {
        mTopMenuView = new TopMenuView(this);
        // Alpha 0xE5 is 229 of 255, about 90% opaque.
        mTopMenuView.setColors(0xE5FFFFFF, 0xE5FFFFFF, 0x33333333, 0x33333333);
        mTopMenuView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    // Repeated quick taps are ignored but still reported as clicks.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Tracking failures are swallowed so the read menu still opens.
                try{
                    JSONObject json = new JSONObject();
                    json.put("position","阅读器顶部菜单入口");
                    json.put("content","阅读器顶部菜单入口");
                    json.put("button","阅读器顶部菜单入口");
                    if (mCartoonReader != null) {
                        json.put("item_id", mCartoonReader.getBookId());
                        json.put("chapters_id", mCartoonReader.getChapterIndex());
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
        // The feature task is recorded whether or not the bookmark is added.
        TaskMgr.getInstance().addFeatureTask(7);
        CartoonPaintHead paintHead = mPaintHeads.get(mCartoonReader.getChapterIndex());
        // A missing paint head gives an empty chapter name for the bookmark.
        String sb = paintHead == null ? "" : paintHead.mChapName;
        if (mCartoonReader.isBookmarkExist()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else {
            if (!mCartoonReader.addBookmark(sb)) {
                APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
            }
        }
    }
}
