package com.torbedor.iReader.cartoon.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.dj.cihuai.R;
import com.dj.cihuai.danmu.DanmuController2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import java.util.ArrayList;
import java.util.List;

/**
 * Cartoon reader screen. Its handler turns reader, DRM, download and danmu messages into UI
 * actions. On exit it may ask whether to add the book to the shelf.
 */
public class ActivityCartoon extends CartoonBaseActivity implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {
    /**
     * Static, so the value carries across instances of this activity.
     */
    private static boolean adEnabled = true;
    CartoonBookSession cartoonReader;
    private boolean nightThemeOn;
    private boolean addedToShelf;
    boolean bookDetailRefreshed = false;
    private boolean bookLoaded;
    com.torbedor.iReader.cartoon.ChapterInfo cartoonInfo;
    private CartoonPaintHead.Page currentChapter;
    private CartoonPageView currentPageView;
    private DanmuController2 danmuController;
    private NightShadowFrameLayout danmuContainer;
    private boolean drmDialogShowing = false;
    private boolean drmErrorShown;
    private boolean drmHandled = false;
    private ZyEditorView editorView;
    private FrameLayout mBottomContainer;
    private ReadTaskProgressProxy readTaskProxy;
    private CartoonListView listView;
    private CartoonPageView pageView;
    private WindowCartoonRead readWindow;
    private WindowBase currentWindow;
    private boolean loginPending = false;
    private boolean firstLoad = true;
    private boolean showPageLoadError = true;
    private boolean isLoading;

