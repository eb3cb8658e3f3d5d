/*
 * Builds in code a small rounded card that advertises ad-free minutes earned by watching reward
 * videos: a pointer arrow, an icon, a title and subtitle column, and a button. The owner calls
 * updateTips, updateSendTips or updateCountdownTips with a reward-settings Bundle. Each one fills
 * the texts, records its popup kind in mCurPopType and starts a CountDownTimer; the timer shows
 * the card while it ticks, then hides it and clears mCurPopType, which lets the next popup
 * through. A click, or showAdWall, hides the card and asks AdUtil whether to open an ad wall or a
 * reward video; a confirmed reward calls the DismissListener once while mIsShowing is set.
 * Night-mode changes restyle every child and rebuild the highlighted title.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 视频广告去广告免广告页面时间的提示
 */
public class FreeAdNotificationLayout extends LinearLayout implements View.OnClickListener, GlobalObserver.NightChangeObserver {
    private RelativeLayout mParentLayout;
    private ImageView mRectangleIcon;
    private ImageView mVideoFreeIcon;
    public TextView mVideoFreeBtn;
    private TextView mTile;
    private TextView mSubtitle;
    /**
     * Copied from the general config at build time and on every night change; every color and
     * drawable choice reads it, including the highlight color that gets baked into built titles.
     */
    private boolean mIsNightMode;
    /**
     * Minutes last passed to a build*Text method. It is kept with mRewardType so onNightChanged
     * can rebuild the same title in the new highlight color.
     */
    private int mGiftTime;
    /**
     * Set only by the build*Text methods, each writing its own value, and read by onNightChanged
     * to choose which builder to re-run; while it is 0 the title is left as is.
     */
    private int mRewardType = 0; //0：无类型，1：送时长，2:单次时长，3：总累计时长
    private DismissListener mDismissListener;

    /**
     * Separate from view visibility and set from outside through setShowing. notifyDismissed calls
     * the listener only while this is true and then clears it, so one reward triggers onDismiss at
     * most once per setShowing(true).
     */
    public boolean mIsShowing;
    /**
     * 0：无弹窗，1：提示总累计时长弹窗，2：提示赠送时长弹窗，3：提示单次时长弹窗
     */
    public int mCurPopType;
    /**
     * Holds at most one timer: startCountdown cancels any previous one before replacing it, and
     * cancelTimerAndHide cancels, finishes and nulls it.
     */
    public CountDownTimer mCountDownTimer;

