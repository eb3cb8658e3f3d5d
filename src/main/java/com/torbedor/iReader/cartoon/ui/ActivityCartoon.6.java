package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import org.json.JSONObject;

public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener,
        IAccountChangeCallback {
    CartoonBookSession cartoonReader;
    private static boolean sCartoonFlag = true;

    private CartoonViewPager viewPager;
    private CartoonPagerAdaper pagerAdapter;
    private CartoonListView listView;
    private CartoonInfoView infoView;
    private CartoonPageView pageView, currentPageView;

    ChapterInfo cartoonInfo;
    private int pageCount;
    private int lastPageIndex;
    private int cachedScreenType = -1;

    private boolean isLoading;
    private boolean firstChapterShown;

    private SparseArray<CartoonPaintHead> paintHeads;
    private NightShadowFrameLayout nightShadowLayout;

    private DanmuController2 danmuController;

    private int drmStatusCode = -1;
    private SystemBarTintManager systemBarManager;

    private WindowCartoonRead readWindow;

    private String openReadFrom;

    private String openReadBillboard;

    /**
     * Runs only on notched screens. APP.isScreenPortrait must already be updated by the caller,
     * because it picks the branch.
     */
    private void adjustInfoViewPadding() {
        if (DiffShapeScreenUtil.mIsDiffScreen) {
            if (infoView != null) {
                if (APP.isScreenPortrait) {
                    infoView.setPadding(0, 0, 0, 0);
                    // Only vivo phones re-check the padding. The check is posted so that it runs
                    // after layout, when phoneHasNav() reflects the current window.
                    if (!Util.isVivoPhone()) {
                        return;
                    }
                    infoView.post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                            if (!phoneHasNav()) {
                                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                            } else {
                                infoView.setPadding(0, 0, 0, 0);
                            }
                            // Setting the same layout params again requests a fresh layout, so the
                            // new padding takes effect.
                            infoView.setLayoutParams(lp);
                        }
                    });
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                    infoView.setLayoutParams(lp);
                    infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                }
            }

            // The rotation is read only while the code is -1: ROTATION_90 gives 1 and ROTATION_270
            // gives 2. Once set, it is not read again here. Any other rotation leaves it at -1,
            // and neither case below runs.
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

    private void showCloudProgressDialog(final CloudBookBean book) {
        // Posted to the handler so the view-tree checks run on the UI thread after pending layout.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                View view = (View) nightShadowLayout.getParent();
                View decorView = getWindow().getDecorView();
                int displayChildCount = 0;

                if (decorView != null && (decorView instanceof ViewGroup)) {
                    displayChildCount = ((ViewGroup) decorView).getChildCount() ;
                }

                // A null or non-ViewGroup parent counts as a single child. The dialog appears only
                // when nothing else sits beside the reader layout and no window is showing.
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
                    // pageInfo[0] is a 1-based chapter number and pageInfo[1] a page number. Both
                    // are later passed to openBook2 unchanged.
                    final int[] pageInfo = CartoonBookUtils.parsePageSize(book.readPosition);

                    // Positions the session does not know as a bookmark produce no dialog.
                    if (!cartoonReader.hasBookmark(book.readPosition)) {
                        return;
                    }
                    String cartoonReadBookmarkPage = String.format(getString(R.string.cartoon_read_bookmark_page),
                            pageInfo[1]);

                    // Converts to a 0-based chapter index clamped at 0. For example, chapter 3
                    // gives index 2, and 0 gives 0.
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
                            // Any button restarts the 5000 ms danmu hide timer. Button 1 cancels,
                            // 11 jumps to the synced position, and any other index does nothing.
                            danmuController.resetHideTimer(5000L);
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

    /**
     * The toast always shows. The sentinel preparation and the one-item step back run only once
     * per activity, guarded by firstChapterShown.
     */
    private void openPreviousChapter() {
        APP.showToast(R.string.tip_already_first_chapter);
        if(firstChapterShown) {
            return;
        }

        CartoonPageAdapter adapter = getCurrentAdapter();
        if(null != adapter) {
            adapter.prepareSentinels();

            boolean doublePage = CartoonHelper.isDoublePageMode(cachedScreenType, pageCount, isScreenPortrait());
            if(doublePage) {
                // Steps back one item but never below 0, in both pager and list mode.
                int currentIndex = viewPager.getCurrentItem() - 1;
                int itemPosition = (currentIndex >= 0) ? currentIndex : 0;
                // The pager is notified before moving, so the new sentinel items exist when the
                // item index is set.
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
        Bundle bundle = new Bundle();
        bundle.putString("bookId", cartoonReader.getBookId());
        bundle.putString("bookName", cartoonReader.getBook().mName);
        bundle.putBoolean("bookFinished", cartoonReader.isBookFinished());
        DynamicPluginLauncher.launchPlugin(true, ActivityCartoon.this, "plugin://pluginwebdiff_djbookstore/CartoonReadEndFragment", bundle, -1, true);
    }

    private void showReadTipDialog() {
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
                // The checkbox's selected state is toggled by hand. The saved flag is its inverse:
                // "remind" is true when the box is unselected.
                v.setSelected(!v.isSelected());
                CartoonHelper.saveNetAlertRemind(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int btnIndex, Object object) {
                danmuController.resetHideTimer(5000L);
                // Button 1 turns the tip off and reports set=2. Button 11 turns it on and reports
                // set=1. Any other index turns it off and also reports set=2.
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
        // A null view is ignored. cartoonInfo must be non-null past this point.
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
        // These values are the platform orientation constants: 1 is portrait, 0 is fixed
        // landscape, and 6 is sensor landscape. Sensor landscape is used only when CartoonHelper
        // allows the sensor.
        int requestedOrientation = 1;
        if (portrait) {
            CartoonHelper.setCartoonOrientation(pageCount, true);
        } else {
            requestedOrientation = CartoonHelper.isSensorEnable() ? 6 : 0;
            CartoonHelper.setCartoonOrientation(pageCount, false);
        }
        try {
            // The flag is set before adjustInfoViewPadding, which reads it to choose the padding.
            APP.isScreenPortrait = portrait;
            adjustInfoViewPadding();
            // Any exception from the orientation request is discarded, so callers continue with
            // the flag already updated.
            super.setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
        }
    }

    private void trackStartRead() {
        try {
            JSONObject data = new JSONObject();
            data.put("item_type", "book");
            // Book, chapter and progress fields are sent only when a session exists. The remaining
            // fields are always sent.
            if (cartoonReader != null) {
                data.put("item_id", cartoonReader.getBookId());
                data.put("chapters_id", cartoonReader.getChapterId());
                data.put("read_progress", cartoonReader.getCurrentPage());
            }
            data.put("read_source", openReadFrom);
            data.put("forward_billboard", openReadBillboard);
            // Reported as true when a bookmark can no longer be added.
            data.put("added_to_bookstore", !canAddBookmark());
            // Tracking failures are swallowed and never interrupt opening the book.
            SensorsDataHelper.trackEvent2("start_read_novel", data);
        } catch (Exception ignore) {

        }

    }

    private void restoreOrientation() {
        // Acts only in landscape, and only when the requested orientation differs, so an identical
        // request is never re-issued.
        if (!isScreenPortrait()) {
            int orientation = CartoonHelper.isSensorEnable() ? 6 : 0;
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
                APP.isScreenPortrait = false;
            }
        }
    }

    private void restorePageTag() {
        if(null == cartoonReader || null == paintHeads) {
            return;
        }
        CartoonPaintHead paintHead = paintHeads.get(cartoonReader.getChapterId());
        if(null == paintHead) {
            return;
        }
        // The session's current page is 1-based, and getPage takes a 0-based index.
        CartoonPaintHead.Page page = paintHead.getPage(cartoonReader.getCurrentPage() - 1);
        if(null == page) {
            return;
        }
        // The page is re-attached to the own page view before retrying, so the retry draws that
        // page.
        pageView.setTag(R.id.tag_key, page);
        pageView.performRetry();
    }

    private void refreshSystemBar() {
        // Acts only while a window is shown over the reader.
        if (mControl != null && mControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            mControl.resetByMultiWindow(isEnableImmersive());
            // When system bars are hidden in settings, a reader window exists and the app is not
            // in the bottom multi-window half, HarmonyOS disables the bar tint and other systems
            // enable it.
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
        if (cartoonReader == null) {
            return;
        }
        // The empty-string prefix converts the book id to text.
        CollectionEventReporter.reportClickEvent("cartoon_pay", "漫画付费页", "" + cartoonReader.getBookId(), name, id);
    }

    /**
     * 刷新当前页的销售视图
     */
    private void refreshCurrentPage(boolean fromList) {
        ViewGroup container = getCurrentPageContainer();
        if (null != container) {
            // From the list, the pager's primary view or the list's child is used. A null list
            // child falls back to the own page view.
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
                // Every child is cast to CartoonPageView, so the container must hold only page
                // views.
                int childCount = container.getChildCount();
                if (childCount > 0) {
                    // The last child is checked first. The first child in that order whose page
                    // index is invalid and whose chapter matches cartoonInfo gets the sale view,
                    // and the loop stops. If none matches, no sale view is shown.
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

}