    @Override
    public void finish() {
        if (canAddBookmark()) {
            // loginPending here only records that the exit dialog was already shown. The first
            // finish() shows it. A later finish() with a live session releases it and exits
            // without asking. A null session always gets the dialog.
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
                        // Every return path calls trackViewOnClick, so a repeated tap is still
                        // recorded even though it does nothing else.
                        if (Util.inQuickClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        AlertDialog alertDialog = alertDialogCreate;
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // The left button exits without adding to the shelf. It releases the
                        // session first.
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
                        // The right button keeps the book. addedToShelf is set before exitReader
                        // so a later finish() does not record the shelf join again.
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
                // All three buttons and an outside touch end in dismiss, so this listener always
                // clears the global dialog flag set after show().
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
                // Gravity 80 is Gravity.BOTTOM, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, which
                // makes the dialog a full-width sheet at the bottom.
                WindowManager.LayoutParams attributes = window.getAttributes();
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
        // No dialog is needed here. The shelf join is tracked as not confirmed unless the dialog's
        // right button already added the book.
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
        WindowBase windowBase2 = this.currentWindow;
        if (windowBase2 != null && windowBase2.getBottomView() != null) {
            arrayList.add(this.currentWindow.getBottomView());
        }
        FrameLayout frameLayout = this.mBottomContainer;
        if (frameLayout != null) {
            arrayList.add(frameLayout);
        }
        // Returns null, not an empty list, when no bottom view exists.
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
            case 451: {
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                long j = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (j > 0) {
                    // The reminder re-arms itself. removeMessages above drops any copy already
                    // queued. mRestMindTime is in minutes and j is long, so 60000 * j cannot
                    // overflow int: 30 gives 1,800,000 ms. A value of 0 or less stops the cycle.
                    getHandler().sendEmptyMessageDelayed(451, 60000 * j);
                }
                break;
            }
            case 600:
                // Once a DRM result is being handled, a load is running, or the first load is
                // over, this code opens the fee page with request 4096, which onActivityResult
                // handles. Only the very first load takes the else branch and loads the chapter
                // directly.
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
            case 90061:
                APP.showToast(R.string.book_parse_error);
                hideProgressDialog();
                finish();
                break;
            case 200101: {
                // 200104 sets drmErrorShown and this case clears it. It also re-enables the touch
                // that 200102 disabled, then refreshes the list.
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
            case 910008:
            case 910011:
                if (this.cartoonReader != null) {
                    checkPagePrivilege(this.currentChapter);
                    isPageReady(this.currentChapter);
                    // Both codes re-check the current page, but only 910008 loads cloud book info,
                    // and only once per activity through bookLoaded.
                    if (910008 == message.what && !this.bookLoaded) {
                        this.bookLoaded = true;
                        loadCloudBookInfo();
                    }
                }
                break;
            case 910009:
                com.torbedor.iReader.ui.view.widget.ToastHelper.showToast(R.string.chapterlist_update_fail);
                break;
            case 910012:
            case 910017:
            case 910018: {
                // Every head result turns ads back on for all instances, since adEnabled is
                // static.
                setAdEnabled(true);
                hideProgressDialog();
                CartoonHeadResult cartoonHeadResult = (CartoonHeadResult) message.obj;
                onHeadResult(cartoonHeadResult);
                com.torbedor.iReader.bookshelf.coldread.ColdReadHelper.onBookOpened(true);
                if (910012 != message.what && this.drmHandled) {
                    this.drmHandled = false;
                    this.drmDialogShowing = false;
                    // Only the DRM-handled pass runs this, and only for the two non-910012 codes.
                    // Both DRM flags are cleared before reloading. The size check keeps the get()
                    // in range: with pageCount 5 the head must list at least 5 pages, and index 4,
                    // the last counted page, is reloaded after any running page load is cancelled.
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
            case 910016:
                // The toast shows at most once per activity and not while a DRM result is handled.
                // The download result is processed either way.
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
                // A null payload maps to action 0.
                handleMenuAction(obj == null ? 0 : ((Integer) obj).intValue());
                break;
            }
            case 910025:
                syncReadProgress();
                break;
            case 910026:
                refreshOnNetChange();
                break;
            case 920008:
                hideNavigationBarIfIdle();
                break;
            case 920014:
                onDanmuPublished();
                // falls through: the danmu is attached again after publishing
            case 920015:
                onPaintHeadReady(this.danmuController.getCurrentPage());
                this.danmuController.attach(this, this.danmuContainer, 1);
                break;
            case 920027: {
                this.danmuController.setVisibility(View.GONE);
                this.danmuController.clearDanmu();
                EventMapData eventMapData = new EventMapData();
                BookItem bookItem = this.cartoonReader.getBookItem();
                // If there is no book item, both tracking fields stay empty strings.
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
                // Danmu is cleared only when no dialog is showing.
                if (!this.isShowDialog()) {
                    this.danmuController.clearDanmu();
                }
                break;
            case 920037:
                // While another activity is on top, this case re-posts itself every 500 ms with
                // the same arg1. removeMessages first keeps at most one copy pending.
                if (!Util.isTopActivity("com.torbedor.iReader.cartoon.ui.ActivityCartoon")) {
                    // retry once this activity is on top again
                    getHandler().removeMessages(920037);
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
        // Only the privilege broadcast registered in getIntentFilter triggers a re-check of the
        // current page's privilege.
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
        int i;
        // With no session or no book item, the task is fetched for book id 0.
        CartoonBookSession cartoonBookSession = this.cartoonReader;
        if (cartoonBookSession != null && cartoonBookSession.getBookItem() != null) {
            i = this.cartoonReader.getBookItem().mBookID;
        } else {
            i = 0;
        }
        if (this.readTaskProxy.isReadTaskManagerValid()) {
            this.readTaskProxy.fetcherTask(i, 1006);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 4096) {
            if (i != 8451) {
                // Request 12296 only refreshes gold status, and only when the read-task manager is
                // valid.
                if (i == 12296) {
                    if (this.readTaskProxy.isReadTaskManagerValid()) {
                        this.readTaskProxy.getGoldStatus();
                        return;
                    }
                    return;
                }
                if (i != 28672) {
                    // Request 36866 reloads the session only on RESULT_OK.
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
            // Requests 8451 and 28672 share this reset. RESULT_OK turns off the static adEnabled
            // for every instance until the next head result sets it back to true. Then the current
            // chapter is retried.
            this.drmHandled = false;
            this.drmDialogShowing = false;
            com.torbedor.iReader.cartoon.download.CartoonHeadManager.getInstance().cancelCurrent();
            if (-1 == i2) {
                adEnabled = false;
                this.pageView.setChapterId(getChapterId2());
                this.pageView.performRetry();
                return;
            }
            return;
        }
        // RESULT_OK from the fee page marks the book detail for refresh and retries the current
        // chapter. This path returns before the DRM flags below are cleared.
        if (-1 == i2) {
            PluginRely.mRefreshBookDetail = true;
            this.bookDetailRefreshed = true;
            CartoonPageView cartoonPageView = this.currentPageView;
            if (cartoonPageView != null) {
                cartoonPageView.setChapterId(getChapterId2());
                this.currentPageView.performRetry();
                return;
            }
            return;
        }
        // Cancelling the fee page during the first load still retries the chapter, so the page is
        // not left empty.
        if (i2 == 0 && this.firstLoad) {
            this.pageView.setChapterId(getChapterId2());
            this.pageView.performRetry();
        }
        this.drmHandled = false;
        this.drmDialogShowing = false;
    }

    public int getNightBackgroundColor() {
        // Either the local flag or the global night setting switches to the night color.
        if (this.nightThemeOn || PluginRely.getEnableNight()) {
            return -15792363;
        }
        return -1;
    }

    public void hideNavigationBarIfIdle() {
        // The navigation bar is hidden only when none of the three windows is showing and the
        // editor is not VISIBLE (0).
        if (!this.mControl.isShowing(900000001) && !this.mControl.isShowing(900000000) && !this.mControl.isShowing(800000000) && this.editorView.getVisibility() != 0) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }

}
