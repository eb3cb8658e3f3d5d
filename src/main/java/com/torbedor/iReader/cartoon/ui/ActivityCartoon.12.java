package com.torbedor.iReader.cartoon.ui;
import android.content.Intent;
import android.view.OrientationEventListener;
import android.widget.AdapterView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadStatistics;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback,
        CartoonSaleView.SaleListener, IAccountChangeCallback {

    private CartoonPageView pageView;
    private CartoonListAdapter listAdapter;
    private CartoonPagerAdaper pagerAdapter;
    private CartoonListView listView;

    CartoonBookSession cartoonReader;
    private CartoonPaintHead.Page currentChapter;
    private WindowBase currentWindow;
    private DanmuController danmuController;
    private ZyEditorView editorView;
    private GoldTask goldTask;
    private ReadStatistics readStatistics;
    private OrientationEventListener orientationListener;
    private ReadTaskProgressProxy readTaskProxy;

    private CartoonObservable chapterObservable = new CartoonObservable();

    private int lastPageIndex;
    private int scrollState;
    private boolean brightnessChanged = false;

    private boolean drmHandled = false;
    private boolean drmDialogShowing = false;
    private boolean awaitingFeeResult = false;
    private String cartoonToken;
    private boolean firstLoad = true;
    boolean chapterLoading;
    private int pageCount;
    private boolean drmChecked;
    private boolean resetPending;
    private boolean pendingRefresh;
    private boolean orientationChanged;
    private boolean viewsInited;

    /**
     * Static, holding the activity weakly, so pending page callbacks do not keep a finished
     * activity alive.
     */
    private static class PageEventHandler implements CartoonPageView.PageViewListener {

        private WeakReference<ActivityCartoon> activity;

        public PageEventHandler(ActivityCartoon activity) {
            this.activity = new WeakReference<ActivityCartoon>(activity);
        }

        @Override
        public void onPageRequested(CartoonPaintHead.Page page) {
            // Only warns when there is no network. The load is still attempted.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }

            ActivityCartoon activity = this.activity.get();
            // The activity has been collected, so there is nothing to load into.
            if (activity == null) {
                return;
            }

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

    private class PageScrollHandler implements CartoonViewPager.PageChangeListener {

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // Observers get true for states 0 and 1 and false for state 2. The list handler below
            // maps its states the same way.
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
            // A missing page is ignored. A page without an owner skips the position update but can
            // still trigger chapter loading.
            if (page == null) return;
            if (page.owner != null) {
                cartoonReader.setCurrentPosition(page.owner.mChapID, page.index);
                updatePosition(page);
                syncPageState();
            }
            // Boundary pages trigger loading the previous or next chapter
            if (page.index == Integer.MIN_VALUE) {
                loadChapter(pagerAdapter.getHeadChapterId() - 1, 11);
            } else if (page.index == Integer.MAX_VALUE) {
                loadChapter(pagerAdapter.getTailChapterId() + 1, 11);
            }
        }

        @Override
        public void onPageScrolled(int pageIndex, float percent, int offset) {
        }
    }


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
                    // While a fee result is awaited, an idle stop does nothing, not even notify
                    // observers. onResume clears this flag.
                    if (awaitingFeeResult) return;
                    chapterObservable.notifyObservers(true);
                    int firstVisibleItem = listView.getFirstVisiblePosition();
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = listAdapter.getCount();
                    int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                    int chapterId = cartoonReader.getPaintId();
                    syncPageState();
                    // Last visible index is first + count - 1. For example, first 3 and count 4
                    // give 6, which must be below the adapter count or the stop is ignored.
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
                    // Counts the next item as the current page once the first child's bottom edge
                    // is above the middle of the list. For example, with a list 1000 px high, a
                    // first child ending at 400 px gives firstVisibleItem + 1, and one ending at
                    // 600 px keeps firstVisibleItem.
                    int trueFirstVisibleItem = firstView != null && firstView.getBottom() < view.getHeight() / 2 ? (firstVisibleItem + 1) : firstVisibleItem;
                    CartoonPaintHead.Page true2FirstVisiblePage =
                            (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem);
                    if (true2FirstVisiblePage != null && true2FirstVisiblePage.owner != null) {
                        updatePosition(true2FirstVisiblePage);
                        cartoonReader.setCurrentPosition(true2FirstVisiblePage.owner.mChapID, true2FirstVisiblePage.index);
                    }
                    // first stays true only when the first visible page has no owner or its index
                    // equals its owner's page size. Edge-chapter loading below only happens in
                    // that case.
                    boolean first = true;
                    if ((null != firstVisiblePage
                            && null != firstVisiblePage.owner)
                            && (firstVisiblePage.owner.getPageSize() != firstVisiblePage.index)) {
                        first = false;
                    }
                    if (firstVisiblePage.index == Integer.MIN_VALUE && first) {
                        loadChapter(chapterId - 1, 11);
                    } else if (lastVisiblePage.index == Integer.MAX_VALUE && first) {
                        // Loads the next chapter only if the last child's top is above the list's
                        // bottom edge, so the boundary page is really on screen. With no children
                        // it loads without this check.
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
            // Uses the same half-height rule as the idle handler, so scrolling and stopping agree
            // on which page is current.
            int trueFirstVisibleItem = firstView != null && firstView.getBottom() < view.getHeight() / 2 ? (firstVisibleItem + 1) : firstVisibleItem;
            CartoonPaintHead.Page page = (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem);
            // Release pages that have scrolled two positions out of view
            if (firstVisibleItem - 2 >= 0 && null != listAdapter.getItem(firstVisibleItem - 2)
                    && null != (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem - 2)) {
                CartoonPaintHead.Page tempPage = (CartoonPaintHead.Page) listAdapter.getItem(trueFirstVisibleItem - 2);
                tempPage.releaseManager();
            }

            // Only writes the position when the chapter or page actually changed, since this runs
            // on every scroll callback.
            if (null != page
                    && null != page.owner
                    && (cartoonReader.chapterId != page.owner.mChapID
                    || cartoonReader.pageIndex != page.index)) {
                cartoonReader.setCurrentPosition(page.owner.mChapID, page.index);
                updatePosition(page);
            }
            // Any scroll callback moves the danmu controller from state 0 to -1.
            // onScrollStateChanged sets the real state again.
            if (danmuController.getScrollState() == 0) {
                danmuController.setScrollState(-1);
            }
        }
    }

    // 通知

    public class CartoonObservable extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    private boolean drmDialogPending = false;

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", true);
        // Cleared first so idle-scroll handling works again after returning from a fee screen.
        awaitingFeeResult = false;
        checkPagePrivilege(currentChapter);
        refreshOnResume();
        chapterObservable.notifyObservers(true);

        super.onResume();

        // drmChecked is reset further down, so the DRM check runs once per time the flag is set.
        if (drmChecked) {
            checkDrmStatus();
        }
        if (drmDialogPending) {
            Util.forceChangeProtectEyesMIUILocal();
            if(null != currentWindow && currentWindow instanceof WindowCartoonReadMore){
                ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
            }
            drmDialogPending = false;
        }

        // Protect-eyes mode is switched off when overlay permission is missing, and the open
        // read-more window is refreshed to match.
        if (null != currentWindow && currentWindow instanceof WindowCartoonReadMore && (ConfigMgr.getInstance().getReadConfig().mProtectEyes
                && Util.hasOverlayPermission() == false)) {
            ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
            ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
        }

        drmChecked = false;
        cartoonToken = CartoonBookUtils.getNetTypeName();
        syncPageState();
        registerTimeReceiver();
        scheduleRestReminder();
        applySystemBarMode();
        hideNavigationBarIfIdle();
        if (AutoOrderManager.getInstance().isDirty()) {
            chapterLoading = true;
            if (cartoonReader != null && cartoonReader.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(cartoonReader.getBookItem().mBookID, cartoonReader.getBookItem().mFile);
            }
        }

        refreshTaskState();
        if (cartoonReader != null) {
            ExperienceOpenBookManager.getInstance().openBook(cartoonReader.getBookItem());
        }
        updateReadingInfo();
        setBrightnessToConfig();

        // A head result saved while away is applied once, then cleared so the next resume does not
        // repeat it.
        CartoonHeadResult res = CartoonHelper.getHeadResult();
        if (res != null) {
            onHeadResult(res);
            CartoonHelper.setHeadResult(null);
        }

        // At most one download result is applied: the first one matching the current paint and
        // page. The whole list is cleared whether or not one matched.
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

        // Clears both DRM flags before resetting the position, then drops the request so it runs
        // only once.
        if (resetPending) {
            drmHandled = false;
            drmDialogShowing = false;
            resetReadingPosition();
            resetPending = false;
        }
        readStatistics.setReadType("read").setBookId(cartoonReader.getBookId()).setSrc(cartoonReader.getSourceType()).setBookType("epub");
        readStatistics.start();
        goldTask.resume();
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.startReadTask();
        }
        editorView.onResume();
        cartoonReader.onReadStart();

        danmuController.setActive(true);

        // The orientation listener is enabled only on diff-shape screens while in landscape.
        if (orientationListener != null && DiffShapeScreenUtil.mIsDiffScreen && !isScreenPortrait()) {
            orientationListener.enable();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes the statistics session started in onResume, reporting false.
        readStatistics.onResult(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeTimers();
        }
        // Only loss of focus is passed to the session. Regaining focus resumes timers instead.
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

    /**
     * Always -1. No saved index is kept here.
     */
    public int getSavedPageIndex() {
        return -1;
    }

    /**
     * Does not store the index. It only requests a read-task trigger for it.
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
}
