/*
 * Draws the lock panel shown over a paid chapter and offers several ways to unlock it: an ad wall,
 * a reward video, gold coins, a short-term VIP product with two recharge options, and a VIP or
 * subscribe block. It sends each tap to the listeners set from outside. The constructor inflates
 * the layout. bindReadOrder then stores the order, fills in the texts and starts two asynchronous
 * ad-wall checks; each check writes shared flags on the UI thread and then runs refreshCallback.
 * onChapterExpose reports exposure at most once per showing, and only after the matching check has
 * replied; onHide clears those once-only flags. updateTheme repaints colours for day or night mode
 * and reads the bound order, so it shows the full state only after bindReadOrder.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ChapterLockManager;
import com.torbedor.iReader.read.ui.manager.ReadStateManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

/**
 * The view is its own click listener for every tappable child, and as a BaseOrderView getView
 * hands back this same instance.
 */
public class UnlockOrderView extends ConstraintLayout implements View.OnClickListener, BaseOrderView {
    /**
     * Set to true only when judgeVideoAdWall has finished, on either its synchronous or its
     * asynchronous path. Until then exposeUnlock returns early, so an exposure that arrives before
     * the reply is dropped rather than reported with the wrong entrances.
     */
    private boolean adWallJudged;
    /**
     * Once-per-showing guard for the unlock exposure. onHide clears it, and so does any ad-wall
     * decision that changes which entrances are visible, so the next exposure reports the new
     * layout. It is written both from exposeUnlock and from the UI-thread runnable in
     * judgeVideoAdWall.
     */
    private volatile boolean hasUnlockExpose;
    /**
     * Once-per-showing guard for the gold exposure; only onHide clears it.
     */
    private boolean hasExposed;
    /**
     * Together with showUnlockAdWall this picks the layout: wall and video both true gives style
     * 1, wall only gives style 2, and video only (the default after any failed or skipped check)
     * also gives style 2.
     */
    private boolean isShowVideo;
    private boolean showUnlockAdWall;
    /**
     * Stored only when a reply says the wall should show. A later reply that hides the wall leaves
     * the old bundle in place, but the wall group is then hidden, so it cannot be tapped.
     */
    private Bundle adWallBundle;
    private Bundle goldAdWallBundle;
    /**
     * Run after every ad-wall decision, video or gold, so the owner can redraw once the
     * asynchronous state has settled.
     */
    private Runnable refreshCallback;
    private FeeListener autoBuyListener;
    /**
     * Static, so one value is shared by every instance. Each click that passes the quick-click
     * check resets it to 0, and only the video button sets it to the chapter's lockNum.
     */
    private static int lastUnlockNum = 0;
    private Runnable clickCallback;
    private ReadOrder readOrder;//订单
    private BookBrowserListener unlockListener;
    private int entranceStyle = 2; //入口样式：1 广告墙与视频同时展示，2 单一入口
    /**
     * Gold-side counterpart of adWallJudged; exposeGoldAdWall does nothing until a gold decision
     * has been made.
     */
    private boolean isCallBackJudgeGold;
    private boolean showGoldAdWall;
    /**
     * Snapshots of the previous decision. They are compared with the new one so the exposure flag
     * is reset only when the visible entrances really change.
     */
    private boolean lastShowAdWall;
    private boolean lastIsShowVideo;
    /**
     * Taken from the gold ad-wall reply but used in exposeUnlock as the reward type of the unlock
     * ad-wall event.
     */
    private boolean goldRewardByCounts;
    private View topShadow;
    private View bottomShadow;
    private ImageView lockIcon;
    private TextView lockTitle;
    private TextView lockDesc;

    private Group wallGroup;
    private TextView openWallButton;
    private TextView wallTitle;
    private TextView wallDesc;

    private Group videoGroup;
    private TextView openVideoButton;
    private TextView videoTitle;
    private TextView videoDesc;

    private Group goldGroup;
    private TextView goldTitle;
    private TextView goldDesc;
    private TextView goldButton;
    private LinearLayout vipAndSubscribeLayout; // 开通vip 与 订阅 的总体容器
    private ConstraintLayout openVipLayoutCl;// 开通vip布局
    private ConstraintLayout subscribeLayout;//  订阅布局
    private TextView openVipTitle;
    private TextView openVipDesc;
    private TextView openVipButtonMain;
    private TextView subscribeButton;
    private TextView autoBuyText;
    private TextView buyButton;
    private Group shortGroup; //短期pay容器
    private TextView shortPathTitle;
    private TextView shortPathDesc;
    private TextView shortPathButton;
    private TextView shortPathLeftCheck; // 短期购买， 左侧选项 对勾
    private TextView shortPathRightCheck; // 短期购买， 右侧选项 对勾

    /**
     * Placeholder view that bindReadOrder hides in the VIP experiment layout and shows otherwise.
     */
    private View defaultHolder;

