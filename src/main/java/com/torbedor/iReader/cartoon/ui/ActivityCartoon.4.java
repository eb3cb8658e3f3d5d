package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.dj.cihuai.events.DialogVisibilityHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonOpenType;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.OpenModeManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher;
import com.torbedor.iReader.read.ui.Fetcher.ReadFeeFetcher;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.manager.BookAssetCache;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.BookPushClaimer;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.GoldPushTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import java.util.List;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {
    boolean hasLocalAsset = false;
    CartoonBookSession cartoonReader;
    private CartoonListView listView;
    private CartoonViewPager viewPager;
    private CartoonPageView pageView;
    private IAdView adView;
    private CartoonListAdapter listAdapter;
    private CartoonPagerAdaper pagerAdapter;
    private WindowCartoonRead readWindow;
    private WindowBase currentWindow;
    private SparseArray<CartoonPaintHead> paintHeads;
    ChapterInfo cartoonInfo;
    private boolean isLoading;
    private CartoonPaintHead.Page currentChapter;
    private boolean firstChapterShown;
    private int cachedScreenType = -1;
    private int lastPageIndex;
    private int pageCount;
    private ReadDuration readStatistics;
    private BookAssetCache cartoonBookState;
    private DanmuController2 danmuController;
    private long startTime;
    private boolean drmErrorShown;
    private boolean isTaskRegistered = false;
    private int elapsedBase;
    private NightShadowFrameLayout nightShadowLayout;

    private void openMoreSettings() {
        // Runs 200 ms later on the activity handler, so cartoonReader is checked at that moment,
        // not at the time of the call.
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
     * Results for a different cartoon are ignored. A matching result updates the page view, the
     * reading record and the duration statistics.
     */
    private void onDownloadResult2(CartoonDownloadResult result) {
        boolean isCartoonPage = result.mCartoonId.equals(cartoonReader.getCartoonId());
        if (isCartoonPage && result != null) {
            setPageBitmap(result.mBitmap, result.mPaintId, result.mPageId);
            CartoonPaintHead head = paintHeads.get(result.mPaintId);
            cartoonReader.recordPaint(head, result.mCartoonId, result.mPaintId, result.mPageId);
            readStatistics.addChapterId(String.valueOf(result.mPaintId));

            final Bitmap bitmap = result.mBitmap;
            // Danmu is attached only when the page received a usable bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                danmuController.attach(this, nightShadowLayout, 2);
            }
        }
    }

    /**
     * Folds the time read so far into the base and restarts the timer from zero.
     */
    private void resetReadTimer() {
        elapsedBase = getReadDuration();
        startTime = 0;
    }


    /**
     * 更多窗口正在显示时，刷新其内容
     */
    private void refreshReadMore(boolean isNeed) {
        // Refreshes only when the current window is a visible "more" window.
        if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore && currentWindow.isShown()) {
            ((WindowCartoonReadMore) currentWindow).setNeedRefresh(isNeed);
            ((WindowCartoonReadMore) currentWindow).refreshLayout();
        }
    }

    /**
     * 点击赠送
     */
    private void openSendGift() {
        // Repeated taps within 1500 ms are ignored.
        if (Util.inQuickClick(1500)) {
            return;
        }


        Bundle bundle = new Bundle();
        // Without a book item the bundle stays empty, but the gift page is still launched.
        if (cartoonReader != null && cartoonReader.getBookItem() != null) {
            bundle.putString("id", String.valueOf(cartoonReader.getBookItem().mBookID));
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            bundle.putString("name", cartoonReader.getBookItem().mName);
            DialogVisibilityHelper.recordEvent(String.valueOf(cartoonReader.getBookItem().mBookID), cartoonReader.getBookItem().mName);
        }

        DynamicPluginLauncher.launch(true, this, DynamicPluginLauncher.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 0x2109, true);
    }

    /**
     * A missing reader or book item counts as finished.
     */
    private boolean isBookOver() {
        return cartoonReader == null || cartoonReader.getBookItem() == null || cartoonReader.getBookItem().mBookOverStatus == 1;
    }

    /**
     * The locally cached asset flag applies until the server answers. A failed request leaves the
     * local value in place.
     */
    private void fetchBookStatus(final String cartoonId) {
        hasLocalAsset = cartoonBookState.hasBookAsset(cartoonId);
        LOG.I("漫画横屏", "本地资产:" + hasLocalAsset);

        new ReadFeeFetcher().fetchReadFee(cartoonId, "", new ReadFeeFetcher.ReadFeeListener() {
            @Override
            public void onFeeInfo(FeeInfo feeInfo) {
                hasLocalAsset = feeInfo.isAsset;
                LOG.I("漫画横屏", "服务端返回:" + hasLocalAsset);
                // Only a positive answer is saved, so a false reply from the server never clears
                // an earlier local record.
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
        new ChapterFetcher().fetch(ChapterFetcher.buildParams(cartoonId, cartoonReader.getCartoonId(), chapterId, 0, cartoonInfo.feeUnit), new RewardLoadCallback(this, chapterId));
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

    private void onPageChangedAd(boolean isVertical, int chapterIndex,
                                 int pageIndex, int chapterOffset, int type, CartoonPaintHead.Page chapter) {

        AdUtil.noticeAdPageChanged(adView, isVertical, chapterIndex, pageIndex, chapterOffset, type);

        if (AdUtil.isLoadReadPageAd(adView, buildAdBundle(chapter))) {
            AdUtil.loadReadPageAd(adView);
        }

        // The full-video duration is updated only for the chapter currently being read.
        if (isPageCurrent(chapter)) {
            updateFullVideoDuration();
        }
    }

    /**
     * While the DRM error is shown for the current chapter, the view is left where it is. Once the
     * chapter changes, the flag is cleared and scrolling resumes.
     */
    private void scrollToCurrentPage() {
        if (drmErrorShown) {
            if (isPageCurrent(currentChapter)) {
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
                // Scrolls by half the list height over 200 ms.
                listView.smoothScrollToOffset(listView.getHeight() / 2, 200);
            }
        }

    }

    /**
     * Scans the visible page views from last to first and gives the bitmap to the first view whose
     * tagged page matches both chapter id and page index. If no view matches, the bitmap is not
     * shown.
     */
    private void setPageBitmap(Bitmap bitmap, int chapId, int pageIndex) {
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

    /**
     * Handles a chapter head from the loader. Only the first head placed in an empty adapter
     * decides orientation and page mode; later heads only extend the run of chapters.
     */
    private void onHeadResult(CartoonHeadResult result) {
        CartoonPaintHead head = result.mHead;

        // A chapter already in paintHeads only refreshes the current adapter, so the same
        // chapter's pages are never inserted twice.
        if (head != null && paintHeads.indexOfKey(head.mChapID) >= 0) {
            //特判：duplicate cartoon head
            if (CartoonHelper.shouldUsePager(cachedScreenType, pageCount, isScreenPortrait())) {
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

            if (adapter == null || adapter.getSize() == 0) {
                lastPageIndex = head.mOpenType;
                pageCount = head.isCartoonLine() ? 0 : head.mReadType;
                boolean isPortrait = CartoonHelper.isVerticalType(pageCount);
                // isTaskRegistered limits this correction to the first head. Without an active VIP
                // and without a local asset, a landscape type is forced to portrait.
                if (!isTaskRegistered && !isPortrait && !PrivilegeManager.getInstance().isVipActive(false) && !hasLocalAsset) {
                    LOG.D("lyy_vip_expired", "fix cartoon Orientation");
                    LOG.I("漫画横屏", "修正为竖屏");
                    isPortrait = true;
                }
                isTaskRegistered = true;
                setScreenOrientation(isPortrait);
                CartoonOpenType type = OpenModeManager.getInstance().queryOpenType(head.mBookId, isPortrait);

                // When a saved open type exists for this book and orientation, its open, screen
                // and read types replace the head's values.
                if (type != null) {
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

                int pageMode = CartoonHelper.calcPageMode(pageCount, cachedScreenType, isScreenPortrait());
                applyPageMode(pageMode);

                // -1 is the initial "unset" value. The fallback is applied after calcPageMode, so
                // the page mode may be computed while it is still -1.
                if (cachedScreenType == -1) {
                    cachedScreenType = lastPageIndex;
                }

                // Resetting page state can change which adapter is current, so it is fetched
                // again.
                resetPageState();
                adapter = getCurrentAdapter();
            }

            if (result.mHead.isCartoonLine()) {
                listView.setSelection(0);
            }

            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            List<CartoonPaintHead.Page> newPages = head.mPages;
            // Recorded before insertion so the duplicate check above catches any repeat of this
            // chapter.
            paintHeads.put(head.mChapID, head);

            // With no adapter, only the loading state is shown, and the pages are kept in
            // paintHeads.
            if (adapter == null) {
                if (result != null && result.mHeader != null) {
                    updatePageLoading(result.mHeader.loadingState);
                }
            } else {
                int toChapId;
                int offset;

                if (adapter.getSize() != 0) {
                    // The adapter holds a contiguous run of chapters. With chapters 5..7 loaded,
                    // head 4 is prepended, head 8 is appended, and head 10 is not inserted and
                    // jumps with all zeros.
                    if (adapter.getHeadChapterId() == head.mChapID + 1) {
                        adapter.prependData(newPages);

                        // Unless a load is in progress for a special fee page type, the reader
                        // keeps its saved chapter and page, shifted by the new page count.
                        // Otherwise it jumps to the new chapter.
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
                    // The offset takes newMode before it is reset to 2. It is 0 for chapter 1 and
                    // 1 for any other chapter, matching the number of head sentinels left. For
                    // example, chapter 3 gives offset 1.
                    offset = newMode;
                    newMode = 2;
                }

                jumpToPage(newMode, toChapId, toPageIndex, offset);
            }
        } else if (result != null && result.mHeader != null) {
            updatePageLoading(result.mHeader.loadingState);
        }

        updateReadState();
    }

}