    public void setDismissListener(DismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Called through notifyDismissed when a watched reward video or ad wall yields a reward.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Delegates down to the three-argument constructor, which builds the whole view tree.
     */
    public FreeAdNotificationLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates every child in code, choosing each color and drawable from mIsNightMode.
     * onNightChanged repeats the same choices, so a new night-dependent style must be added in
     * both places. It subscribes to night changes before any child exists, and onNightChanged
     * null-checks each child.
     */
    private void initView(Context context) {
        mIsNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        registerNightObserver();
        // All sizes are dp values converted to pixels once. padding also serves as the 12 dp arrow
        // width, and arrowHeight as the text column's left margin.
        int padding = Util.dipToPixel2(12);
        int arrowHeight = Util.dipToPixel2(6);
        int arrowMarginRight = Util.dipToPixel2(96);

        int width = Util.dipToPixel2(300);
        int height = Util.dipToPixel2(57);
        int videoFreeIconSize = Util.dipToPixel2(30);
        int videoFreeBtnHeight = Util.dipToPixel2(20);
        int videoFreeBtnMarginRight = Util.dipToPixel2(20);
        int titleTextMarginBottom = Util.dipToPixel2(4);
        int videoFreeBtnWeight = Util.dipToPixel2(56);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT);
        // The whole card is clickable, not just the button; onClick tracks the click and then
        // starts the ad flow.
        setOnClickListener(this);

        // 箭头
        mRectangleIcon = new ImageView(context);
        // The arrow is a 12 by 6 dp image, right-aligned with a 96 dp right margin and stacked
        // above the box by the vertical orientation.
        LayoutParams lp = new LayoutParams(padding, arrowHeight);
        mRectangleIcon.setLayoutParams(lp);
        int rectangleResId = mIsNightMode ? R.drawable.book_browser_rectangle_icon_night
                : R.drawable.book_browser_rectangle_icon;
        mRectangleIcon.setImageResource(rectangleResId);
        lp = (LayoutParams) mRectangleIcon.getLayoutParams();
        lp.rightMargin = arrowMarginRight;
        lp.gravity = Gravity.RIGHT;
        this.addView(mRectangleIcon);

        // 内部 layout
        mParentLayout = new RelativeLayout(context);
        mParentLayout.setPadding(padding, padding, padding, padding);
        LayoutParams lp2 = new LayoutParams(width, height);
        mParentLayout.setLayoutParams(lp2);
        // Night mode uses an opaque dark gray; day mode uses a partly transparent black with alpha
        // 0xCC.
        int childLayoutBg = mIsNightMode ? 0xFF222222 : 0xCC000000;
        setRoundBackground(mParentLayout, childLayoutBg);
        this.addView(mParentLayout);

        // 视频免广告图标
        mVideoFreeIcon = new ImageView(context);
        // Ids are set on the icon and the button so the text column can be placed RIGHT_OF and
        // LEFT_OF them.
        mVideoFreeIcon.setId(R.id.id_book_browser_play_free_ad_icon);
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(videoFreeIconSize, videoFreeIconSize);
        mVideoFreeIcon.setLayoutParams(rLayoutParams);
        int videoFreeIcon = mIsNightMode ? R.drawable.book_browser_play_free_ad_icon_night
                : R.drawable.book_browser_play_free_ad_icon;
        mVideoFreeIcon.setBackgroundResource(videoFreeIcon);

        rLayoutParams = (RelativeLayout.LayoutParams) mVideoFreeIcon.getLayoutParams();
        // -1 is RelativeLayout.TRUE and switches the rule on, so the icon sits at the left edge,
        // vertically centered.
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        mParentLayout.addView(mVideoFreeIcon);

        // 立即领取
        mVideoFreeBtn = new TextView(context);
        mVideoFreeBtn.setId(R.id.id_book_browser_btn_free_ad_icon);
        rLayoutParams = new RelativeLayout.LayoutParams(videoFreeBtnWeight, videoFreeBtnHeight);
        mVideoFreeBtn.setLayoutParams(rLayoutParams);
        // Default label. updateSendTips and updateCountdownTips replace it, and updateTips sets it
        // back.
        mVideoFreeBtn.setText("立即领取");
        mVideoFreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int videoFreeBtnColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
        mVideoFreeBtn.setTextColor(videoFreeBtnColor);
        mVideoFreeBtn.setGravity(Gravity.CENTER);
        int videoFreeBtnBg = mIsNightMode ? R.drawable.book_browser_play_free_ad_btn_bg_night
                : R.drawable.book_browser_play_free_ad_btn_bg;
        mVideoFreeBtn.setBackgroundResource(videoFreeBtnBg);

        rLayoutParams = (RelativeLayout.LayoutParams) mVideoFreeBtn.getLayoutParams();
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        mParentLayout.addView(mVideoFreeBtn);


        // 内部 layout
        LinearLayout childLayout = new LinearLayout(context);
        childLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        childLayout.setLayoutParams(lp3);

        rLayoutParams = (RelativeLayout.LayoutParams) childLayout.getLayoutParams();
        // The column fills the width left between icon and button, with 6 dp to the icon and 20 dp
        // to the button, so long titles ellipsize instead of overlapping.
        rLayoutParams.rightMargin = videoFreeBtnMarginRight;
        rLayoutParams.leftMargin = arrowHeight;
        rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rLayoutParams.addRule(RelativeLayout.RIGHT_OF, mVideoFreeIcon.getId());
        rLayoutParams.addRule(RelativeLayout.LEFT_OF, mVideoFreeBtn.getId());

        mParentLayout.addView(childLayout);

        // 标题
        mTile = new TextView(context);
        int titleTextColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
        mTile.setTextColor(titleTextColor);
        mTile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTile.setIncludeFontPadding(false);
        // A single line with end ellipsis keeps the 57 dp box height fixed whatever the title
        // length.
        mTile.setSingleLine();
        mTile.setMaxLines(1);
        mTile.setEllipsize(TextUtils.TruncateAt.END);
        TextPaint tp = mTile.getPaint();
        // Fake bold draws a heavier stroke without needing a bold typeface.
        tp.setFakeBoldText(true);
        LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTile.setLayoutParams(llp);
        LinearLayout.LayoutParams llParams = (LayoutParams) mTile.getLayoutParams();
        llParams.bottomMargin = titleTextMarginBottom;
        childLayout.addView(mTile);

        // 副标题
        mSubtitle = new TextView(context);
        int suTitleTextColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
        mSubtitle.setTextColor(suTitleTextColor);
        mSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mSubtitle.setIncludeFontPadding(false);
        mSubtitle.setSingleLine();
        mSubtitle.setMaxLines(1);
        mSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mSubtitle.setLayoutParams(llp);
        childLayout.addView(mSubtitle);
    }