    private LinearLayout openVipLayout;
    private TextView openVipButton;
    private ImageView openVipIcon;

    /**
     * Lets other classes read the lock count set by the last video-unlock tap, or 0 if any other
     * button was tapped since.
     */
    public static int getLastUnlockNum() {
        return lastUnlockNum;
    }

    // 判断是否展示解锁广告墙
    private void judgeVideoAdWall(final LockInfo lockInfo) {
        // When there is no lock info or no ad-wall config, the remote check is skipped and the
        // panel falls back to video only, with no wall.
        if (lockInfo == null || TextUtils.isEmpty(lockInfo.jsonAdWallConfig)) {
            lastShowAdWall = showUnlockAdWall;
            lastIsShowVideo = isShowVideo;
            isShowVideo = true;
            showUnlockAdWall = false;
            // The exposure is reset only when the previous state was something other than video
            // only. Example: the last state was wall plus video, so lastShowAdWall is true and the
            // next exposure is reported again.
            if (lastShowAdWall || true != lastIsShowVideo) {
                hasUnlockExpose = false;
            }
            // The flag is set before refreshCallback so that an exposure triggered by the redraw
            // is no longer blocked.
            adWallJudged = true;
            String videoButtonText = AdUtil.isCSJEcommerce() ? "逛一逛解锁" : "看视频解锁";
            openVideoButton.setText(videoButtonText);
            videoTitle.setText(lockInfo.getVideoBtnStr());
            videoDesc.setText(lockInfo.getVideoCoinStr());
            logUnlockState("judgeUnlockShowAdWall_lockInfo");
            if (refreshCallback != null) {
                refreshCallback.run();
            }
            return;
        }
        final String entranceID = "VIDEOUNLOCKAND_GGQ";
        // Asks the ad module whether the unlock ad wall should show for this entrance. The answer
        // arrives later through onReply in a Bundle, which may be null.
        AdUtil.judgeShowAdWall(entranceID, lockInfo, new Callback() {
            @Override
            public void onReply(final Bundle adWallBundle, final Object... objects) {
                // The reply may come on any thread, so all field and view updates are posted to
                // the UI thread together. The exposure flags and the visibility always change in
                // the same step.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean showAdWall = false;
                        int entranceType = 0;
                        if (adWallBundle != null) {
                            showAdWall = adWallBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = adWallBundle.getInt("param_entrance_type", 0);
                        }

                        // Only a positive reply replaces the saved bundle. The onClick wall branch
                        // needs a non-null bundle.
                        if (showAdWall) {
                            UnlockOrderView.this.adWallBundle = adWallBundle;
                        }
                        lastShowAdWall = showUnlockAdWall;
                        lastIsShowVideo = isShowVideo;
                        showUnlockAdWall = showAdWall;
                        if (showUnlockAdWall) {
                            // An entrance type of 2 keeps the video next to the wall. Example:
                            // show=true with type 2 gives wall plus video; show=true with type 0
                            // gives wall only; show=false always gives video.
                            isShowVideo = entranceType == 2;
                        } else {
                            isShowVideo = true;
                        }

                        // The price tip is set only when getBookPriceInt is positive, so a price
                        // of "0", an empty price or a non-numeric price leaves lockDesc hidden.
                        String lockOrderTips = null;
                        if (showUnlockAdWall && isShowVideo) {
                            entranceStyle = 1;
                            if (getBookPriceInt() > 0) {
                                lockOrderTips = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall_video), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(View.VISIBLE);
                            videoGroup.setVisibility(View.VISIBLE);
                            openWallButton.setText("看资讯解锁");
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(adWallBundle)));
                            wallDesc.setText("浏览越多，解锁越多");
                            String videoButtonText = AdUtil.isCSJEcommerce() ? "逛一逛解锁" : "看视频解锁";
                            openVideoButton.setText(videoButtonText);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        } else if (showUnlockAdWall) {
                            entranceStyle = 2;
                            if (getBookPriceInt() > 0) {
                                lockOrderTips = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(View.VISIBLE);
                            videoGroup.setVisibility(View.GONE);
                            openWallButton.setText("看资讯解锁");
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(adWallBundle)));
                            wallDesc.setText(lockInfo.getVideoCoinStr(true));
                        } else {
                            entranceStyle = 2;
                            if (getBookPriceInt() > 0) {
                                lockOrderTips = String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(View.GONE);
                            videoGroup.setVisibility(View.VISIBLE);
                            String s = AdUtil.isCSJEcommerce() ? "逛一逛解锁" : "看视频解锁";
                            openVideoButton.setText(s);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        }
                        // In the VIP experiment layout the price tip stays hidden whatever branch
                        // ran above, matching what bindReadOrder does for the same condition.
                        boolean needPayBookToVipBook = ABTestUtil.needPayBookToVipBook();
                        boolean showVipStyle = readOrder != null && readOrder.chargingInfo != null && readOrder.chargingInfo.showVipBtnStyle();
                        if (needPayBookToVipBook && showVipStyle) {
                            lockDesc.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(lockOrderTips)) {
                            lockDesc.setText(lockOrderTips);
                            lockDesc.setVisibility(View.VISIBLE);
                        } else {
                            lockDesc.setVisibility(View.GONE);
                        }
                        // The style is written into the saved bundle, which may come from an
                        // earlier reply. It reaches the listener when the wall button is tapped.
                        if (UnlockOrderView.this.adWallBundle != null) {
                            UnlockOrderView.this.adWallBundle.putInt("param_ad_wall_event_style1", entranceStyle);
                        }
                        // Compares against the snapshot taken above. Example: wall-only changing
                        // to wall plus video flips isShowVideo, so the exposure is sent again with
                        // style 1.
                        if (showUnlockAdWall != lastShowAdWall || isShowVideo != lastIsShowVideo) {
                            hasUnlockExpose = false;
                        }
                        adWallJudged = true;
                        logUnlockState("judgeUnlockShowAdWall_onReply");
                        if (refreshCallback != null) {
                            refreshCallback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes one comma-separated log line with the decision flags and both the isShown and
     * getVisibility of the wall and video views. isShown also checks the ancestors, so the two can
     * disagree while the panel is off screen.
     */
    private void logUnlockState(String where) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("where:").append(where).append(",").
                append("isCallBackJudgeShowAdWall:").append(adWallJudged).append(",").
                append("hasUnlockExpose:").append(hasUnlockExpose).append(",").
                append("showUnlockAdWall:").append(showUnlockAdWall).append(",").
                append("isShowVideo:").append(isShowVideo).append(",").
                append("mWallBtn:").append(openWallButton.isShown()).append(",").
                append("mVideoBtn:").append(openVideoButton.isShown()).append(",").
                append("mWallGroup:").append(wallGroup.isShown()).append(",").
                append("mVideoGroup:").append(videoGroup.isShown()).append(",").
                append("mWallBtn_getVisibility:").append(openWallButton.getVisibility()).append(",").
                append("mVideoBtn_getVisibility:").append(openVideoButton.getVisibility()).append(",").
                append("mWallGroup_getVisibility:").append(wallGroup.getVisibility()).append(",").
                append("mVideoGroup_getVisibility:").append(videoGroup.getVisibility());
        LOG.APM_I(LOG.DJ_APM_TAG, stringBuffer.toString());
    }

    // 判断是否展示金币广告墙
    private void judgeGoldAdWall(final LockInfo lockInfo) {
        // With no lock info there is no gold wall. The decision is marked as made so
        // exposeGoldAdWall is not blocked forever.
        if (lockInfo == null) {
            showGoldAdWall = false;
            isCallBackJudgeGold = true;
            goldButton.setText("用金币解锁");
            if (refreshCallback != null) {
                refreshCallback.run();
            }
            return;
        }
        // The gold wall is checked only when a config exists and the user's amount is below
        // goldNum. Example: amount 30 and goldNum 50 runs the check; amount 60 skips it and shows
        // the normal coin button text.
        boolean canJudgeAdWall = !TextUtils.isEmpty(lockInfo.jsonLockGoldAdWallConfig) && lockInfo.amount < lockInfo.goldNum;
        if (!canJudgeAdWall) {
            showGoldAdWall = false;
            isCallBackJudgeGold = true;
            goldButton.setText(lockInfo.getCoinBtnStr());
            if (refreshCallback != null) {
                refreshCallback.run();
            }
            return;
        }

        final String entranceID = "GGQGOLDUNLOCK";
        AdUtil.judgeShowAdWall(entranceID, lockInfo, new Callback() {
            @Override
            public void onReply(final Bundle adWallBundle, final Object... objects) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bundle counts as no wall, and the button keeps the normal coin
                        // text.
                        boolean show = adWallBundle != null && adWallBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        if (show) {
                            UnlockOrderView.this.goldAdWallBundle = adWallBundle;
                            showGoldAdWall = true;
                            goldButton.setText("赚更多金币");
                        } else {
                            showGoldAdWall = false;
                            goldButton.setText(lockInfo.getCoinBtnStr());
                        }
                        // Overwritten on every reply, including a negative one, so it always
                        // reflects the latest gold decision.
                        goldRewardByCounts = adWallBundle != null && adWallBundle.getBoolean("param_ad_wall_gain_reward_rules_by_counts", false);
                        isCallBackJudgeGold = true;
                        if (refreshCallback != null) {
                            refreshCallback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the unlock exposure once. It builds one general unlock event and then one or two
     * entrance events that match the current wall and video layout.
     */
    private void exposeUnlock(int index, int chapterId) {
        logUnlockState("exposeUnlock");

        if (!adWallJudged) {
            return;
        }
        if (hasUnlockExpose) {
            return;
        }
        hasUnlockExpose = true;
        // Marks the shared read state as exposed when the event is actually sent, not when a call
        // is skipped.
        ReadStateManager.getStateHolder().setExposed(true);
        // The tag stays empty unless the short-term product is available, using the same condition
        // as bindReadOrder.
        String vipTag = "";
        // 判断不能为空
        if (readOrder != null && readOrder.lockInfo != null && !Util.isEmpty(readOrder.lockInfo.mVipOrderList)
                && !Util.isEmpty(readOrder.lockInfo.mRechargeTypeList) && readOrder.lockInfo.mRechargeTypeList.size() >= 2) {
            //  lockInfo中存在VipOrderExt 字段
            vipTag = "内容解锁小会员";
        }
        // chapterId is shifted by one for both the event and the lock-type lookup.
        SensorsDataHelper.trackUnlockAdGet("内容解锁广告位曝光", String.valueOf(index), chapterId + 1,
                ChapterLockManager.getInstance().getChapterLockType(chapterId + 1), vipTag);

        // The style values 1 and 2 sent here follow the same rule as entranceStyle in
        // judgeVideoAdWall, so the events agree with the saved bundle.
        if (showUnlockAdWall && isShowVideo) {
            EventBuild eventAdWall = EventBuild.createEventBuild();
            eventAdWall.set_entrance("VIDEOUNLOCKAND_GGQ");
            eventAdWall.set_reward_type(ADEvent.getRewardType(goldRewardByCounts));
            eventAdWall.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(eventAdWall);
            EventBuild eventVideo = EventBuild.createEventBuild();
            eventVideo.set_entrance("VIDEOUNLOCKAND");
            eventVideo.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(eventVideo);
        } else if (showUnlockAdWall) {
            EventBuild event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND_GGQ");
            event.set_reward_type(ADEvent.getRewardType(goldRewardByCounts));
            event.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(event);
        } else {
            EventBuild event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND");
            event.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(event);
        }
    }

    /**
     * Parses the lock's bookPrice and returns 0 instead of throwing. Example: "12" gives 12, "" or
     * "0" gives 0, and "9.9" fails parseInt and gives 0.
     */
    private int getBookPriceInt() {
        try {
            if (readOrder != null && readOrder.lockInfo != null && !TextUtils.isEmpty(readOrder.lockInfo.bookPrice) && !"0".equals(readOrder.lockInfo.bookPrice)) {
                return Integer.parseInt(readOrder.lockInfo.bookPrice);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 刷新 充值类型 选择状态
     **/
    private void refreshRechargeTypes() {
        // Index 0 of the recharge list drives the left check and index 1 the right one. With fewer
        // than two entries nothing is repainted.
        if (readOrder != null && readOrder.lockInfo != null && !Util.isEmpty(readOrder.lockInfo.mRechargeTypeList)
                && readOrder.lockInfo.mRechargeTypeList.size() >= 2) {
            VipOrderRechargeBean wbRecharge = readOrder.lockInfo.mRechargeTypeList.get(0);
            if (wbRecharge != null) {
                setCheckIcon(shortPathLeftCheck, wbRecharge.isSelected());
            }
            VipOrderRechargeBean aliRecharge = readOrder.lockInfo.mRechargeTypeList.get(1);
            if (aliRecharge != null) {
                setCheckIcon(shortPathRightCheck, aliRecharge.isSelected());
            }
        }
    }

    /**
     * 刷新 对号 图标
     **/
    private void setCheckIcon(TextView textView, boolean isSelected) {
        // The icon goes in the left compound-drawable slot. The day or night variant is chosen
        // from the plugin's current night setting, so it must be called again after a theme
        // change.
        if (textView == null) {
            return;
        }
        textView.setCompoundDrawables(PluginRely.getEnableNight() ? (isSelected ? UiUtil.getDrawable(R.drawable.icon_order_selected_night) : UiUtil.getDrawable(R.drawable.icon_order_unselected_night)) :
                (isSelected ? UiUtil.getDrawable(R.drawable.icon_order_selected) : UiUtil.getDrawable(R.drawable.icon_order_unselected)), null, null, null);
    }

    /**
     * Reports the gold ad-wall entrance once per showing, and only if a gold wall is showing.
     * hasExposed is set even when none is shown, so no report is made before the next onHide.
     */
    private void exposeGoldAdWall(int index, int chapterId) {
        if (!isCallBackJudgeGold) {
            return;
        }
        if (hasExposed) {
            return;
        }
        hasExposed = true;
        if (showGoldAdWall) {
            ADEvent.adEvent2AdWallEntrance("GGQGOLDUNLOCK");
        }
    }

    /**
     * Builds the view in code only and inflates the children at once, so all view fields are set
     * before any setter or bind call.
     */
    public UnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    /**
     * Runs the video or wall exposure first and the gold exposure second. Each has its own guard,
     * so one can be sent while the other is still waiting for its reply.
     */
    @Override
    public void onChapterExpose(int index, int chapterId) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "chapterId: " + chapterId + ",isCallBackJudgeShowAdWall: " + adWallJudged + ",hasUnlockExpose: " + hasUnlockExpose + ",isCallBackJudgeShowAdWallGold: " + isCallBackJudgeGold + ",hasExpose: " + hasExposed + ",showAdWall: " + showGoldAdWall);
        }
        exposeUnlock(index, chapterId);
        exposeGoldAdWall(index, chapterId);
    }

    /**
     * 处理购买按钮状态
     */
    private void updateFeeButtons() {
        // Expects readOrder to be set, as bindReadOrder guarantees. Only the first fee button is
        // used. It is stored as the subscribe button's tag so onClick can pass it to the fee
        // listener.
        FeePreInfo feePreInfo = readOrder.mFeePreInfo;
        if (feePreInfo != null && feePreInfo.mFeeButtons != null && feePreInfo.mFeeButtons.length > 0) {
            FeeButton feeButton = feePreInfo.mFeeButtons[0];
            // A fee button swaps the VIP block for the subscribe block; without one, the VIP block
            // is shown instead.
            openVipLayoutCl.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.VISIBLE);
            buyButton.setText(feeButton.mName);
            subscribeButton.setTag(feeButton);
            boolean autoBuySwitch = readOrder.mFeePreInfo.getAutoBuySwitch();
            setCheckIcon(autoBuyText, autoBuySwitch);
        } else {
            openVipLayoutCl.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.GONE);
        }
    }

    public void setClickCallback(Runnable clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setUnlockListener(BookBrowserListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public void setAutoBuyListener(FeeListener autoBuyListener) {
        this.autoBuyListener = autoBuyListener;
    }

    public void setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * A null order is ignored and the previous order stays bound. If the order has no lock info,
     * it is stored but no view changes.
     */
    public void bindReadOrder(ReadOrder readOrder) {
        if (readOrder == null) {
            return;
        }
        this.readOrder = readOrder;
        LockInfo lockInfo = readOrder.lockInfo;
        if (lockInfo != null) {
            // The initial price tip, written here before the ad-wall check; judgeVideoAdWall may
            // replace it with a wall-specific tip.
            if (!TextUtils.isEmpty(lockInfo.bookPrice) && !"0".equals(lockInfo.bookPrice)) {
                lockDesc.setVisibility(View.VISIBLE);
                lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice));
            } else {
                lockDesc.setVisibility(View.GONE);
            }

            videoTitle.setText(lockInfo.getVideoBtnStr());
            videoDesc.setText(lockInfo.getVideoCoinStr());
            // May finish at once or later on the UI thread; either way it runs refreshCallback
            // when done.
            judgeVideoAdWall(lockInfo);

            goldTitle.setText(lockInfo.getCoinTitleStr());
            goldDesc.setText(lockInfo.getAmountStr());
            // A goldNum of zero or less hides the whole gold row and skips the gold check.
            // isCallBackJudgeGold then stays false, so no gold exposure is reported.
            if (lockInfo.goldNum <= 0) {
                goldGroup.setVisibility(View.GONE);
            } else {
                goldGroup.setVisibility(View.VISIBLE);
                judgeGoldAdWall(lockInfo);
            }
            // 判断短期产品是否存在
            if (!Util.isEmpty(lockInfo.mVipOrderList) && !Util.isEmpty(lockInfo.mRechargeTypeList) && lockInfo.mRechargeTypeList.size() >= 2) {
                shortGroup.setVisibility(View.VISIBLE);
                vipAndSubscribeLayout.setVisibility(View.GONE);
                // 获取第一个item
                VipOrderExt vipOrderExt = lockInfo.mVipOrderList.get(0);
                if (vipOrderExt != null) {
                    shortPathTitle.setText(vipOrderExt.name);
                    shortPathButton.setText(vipOrderExt.getPriceBtnStr());
                    // 刷新 充值类型 选择状态
                    VipOrderRechargeBean wbType = lockInfo.mRechargeTypeList.get(0);
                    VipOrderRechargeBean aliType = lockInfo.mRechargeTypeList.get(1);
                    shortPathLeftCheck.setText(wbType.title);
                    setCheckIcon(shortPathLeftCheck, wbType.isSelected());
                    shortPathRightCheck.setText(aliType.title);
                    setCheckIcon(shortPathRightCheck, aliType.isSelected());

                    // Example: price 15 with timeUnitTxt "月" gives "到期后15元/月，自动续费". The line is
                    // visible only when isContinue is true.
                    shortPathDesc.setText("到期后" + vipOrderExt.price + "元/" + vipOrderExt.timeUnitTxt + "，自动续费");
                    shortPathDesc.setVisibility(vipOrderExt.isContinue() ? VISIBLE : GONE);
                }
            } else {
                shortGroup.setVisibility(View.GONE);
                vipAndSubscribeLayout.setVisibility(View.VISIBLE);
                // 订阅
                openVipDesc.setText(lockInfo.getVipSubTitleStr());
                updateFeeButtons();
            }
            // The experiment layout is applied last, so it overrides the visibility set above for
            // the short group, the VIP or subscribe block and lockDesc.
            boolean needPayBookToVipBook = ABTestUtil.needPayBookToVipBook();
            boolean showVipStyle = readOrder.chargingInfo != null && readOrder.chargingInfo.showVipBtnStyle();
            if (needPayBookToVipBook && showVipStyle) {
                lockTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                lockTitle.setTypeface(Typeface.DEFAULT);
                lockTitle.setText("支持正版，需解锁阅读");
                lockTitle.getPaint().setFakeBoldText(true);
                lockTitle.setGravity(Gravity.CENTER);
                openVipLayout.setVisibility(View.VISIBLE);
                lockDesc.setVisibility(View.GONE);
                defaultHolder.setVisibility(GONE);
                lockIcon.setVisibility(View.GONE);
                shortGroup.setVisibility(View.GONE);
                vipAndSubscribeLayout.setVisibility(View.GONE);
            } else {
                // The default branch restores every attribute the experiment branch changed, so a
                // reused view does not keep the experiment styling from an earlier order.
                lockTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                lockTitle.setTypeface(Typeface.DEFAULT_BOLD);
                lockTitle.setText("本章为版权内容，需解锁观看");
                lockTitle.getPaint().setFakeBoldText(false);
                lockTitle.setGravity(Gravity.START);
                openVipLayout.setVisibility(View.GONE);
                defaultHolder.setVisibility(VISIBLE);
                lockIcon.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * 初始化视图
     */
    protected void initChildView(Context context) {
        // Inflates into this layout and caches every child. The wall group starts hidden until
        // judgeVideoAdWall decides to show it.
        View.inflate(context, R.layout.unlock_order_layout, this);
        topShadow = findViewById(R.id.Id_top_shadow_iv);
        bottomShadow = findViewById(R.id.Id_bottom_shadow_iv);

        lockTitle = findViewById(R.id.Id_lock_title);
        lockDesc = findViewById(R.id.Id_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);

        wallGroup = findViewById(R.id.group_wall);
        openWallButton = findViewById(R.id.Id_open_wall_btn);
        wallTitle = findViewById(R.id.Id_wall_title);
        wallDesc = findViewById(R.id.Id_wall_desc);
        wallGroup.setVisibility(View.GONE);

        videoGroup = findViewById(R.id.group_video);
        openVideoButton = findViewById(R.id.Id_open_video_btn);
        videoTitle = findViewById(R.id.Id_video_title);
        videoDesc = findViewById(R.id.Id_video_desc);

        goldGroup = findViewById(R.id.Id_gold_group);
        goldTitle = findViewById(R.id.Id_gold_title);
        goldDesc = findViewById(R.id.Id_gold_desc);
        goldButton = findViewById(R.id.Id_gold_btn);

        vipAndSubscribeLayout = findViewById(R.id.li_vip_and_subscribe);
        openVipLayoutCl = findViewById(R.id.cl_open_vip);
        subscribeLayout = findViewById(R.id.cl_subscribe_layout);
        openVipDesc = findViewById(R.id.Id_open_vip_desc);
        openVipTitle = findViewById(R.id.Id_open_vip_title);
        openVipButtonMain = findViewById(R.id.Id_open_vip_btn);
        subscribeButton = findViewById(R.id.Id_button_subscribe);
        autoBuyText = findViewById(R.id.Id_auto_buy_tv);
        buyButton = findViewById(R.id.Id_button_buy);

        shortGroup = findViewById(R.id.Id_short_group);
        shortPathTitle = findViewById(R.id.Id_short_path_title);
        shortPathDesc = findViewById(R.id.Id_short_path_desc);
        shortPathButton = findViewById(R.id.Id_short_path_btn);
        shortPathLeftCheck = findViewById(R.id.Id_short_path_left_check);
        shortPathRightCheck = findViewById(R.id.Id_short_path_right_check);

        defaultHolder = findViewById(R.id.Id_default_holder);

        openVipLayout = findViewById(R.id.ll_open_vip); // 开通vip 容器
        openVipButton = findViewById(R.id.btn_open_vip); // 开通vip 按钮
        openVipIcon = findViewById(R.id.iv_open_vip);
        openVipButton.getPaint().setFakeBoldText(true);

        // The bottom shadow has no branch in onClick, so tapping it only runs clickCallback,
        // resets lastUnlockNum and records the click.
        bottomShadow.setOnClickListener(this);
        openWallButton.setOnClickListener(this);
        openVideoButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);

        openVipButtonMain.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        shortPathButton.setOnClickListener(this);
        shortPathLeftCheck.setOnClickListener(this);
        shortPathRightCheck.setOnClickListener(this);

        openVipLayout.setOnClickListener(this);
        autoBuyText.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A rapid repeat tap is still recorded for analytics but does not reach any callback.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (clickCallback != null) {
            clickCallback.run();
        }
        // Reset before dispatch so that only a video tap leaves a non-zero lock count.
        lastUnlockNum = 0;
        if (view == openWallButton) {
            // The wall unlock needs the saved ad-wall bundle; without it the tap does nothing
            // beyond the callback and tracking.
            if (adWallBundle != null && unlockListener != null && readOrder != null) {
                unlockListener.videoAdUnlock(this, readOrder, adWallBundle);
            }
        } else if (view == openVideoButton) {
            if (unlockListener != null && readOrder != null) {
                lastUnlockNum = readOrder.lockInfo.lockNum;
                unlockListener.watchAdUnlock(readOrder.lockInfo, entranceStyle);
            }
        } else if (view == goldButton) {
            // With a gold wall showing, the gold button opens the wall to earn coins; otherwise it
            // spends coins directly.
            if (showGoldAdWall && goldAdWallBundle != null && unlockListener != null && readOrder != null) {
                unlockListener.goldAdUnlock(this, readOrder, goldAdWallBundle);
            } else if (unlockListener != null && readOrder != null) {
                unlockListener.goldUnlock(readOrder.lockInfo);
            }
        } else if (view == openVipButtonMain) {
            if (unlockListener != null) {
                unlockListener.clickOpenVip();
            }

        } else if (view == openVipLayout) {
            if (unlockListener != null) {
                unlockListener.refreshVipEntry(readOrder);
            }
        } else if (view == subscribeButton) {
            if (autoBuyListener != null) {
                // The tag is the FeeButton stored by updateFeeButtons. The boolean passed with it
                // is always true from this button.
                FeeButton tag = (FeeButton) view.getTag();
                autoBuyListener.onFeeClick(tag, true);
            }
        } else if (view == autoBuyText) {
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                FeePreInfo feePreInfo = readOrder.mFeePreInfo;
                boolean isBuySwitch = feePreInfo.getAutoBuySwitch();
                // 切换 自动购买 开关
                if (isBuySwitch) {
                    FeePreInfo.setUserAutoBuySwitch(2);
                } else {
                    FeePreInfo.setUserAutoBuySwitch(1);
                }
                setCheckIcon(autoBuyText, !isBuySwitch);
                if (autoBuyListener != null) {
                    autoBuyListener.onAutoBuyChanged(!isBuySwitch);
                }
            }
        } else if (view == shortPathButton) {
            if (unlockListener != null) {
                unlockListener.vipUnlockClick();
            }
        } else if (view == shortPathLeftCheck) {
            // 左侧 选中状态
            if (readOrder != null && readOrder.lockInfo != null && readOrder.lockInfo.mRechargeTypeList != null && readOrder.lockInfo.mRechargeTypeList.size() >= 2) {
                // Acts only if the left option is not already selected. All options are cleared,
                // the left one is marked and both icons are repainted, so exactly one check shows
                // as selected.
                VipOrderRechargeBean wbRecharge = readOrder.lockInfo.mRechargeTypeList.get(0);
                if (wbRecharge != null && !wbRecharge.isSelected()) {
                    readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                    wbRecharge.setSelectedStatus(1);
                    setCheckIcon(shortPathLeftCheck, true);
                    setCheckIcon(shortPathRightCheck, false);

                    if (unlockListener != null) {
                        unlockListener.selectRechargeType(true);
                    }
                }
            }
        } else if (view == shortPathRightCheck) {
            // 右侧 选中状态
            if (readOrder != null && readOrder.lockInfo != null && readOrder.lockInfo.mRechargeTypeList != null && readOrder.lockInfo.mRechargeTypeList.size() >= 2) {
                // Mirrors the left branch for index 1 of the recharge list and passes false to the
                // listener.
                VipOrderRechargeBean aliRecharge = readOrder.lockInfo.mRechargeTypeList.get(1);
                if (aliRecharge != null && !aliRecharge.isSelected()) {
                    readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                    aliRecharge.setSelectedStatus(1);
                    setCheckIcon(shortPathRightCheck, true);
                    setCheckIcon(shortPathLeftCheck, false);
                    if (unlockListener != null) {
                        unlockListener.selectRechargeType(false);
                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onHide(int chapterId) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(UnlockOrderView.java)-->onHide: " + chapterId);
        }
        hasExposed = false;
        hasUnlockExpose = false;
    }

    @Override
    public void updateTheme(String theme) {
        // Builds a bottom-to-top fade from the theme background to the same colour with alpha 00.
        // Example: "#F5F5F5" fades into "#00F5F5F5". The bottom shadow gets the solid colour.
        String lastColor = ReadThemeUtil.getBackgroundColor(theme);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor(lastColor), Color.parseColor(lastColor.replace("#", "#00"))});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow.setBackground(gd);
        bottomShadow.setBackgroundColor(Color.parseColor(lastColor));

        // 各种按钮 卡片背景
        int dp2 = Util.dipToPixel2(27);
        boolean needPayBookToVipBook = ABTestUtil.needPayBookToVipBook();
        boolean showVipStyle = readOrder != null && readOrder.chargingInfo != null && readOrder.chargingInfo.showVipBtnStyle();
        // The experiment flag affects only the day-mode lock title colour.
        boolean isExperiment = showVipStyle && needPayBookToVipBook;
        if (PluginRely.getEnableNight()) {
            openVipIcon.setImageResource(R.drawable.ic_vip_unlock_dark);
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            // One Drawable object is set on all six buttons, so they share the same background
            // instance.
            Drawable commonBg = Util.getShapeRoundBg(0, 0, dp2, 0xFF8F7633);
            openWallButton.setBackground(commonBg);
            openVideoButton.setBackground(commonBg);
            goldButton.setBackground(commonBg);
            openVipButtonMain.setBackground(commonBg);
            subscribeButton.setBackground(commonBg);
            shortPathButton.setBackground(commonBg);

            // 开通vip 容器背景色
            openVipLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(24), 0xFF8F7633));

            lockTitle.setTextColor(0xFF8D8D8D);
            wallTitle.setTextColor(0xFF8D8D8D);
            videoTitle.setTextColor(0xFF8D8D8D);
            goldTitle.setTextColor(0xFF8D8D8D);
            openVipTitle.setTextColor(0xFF8D8D8D);
            shortPathTitle.setTextColor(0xFF8D8D8D);

            lockDesc.setTextColor(0x808D8D8D);
            wallDesc.setTextColor(0x808D8D8D);
            videoDesc.setTextColor(0x808D8D8D);
            goldDesc.setTextColor(0x808D8D8D);
            openVipDesc.setTextColor(0x808D8D8D);
            shortPathDesc.setTextColor(0x808D8D8D);

            shortPathLeftCheck.setTextColor(0x808D8D8D);
            shortPathRightCheck.setTextColor(0x808D8D8D);

            autoBuyText.setTextColor(0x99888888);

        } else {
            openVipIcon.setImageResource(R.drawable.ic_vip_unlock);
            lockIcon.setImageResource(R.drawable.ic_lock);
            Drawable commonBg = Util.getShapeRoundBg(0, 0, dp2, 0xFFFFD76E);
            openWallButton.setBackground(commonBg);
            openVideoButton.setBackground(commonBg);
            goldButton.setBackground(commonBg);
            openVipButtonMain.setBackground(commonBg);
            subscribeButton.setBackground(commonBg);
            shortPathButton.setBackground(commonBg);
            // 开通vip 容器背景色
            openVipLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(24), 0xFFFFD76E));
            lockTitle.setTextColor(isExperiment ? 0x8C000000 : 0xFF222222);
            wallTitle.setTextColor(0xFF222222);
            videoTitle.setTextColor(0xFF222222);
            goldTitle.setTextColor(0xFF222222);
            openVipTitle.setTextColor(0xFF222222);
            shortPathTitle.setTextColor(0xFF222222);

            lockDesc.setTextColor(0x80333333);
            wallDesc.setTextColor(0x80333333);
            videoDesc.setTextColor(0x80333333);
            goldDesc.setTextColor(0x80333333);
            openVipDesc.setTextColor(0x80333333);
            shortPathDesc.setTextColor(0x80333333);

            shortPathLeftCheck.setTextColor(0x80333333);
            shortPathRightCheck.setTextColor(0x80333333);

            autoBuyText.setTextColor(0x80333333);
        }
        // 更新 自动购买切换状态图标  夜间模式和非夜间模式 需要重新设置一下
        if (readOrder != null && readOrder.mFeePreInfo != null) {
            FeePreInfo feePreInfo = readOrder.mFeePreInfo;
            boolean isBuySwitch = feePreInfo.getAutoBuySwitch();
            setCheckIcon(autoBuyText, isBuySwitch);
        }
        refreshRechargeTypes();
    }

    @Override
    public View getView() {
        return this;
    }
}
