package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonTaskManager;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import kotlin.Triple;

public class ActivityCartoon extends CartoonBaseActivity
        implements CartoonCallback, CartoonSaleView.SaleListener, IAccountChangeCallback {
    /**
     * 漫画整体
     */
    CartoonBookSession cartoonReader;
    private CartoonInfoView infoView;
    private CartoonListView listView;
    private CartoonListAdapter listAdapter;
    private boolean isLoading;
    ChapterInfo cartoonInfo;
    /**
     * 是否等待从收费界面返回的结果
     */
    private boolean awaitingFeeResult = false;
    private CartoonPaintHead.Page currentChapter;
    private String cartoonToken;
    private WindowCartoonRead readWindow;

    private ReadGoldProgressLayout goldProgressLayout;
    private TopMenuView topMenuView;
    private NightShadowFrameLayout nightShadowLayout;
    private LinearLayout goldContainer;
    private ReadTaskProgressProxy readTaskProxy;
    private ReadDuration readStatistics;
    private boolean isTaskRegistered = false;

    private IAdView adView;
    // When set, the next touch-down shows the read page ad instead of reaching the page
    private boolean pendingReadPageAd;

    private void refreshReadStatus() {
        // The book id comes from the local reference taken after the null check.
        CartoonBookSession reader = cartoonReader;
        if (reader == null) {
            return;
        }
        // A locally stored paint file takes priority over the token, so offline chapters always
        // show the offline status.
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(reader.getBookId()),
                String.valueOf(cartoonReader.getPaintId())))) {
            this.infoView.setReadStatus(APP.getString(R.string.chapter_read_offline));
            return;
        }
        // A null or empty token is normalised to "" before being shown.
        if (STR.isEmpty(cartoonToken)) {
            cartoonToken = "";
        }
        CartoonInfoView infoView = this.infoView;
        if (infoView != null) {
            infoView.setReadStatus(cartoonToken);
        }
    }

    private void updateGoldProgress(int progress) {
        ReadGoldProgressLayout goldProgressLayout = this.goldProgressLayout;
        if (goldProgressLayout != null) {
            goldProgressLayout.updateProgress(progress);
        }
    }

    private void checkPaintChanged(CartoonPaintHead.Page page) {
        if (page == null) {
            return;
        }
        // A page is treated as new when nothing is loaded yet, when its paintId differs, or when
        // the paintId matches but both heads exist with different chapter ids. If either head is
        // null and the paintId matches, onPaintLoaded is not called.
        CartoonPaintHead.Page current = currentChapter;
        if (current == null) {
            onPaintLoaded(page);
        } else if (page.paintId != current.paintId) {
            onPaintLoaded(page);
        } else {
            CartoonPaintHead newHead = page.paintHead;
            if (newHead != null) {
                CartoonPaintHead currentHead = current.paintHead;
                if (currentHead != null && newHead.mChapID != currentHead.mChapID) {
                    onPaintLoaded(page);
                }
            }
        }
    }

    public void hideGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void createGoldProgress() {
        goldProgressLayout = new ReadGoldProgressLayout(this);
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(
                -436207617, -436207617,
                R.drawable.bg_cartoon_gold_progress, R.drawable.bg_cartoon_gold_progress, "赚金币");
        goldProgressLayout.setAnimFontColor(-28659, -28659);
        goldProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are ignored, so the task push and the H5 jump happen once
                // per tap burst.
                if (Util.inQuickClick()) {
                    return;
                }
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                MineRely.jumpGoldH5(ActivityCartoon.this);
                reportGoldClick("2");
                if (cartoonReader != null) {
                    SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(),
                            "book"
                            , "阅读页面操作", "金币按钮");
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        goldProgressLayout.setLayoutParams(layoutParams);
        // The layout starts invisible; updateGoldVisibility decides later whether it shows.
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    public void createReadTaskProgress() {
        readTaskProxy = new ReadTaskProgressProxy(this);
        readTaskProxy.setReadTaskReadDuration(readStatistics);
        readTaskProxy.setTaskType("reading_task");
        readTaskProxy.setOnVisibilityChangedListener(new CartoonVisibilityListener(this));
        readTaskProxy.setDefaultStyleType(3);
        readTaskProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readTaskProxy.jumpGoldH5(ActivityCartoon.this);
                if (cartoonReader != null) {
                    SensorsDataHelper.trackReadingOperationSimple(cartoonReader.getBookId(),
                            "book"
                            , "阅读页面操作", "金币按钮");
                    final Triple triple = getReadTaskInfo();
                    SensorsDataHelper.trackReaderCoinClick((String) triple.getFirst(), (String) triple.getSecond(), (String) triple.getThird(), "", "", "");
                }
            }
        });
    }

    public void initTopBar() {
        goldContainer = new LinearLayout(this);
        goldContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The read task proxy must exist before its layout is checked below. The container adds
        // children left to right: read task, gold progress, top menu. Right gravity keeps the
        // group against the right edge.
        createReadTaskProgress();
        // 右上角控件放到容器里面
        initTopMenu();
        if (readTaskProxy.isReadTaskManagerValid() && readTaskProxy.getReadTaskProgressLayout() != null) {
            int height = Util.dipToPixel2(40);
            LinearLayout.LayoutParams offsetLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            offsetLayoutParams.rightMargin = Util.dipToPixel2(12);
            offsetLayoutParams.leftMargin = Util.dipToPixel2(12);
            goldContainer.addView(readTaskProxy.getReadTaskProgressLayout(), offsetLayoutParams);
        }
        // The gold progress is added only if createGoldProgress ran before this method. The margin
        // params given here replace the size-only params set at creation.
        if (goldProgressLayout != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
            layoutParams.rightMargin = Util.dipToPixel2(12);
            goldContainer.addView(goldProgressLayout, layoutParams);
        }

        if (topMenuView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
            layoutParams.rightMargin = Util.dipToPixel2(12);
            goldContainer.addView(topMenuView, layoutParams);
        }

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = Util.dipToPixel2(30);
        containerParams.rightMargin = Util.dipToPixel2(8);
        containerParams.gravity = Gravity.RIGHT;
        goldContainer.setLayoutParams(containerParams);
        // nightShadowLayout must already be set before this method runs.
        nightShadowLayout.addView(goldContainer);
    }

    public void setReadTaskDuration(ReadDuration duration) {
        // readTaskProxy is used without a null check, so createReadTaskProgress (through
        // initTopBar) must run first.
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.setReadTaskReadDuration(duration);
        }
    }


    public void updateGoldVisibility() {
        if (goldProgressLayout != null) {
            // GONE frees the slot in the top bar container, so the top menu shifts right.
            // hideGoldProgress uses INVISIBLE, which keeps the space.
            goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
        }
    }

    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String msgString = getString(R.string.warn_push_permission);
        IDefaultFooterListener listener = new IDefaultFooterListener() {

            @Override
            public void onEvent(int what, Object msg) {
                // Event 12 is reported as a cancel. Event 11 opens settings under request code
                // 36866 and reports "set".
                if (what == 12) {
                    if (cartoonReader == null) {
                        return;
                    }
                    ArrayMap<String, String> args = new ArrayMap<>();
                    args.put("page_type", "reading");
                    args.put("page_name", cartoonReader.getBook().mName);
                    args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
                    args.put("cli_res_type", "cancel");
                    args.put("block_type", "window");
                    args.put("block_name", "禁用提示弹窗");
                    args.put("block_id", "");
                    args.put("block_pos", "");
                    PluginRely.clickEvent(args, true, null);
                } else if (what == 11) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> args = new ArrayMap<>();
                    args.put("page_type", "reading");
                    args.put("page_name", cartoonReader.getBook().mName);
                    args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
                    args.put("cli_res_type", "set");
                    args.put("block_type", "window");
                    args.put("block_name", "禁用提示弹窗");
                    args.put("block_id", "");
                    args.put("block_pos", "");
                    PluginRely.clickEvent(args, true, null);
                }
            }
        };
        alertDialogController.setListenerResult(listener);
        alertDialogController.showDialog(this, msgString, "", getString(R.string.op_no),
                getString(R.string.op_go_to_settings), true, true);

        // The exposure event is sent as soon as the dialog is shown, independent of which button
        // is pressed later.
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("page_type", "reading");
        args.put("page_name", cartoonReader.getBook().mName);
        args.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
        args.put("cli_res_type", "expose");
        args.put("block_type", "window");
        args.put("block_name", "禁用提示弹窗");
        args.put("block_id", "");
        args.put("block_pos", "");
        PluginRely.showEvent(args, true, null);
    }

    public void shareApk() {
        Share.getInstance().shareAPk(getResources().getString(R.string.share_apk_title), getResources().getString(R.string.share_apk_content), URL.getShareAPkUrl());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // The back key is taken over only while window 900000000 shows in immersive mode. The
        // window is dismissed without animation and the activity finishes 100 ms later. Returning
        // true keeps this key event from reaching mControl or super.
        if (mControl.isShowing(900000000) && isEnableImmersive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dismissWithoutAnimation(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
            return true;
        }
        // mControl sees every other key first; super handles the event only when mControl does not
        // consume it.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // Masking strips the pointer index, so a secondary finger lifting (ACTION_POINTER_UP) does
        // not match ACTION_UP. Touch state is cleared only on the final up, a cancel or an outside
        // event.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                com.dj.cihuai.touch.TouchTracker.onTouchUp();
                CartoonListView listView = this.listView;
                if (listView != null) {
                    listView.setInTouch(false);
                }
            }
        } else {
            // While the flag is set and the chapter still allows the ad, every touch-down is
            // swallowed to show the ad, and the flag stays set. Only the down is swallowed; the
            // following move and up events still reach super. The flag is cleared only once the ad
            // is no longer allowed, and then that same down passes through.
            if (pendingReadPageAd) {
                if (isReadAdAllowed(currentChapter)) {
                    AdUtil.showReadPageAd(adView, null);
                    return true;
                }
                pendingReadPageAd = false;
            }
            com.dj.cihuai.touch.TouchTracker.onTouchDown();
        }
        return super.dispatchTouchEvent(event);
    }

    private void updateFullVideoDuration() {
        if (cartoonReader != null) {
            // The duration is stored per user name and book id.
            CommonDBAdapter.getInstance().updateCartoonFullVideoDuration(Account.getInstance().getUserName(), cartoonReader.getBookId(), getReadDuration());
        }
    }

    @Override
    public void onVideoClicked() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        // A user who is not logged in is sent to login, and no video is shown; the user must tap
        // again afterwards.
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(this);
        } else {
            // The paint id is captured before the async ad call, so the reward goes to the chapter
            // shown at click time even if cartoonInfo changes meanwhile.
            int paintId = cartoonInfo.chapterId;
            LOG.I("gzgz_cartoon", "激励视频paintId=" + paintId);
            AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "show_video");
                if (MultiPackageUtil.isSpeed()) {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                } else {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                }
                bundle.putString("param_video_tactic_pos", "VIDEOCARTOON");
                bundle.putString("param_video_bookid", cartoonReader.getBookId());
                bundle.putInt("param_fee_unit", cartoonInfo.feeUnit);
                adProxy.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        // Only a reward bundle whose result flag is true unlocks the chapter. A
                        // false result is just logged, and a missing setting id falls back to "".
                        if (VideoAdHelper.isRewardBundle(bundle)) {
                            boolean isRewarded = bundle != null ? bundle.getBoolean("reward_video_result") : false;
                            String settingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                            if (isRewarded) {
                                LOG.I("GZGZ_Video", " onSaleOne  isRewarded = true");
                                requestChapterInfo(settingId, paintId);
                            } else {
                                LOG.I("GZGZ_Video", " onSaleOne  isRewarded = false");
                            }
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onBuyClicked() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (cartoonInfo != null) {
            // A fee unit of 10 is reported as buy_all with an empty chapter id. Any other unit is
            // reported as buy with the current chapter id.
            boolean isFeeAll = cartoonInfo.feeUnit == 10;
            String buttonType = isFeeAll ? "buy_all" : "buy";
            String chapterId = isFeeAll ? "" : "" + cartoonInfo.chapterId;
            reportBuyClick(buttonType, chapterId);
        }
        // The flag is set before the fee screen starts, even when cartoonInfo is null, so the
        // result for request 4096 can be matched to this purchase.
        awaitingFeeResult = true;
        startActivityForResult(new Intent(this, ActivityFee.class), 4096);
    }

    @Override
    protected void onDownloadResult(CartoonDownloadResult result) {
        // The download count is refreshed only while window 900000000 is showing. Results that
        // arrive at other times are dropped here.
        if (mControl.isShowing(900000000) && readWindow != null
                && cartoonReader != null) {
            readWindow.changeDownloadNum(CartoonTaskManager.getInstance()
                    .getTaskCount(cartoonReader.getBookId()));
        }
    }
}