    /**
     * Starts a reward video with fixed placement keys. These are the same keys updateCountdownTips
     * passes to isRewardVideoShowing.
     */
    private void showRewardVideo() {
        VideoAdHelper.startRewardVideo("VIDEOFREE", "VIDEO_READ_PAGE", "VIDEOADFREE", 100, new Callback() {
            // Lives in the anonymous callback across calls: the reward reply sets it and the later
            // dismiss reply reads it, so a reward counts only if its reply arrives before the
            // dismiss.
            private boolean rewardResult = false;
            @Override
            public void onReply(Bundle p, Object... objects) {
                if(VideoAdHelper.isRewardCallback(p)) {
                    rewardResult = p.getBoolean("reward_video_result", false);
                    if(PluginRely.isDebuggable()) {
                        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 看激励视频获得奖励？ " + rewardResult);
                    }
                } else if(VideoAdHelper.isCallbackType(p, "param_video_callback_dismiss")) {
                    // Only a video that was rewarded and then closed notifies the owner; closing
                    // without a reward does nothing.
                    if(rewardResult) {
                        if(PluginRely.isDebuggable()) {
                            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 展示领取奖励【弹窗】 ");
                        }
                        notifyDismissed();
                    }
                }
            }
        });
    }

    /**
     * 通知弹窗消失
     */
    private void notifyDismissed() {
        // Fires the listener only once: clearing mIsShowing blocks repeats until the owner calls
        // setShowing(true) again.
        if (mIsShowing) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            mIsShowing = false;
        }
    }

    /**
     * Replaces the view background with an 8 dp rounded shape of the given ARGB color. A null view
     * is ignored, which lets onNightChanged pass mParentLayout without checking it.
     */
    public void setRoundBackground(View view, int color) {
        if (view == null) return;
        int radius = Util.dipToPixel2(8);
        view.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, radius, color));
    }

    /**
     * Reflects only the view's own visibility, which the countdown drives, unlike isShowing, which
     * reports the owner-set mIsShowing flag.
     */
    public boolean isPopupVisible() {
        return this.getVisibility() == VISIBLE;
    }

    /**
     * Reads the callback type stored under video_callback_type. A null bundle or a missing or
     * empty type gives false; otherwise the match ignores case.
     */
    public boolean isVideoCallbackType(Bundle bundle, String type) {
        if (bundle == null) {
            return false;
        }
        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return false;
        }
        return replyType.equalsIgnoreCase(type);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void registerNightObserver() {
        GlobalObserver.getInstance().registerNightChangeObserver(this);
    }

    /**
     * The owner sets this when it starts the popup flow; without it notifyDismissed never calls
     * the listener.
     */
    public void setShowing(boolean show) {
        this.mIsShowing = show;
    }

    /**
     * Sends a pop_window analytics event whose position and window_name are both the popup name.
     * Any exception while building or sending is caught and dropped, so tracking cannot stop the
     * popup from showing.
     */
    public void trackPopWindow(String windowName) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", "阅读器");//页面名称，阅读器
            object.put("position", windowName);//窗口位置
            object.put("from_page", "阅读器");//来源页面，阅读器
            object.put("from_page_type", "read");//页面类型，read
            object.put("window_name", windowName);//弹窗名称
            MineRely.sensorsTrackNoReplace("pop_window", object);
        } catch (Exception e) {

        }
    }

    /**
     * Same payload as trackPopWindow, sent under the click_window event.
     */
    public void trackClickWindow(String windowName) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", "阅读器");//页面名称，阅读器
            object.put("position", windowName);//窗口位置
            object.put("from_page", "阅读器");//来源页面，阅读器
            object.put("from_page_type", "read");//页面类型，read
            object.put("window_name", windowName);//弹窗名称
            MineRely.sensorsTrackNoReplace("click_window", object);
        } catch (Exception e) {

        }
    }

    /**
     * 赠送多少时长免广告
     */
    public SpannableString buildGiftText(int time) {
        // Example: time 30 gives "送你30分钟免广告". timeText "30分钟" is 4 chars and "送你" is 2, so the
        // span covers indices 2 to 6, exactly the minutes.
        String timeText = time + "分钟";
        StringBuilder sb = new StringBuilder();
        sb.append("送你");
        sb.append(timeText);
        sb.append("免广告");
        // start is the length of the fixed prefix; changing the prefix text means changing this
        // offset too.
        int start = 2;
        int end = timeText.length() + 2;
        String giftText = sb.toString();
        if (TextUtils.isEmpty(giftText)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(giftText);
        // The highlight color is fixed into the span when the text is built, so a night change
        // needs a rebuild, which onNightChanged does through mRewardType.
        int color = mIsNightMode ? 0xff8f3200 : 0xffff900d;
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Records what was built so onNightChanged can rebuild it.
        mGiftTime = time;
        mRewardType = 1;
        return  spannableString;
    }

    /**
     * 继续刷视频再得多少时长免广告
     */
    public SpannableString buildContinueText(int time) {
        // The prefix "继续刷视频再得" is 7 chars, hence start 7. For example, time 15 gives a span from 7
        // to 11 over "15分钟".
        String timeText = time + "分钟";
        StringBuilder sb = new StringBuilder();
        sb.append("继续刷视频再得");
        sb.append(timeText);
        sb.append("免广告");
        int start = 7;
        int end = timeText.length() + 7;
        String giftText = sb.toString();
        if (TextUtils.isEmpty(giftText)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(giftText);
        int color = mIsNightMode ? 0xff8f3200 : 0xffff900d;
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGiftTime = time;
        mRewardType = 2;
        return  spannableString;
    }

    @Override
    public void onClick(View v) {
        // Tracking must happen before showAdWall, because its cancelTimerAndHide resets
        // mCurPopType to 0. Type 0 sends no event; any value outside 1 to 3 sends an empty name.
        if(mCurPopType != 0) {
            String windowName = mCurPopType == 1 ? "提示总累计时长弹窗"
                    : mCurPopType == 2 ? "提示赠送时长弹窗"
                    : mCurPopType == 3 ? "提示单次时长弹窗" : "";
            trackClickWindow(windowName);
        }
        showAdWall();
    }

    /**
     * Hides the card first, then asks AdUtil whether the VIDEOScPageTextLink_GGQ entry should open
     * an ad wall. The reply is handled on the UI thread, which either opens the ad wall or falls
     * back to a reward video. Both paths reach notifyDismissed only when a reward is confirmed.
     */
    public void showAdWall() {
        cancelTimerAndHide();
        AdUtil.judgeShowAdWall("VIDEOScPageTextLink_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle p, Object... objects) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 判断展示广告墙 还是 激励视频
                        boolean isShowAdWall = false;
                        if (p != null) {
                            // A null reply or a missing flag means the reward video path is taken.
                            isShowAdWall = p.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        if(PluginRely.isDebuggable()) {
                            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 当前展示：" + (isShowAdWall ? "广告墙" : "激励视频"));
                        }

                        if (isShowAdWall) {
                            MineRely.startAdWall("VIDEOADFREE_GGQ", p, new Callback() {
                                @Override
                                public void onReply(Bundle bundle, Object... objects) {
                                    if(PluginRely.isDebuggable()) {
                                        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 广告墙关闭 ");
                                    }
                                    // The ad wall reply counts only when its command string equals
                                    // the reward-count key. A non-zero count under that key then
                                    // means rewarded: count 1 notifies, count 0 does not.
                                    boolean current = "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                                            .equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
                                    if(PluginRely.isDebuggable()) {
                                        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 广告墙关闭 " + current);
                                    }
                                    if (current) {
                                        int num = bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0);
                                        boolean hasReward = num != 0;
                                        if(PluginRely.isDebuggable()) {
                                            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 成功获取奖励？ " + hasReward);
                                        }
                                        if (hasReward) {
                                            // Posted to the UI thread so the listener runs there,
                                            // whatever thread delivered the ad wall reply.
                                            PluginRely.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(PluginRely.isDebuggable()) {
                                                        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 展示领取奖励【弹窗】 ");
                                                    }
                                                    notifyDismissed();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else {
                            showRewardVideo();
                        }
                        // A second hide, in case the card was shown again between the request and
                        // this reply.
                        if(FreeAdNotificationLayout.this.getVisibility() == VISIBLE) {
                            FreeAdNotificationLayout.this.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The owner must call this to stop night notifications; nothing in this class calls it.
     */
    public void unregisterNightObserver() {
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
    }

    @Override
    public void onNightChanged() {
        // Re-reads night mode from config, then repeats initView's choices for each child.
        mIsNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (mRectangleIcon != null) {
            int rectangleResId = mIsNightMode ? R.drawable.book_browser_rectangle_icon_night
                    : R.drawable.book_browser_rectangle_icon;
            mRectangleIcon.setImageResource(rectangleResId);
        }
        int childLayoutBg = mIsNightMode ? 0xFF222222 : 0xCC000000;
        setRoundBackground(mParentLayout, childLayoutBg);

        if (mVideoFreeIcon != null) {
            int videoFreeIcon = mIsNightMode ? R.drawable.book_browser_play_free_ad_icon_night
                    : R.drawable.book_browser_play_free_ad_icon;
            mVideoFreeIcon.setBackgroundResource(videoFreeIcon);
        }
        if (mVideoFreeBtn != null) {
            int videoFreeBtnColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
            mVideoFreeBtn.setTextColor(videoFreeBtnColor);

            int videoFreeBtnBg = mIsNightMode ? R.drawable.book_browser_play_free_ad_btn_bg_night
                    : R.drawable.book_browser_play_free_ad_btn_bg;
            mVideoFreeBtn.setBackgroundResource(videoFreeBtnBg);
        }
        if (mTile != null) {
            int titleTextColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
            mTile.setTextColor(titleTextColor);

            // Rebuilds the title with the current highlight color from the stored type and
            // minutes. The subtitle is plain text and only needs recoloring.
            switch (mRewardType) {
                case 1:
                    mTile.setText(buildGiftText(mGiftTime));
                    break;
                case 2:
                    mTile.setText(buildContinueText(mGiftTime));
                    break;
                case 3:
                    mTile.setText(buildAccumulateText(mGiftTime));
                    break;
                default:
                    break;
            }
        }
        if (mSubtitle != null) {
            int suTitleTextColor = mIsNightMode ? 0xff8d8d8d : 0xffffffff;
            mSubtitle.setTextColor(suTitleTextColor);
        }
    }

    public FreeAdNotificationLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeAdNotificationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so each instance builds its children and subscribes to
        // night changes when it is created.
        initView(context);
    }

    /**
     * 启动倒计时
     */
    public void startCountdown(long timer) {
        // A zero duration returns before touching any existing timer, so a running timer keeps
        // going.
        if(timer == 0) {
            return;
        }

        // Cancelling first stops the old timer's onFinish from hiding the card or clearing
        // mCurPopType after the new popup is set.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }

        // Ticks every second, and each tick sets VISIBLE, so the card shows once the timer runs
        // and stays up for timer milliseconds. onFinish hides it and clears mCurPopType, which
        // reopens the gate for the update methods.
        mCountDownTimer = new CountDownTimer(timer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                FreeAdNotificationLayout.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mCurPopType = 0;
                FreeAdNotificationLayout.this.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * 展示提示累计时长弹窗
     */
    public void updateTips(Bundle rewardMode) {
        if (PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "updateTips### curPopType " + mCurPopType + " 策略 is NULL： " + (rewardMode == null) + " 当前有弹窗弹出？" + GlobalFieldRely.isShowingGlobalDialog);
        }
        // Any popup already counting down blocks this one; mCurPopType returns to 0 only through
        // the timer's onFinish, which cancelTimerAndHide also runs.
        if(mCurPopType != 0) {
            return;
        }
        // Also skipped when there are no settings or while a global dialog is up.
        if (rewardMode == null || GlobalFieldRely.isShowingGlobalDialog) {
            return; // 当前有弹窗弹出
        }
        String rewardModeName = rewardMode.getString("params_exempt_ad_time_reward_mode", "");
        boolean rewardModeEcpm = rewardMode.getBoolean("params_exempt_ad_time_reward_mode_ecpm", false);
        int rewardMinReward = rewardMode.getInt("params_exempt_ad_time_min_reward", 0);
        int rewardNormalReward = rewardMode.getInt("params_exempt_ad_time_normal_reward", 0);
        int rewardMinRewardCount = rewardMode.getInt("params_exempt_ad_time_min_reward_count", 0);
        // Total minutes a full run of rewarded videos yields: the per-video reward times the
        // count, using the minimum reward in ecpm mode and the normal reward otherwise. Example:
        // ecpm false, normal 10, count 3 gives 30. A total of zero returns without showing
        // anything.
        int rewardCountTime = rewardModeEcpm ? (rewardMinReward * rewardMinRewardCount) : (rewardNormalReward * rewardMinRewardCount);
        if(PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " updateTips### 奖励模式：" + rewardModeName +  " ecpm 奖励 ？" + rewardModeEcpm + " 最小奖励值 " + rewardMinReward + " 固定奖励值 " + rewardNormalReward + " 最小奖励次数 " + rewardMinRewardCount + " 展示值： " + rewardCountTime);
        }
        if(rewardCountTime == 0) {
            return;
        }
        if (this.mTile != null) {
            this.mTile.setText(buildAccumulateText(rewardCountTime));
        }
        if (this.mSubtitle != null) {
            // The subtitle uses the per-video figure that fed the total, for example 10 in the
            // case above.
            this.mSubtitle.setText("看1个视频至少得" + (rewardModeEcpm ? rewardMinReward : rewardNormalReward) + "分钟");
        }
        if (this.mVideoFreeBtn != null) {
            this.mVideoFreeBtn.setText("立即领取");
        }
        // Set before the 5 s countdown starts, so later update calls see the popup as active.
        mCurPopType = 1;

        startCountdown(5 * 1000);
        trackPopWindow("提示总累计时长弹窗");
    }

    /**
     * 根据rewardMode展示给予多少分钟弹窗
     * @param time 赠送时长
     */
    public void updateSendTips(Bundle rewardMode, int time) {
        if(PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "updateSendTips### curPopType " + mCurPopType + " 赠送时间 " + time + " 策略 is NULL： " + (rewardMode == null) + " 当前有弹窗弹出？" + GlobalFieldRely.isShowingGlobalDialog);
        }
        // Same gates as updateTips, but with no zero check: the title comes from the given time,
        // and the subtitle shows the total even when it is 0.
        if(mCurPopType != 0) {
            return;
        }
        if(rewardMode == null || GlobalFieldRely.isShowingGlobalDialog) {
           return; // 当前有弹窗弹出
        }
        String rewardModeName = rewardMode.getString("params_exempt_ad_time_reward_mode", "");
        boolean rewardModeEcpm = rewardMode.getBoolean("params_exempt_ad_time_reward_mode_ecpm", false);
        int rewardMinReward = rewardMode.getInt("params_exempt_ad_time_min_reward", 0);
        int rewardNormalReward = rewardMode.getInt("params_exempt_ad_time_normal_reward", 0);
        int rewardMinRewardCount = rewardMode.getInt("params_exempt_ad_time_min_reward_count", 0);
        // Same total as in updateTips; here it is used only in the subtitle.
        int rewardCountTime = rewardModeEcpm ? (rewardMinReward * rewardMinRewardCount) : (rewardNormalReward * rewardMinRewardCount);
        if(PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " updateSendTips### 奖励模式：" + rewardModeName +  " ecpm 奖励？" + rewardModeEcpm + " 最小奖励值 " + rewardMinReward + " 固定奖励值 " + rewardNormalReward + " 至少奖励次数 " + rewardMinRewardCount + " 展示值： " + rewardCountTime);
        }
        if (this.mTile != null) {
            // buildGiftText sets mRewardType to 1, so a night change rebuilds this gift title.
            this.mTile.setText(buildGiftText(time));
        }
        if (this.mSubtitle != null) {
            String text = rewardCountTime + "分钟";
            this.mSubtitle.setText("刷视频累计可得" + text + "免广告");
        }
        if (this.mVideoFreeBtn != null) {
            this.mVideoFreeBtn.setText("继续领取");
        }
        mCurPopType = 2;

        startCountdown(5 * 1000);
        trackPopWindow("提示赠送时长弹窗");
    }

    /**
     * 根据剩余时长展示激励视频免广告过度弹窗
     * @param endTime 剩余时长
     */
    public void updateCountdownTips(Bundle rewardMode, long endTime) {
        // Checked with the same placement keys that showRewardVideo uses.
        boolean progress = VideoAdHelper.isRewardVideoShowing("VIDEOFREE", "VIDEO_READ_PAGE", "VIDEOADFREE", 100, null);
        if(PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "updateCdtTips### curPopType " + mCurPopType + " 策略 is NULL： " + (rewardMode == null) + " 当前有弹窗弹出？" + GlobalFieldRely.isShowingGlobalDialog + " 有激励视频正在展示 " + progress);
        }
        // Unlike the other update methods, a blocked call here also hides an already visible card,
        // taking it down while a global dialog or video is up.
        if(rewardMode == null || GlobalFieldRely.isShowingGlobalDialog || progress) {
            if(this.getVisibility() == VISIBLE) {
                this.setVisibility(View.GONE);
            }
            return; // 当前有弹窗弹出
        }
        if(mCurPopType != 0) {
            // While its own type 3 popup is visible, repeated calls only refresh the
            // remaining-time subtitle; other active types are left alone.
            if(mCurPopType == 3 && isPopupVisible()) {
                if (this.mSubtitle != null) { // 更新下时长
                    this.mSubtitle.setText("剩余免广告时长 " + AdUtil.getTimeFormatNoZero(endTime));
                }
            }
            return;
        }
        String rewardModeName = rewardMode.getString("params_exempt_ad_time_reward_mode", "");
        boolean rewardModeEcpm = rewardMode.getBoolean("params_exempt_ad_time_reward_mode_ecpm", false);
        int rewardMinReward = rewardMode.getInt("params_exempt_ad_time_min_reward", 0);
        int rewardNormalReward = rewardMode.getInt("params_exempt_ad_time_normal_reward", 0);
        int rewardMinRewardCount = rewardMode.getInt("params_exempt_ad_time_min_reward_count", 0);
        int rewardCountTime = rewardModeEcpm ? (rewardMinReward * rewardMinRewardCount) : (rewardNormalReward * rewardMinRewardCount);
        if(PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " updateCdtTips### 奖励模式：" + rewardModeName +  " ecpm 奖励？" + rewardModeEcpm + " 最小奖励值 " + rewardMinReward + " 固定奖励值 " + rewardNormalReward + " 至少奖励次数 " + rewardMinRewardCount + " 展示值： " + rewardCountTime);
        }
        if(rewardCountTime == 0) {
            return;
        }
        if (this.mTile != null) {
            // The title comes from buildContinueText, which records type 2 for night rebuilds,
            // although the popup kind stored is 3.
            this.mTile.setText(buildContinueText(rewardCountTime));
        }
        if (this.mSubtitle != null) {
            this.mSubtitle.setText("剩余免广告时长 " + AdUtil.getTimeFormatNoZero(endTime));
        }
        if (this.mVideoFreeBtn != null) {
            this.mVideoFreeBtn.setText("继续领取");
        }
        mCurPopType = 3;

        // The remaining free time itself is the display duration, in the milliseconds
        // CountDownTimer takes, so the card stays until that time runs out unless
        // cancelTimerAndHide runs first.
        startCountdown(endTime);
        trackPopWindow("提示单次时长弹窗");
    }

    /**
     * 取消倒计时并隐藏弹窗
     */
    public void cancelTimerAndHide() {
        // cancel stops further ticks; onFinish is then run by hand to reset mCurPopType and hide
        // the card, the same cleanup a natural finish does.
        if(this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
            this.mCountDownTimer.onFinish();
            this.mCountDownTimer = null;
        }
        // Hides the card even when no timer existed.
        this.setVisibility(GONE);
    }

    /**
     * 累计总时长
     */
    public SpannableString buildAccumulateText(int time) {
        // The prefix "刷视频累计可得" is 7 chars, so time 30 highlights indices 7 to 11. updateSendTips
        // builds the same sentence as plain subtitle text, without a span.
        String timeText = time + "分钟";
        StringBuilder sb = new StringBuilder();
        sb.append("刷视频累计可得");
        sb.append(timeText);
        sb.append("免广告");
        int start = 7;
        int end = timeText.length() + 7;
        String giftText = sb.toString();
        if (TextUtils.isEmpty(giftText)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(giftText);
        int color = mIsNightMode ? 0xff8f3200 : 0xffff900d;
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGiftTime = time;
        mRewardType = 3;
        return  spannableString;
    }
}
