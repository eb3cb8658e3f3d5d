/*
 * Builds, entirely in code, the header of a text-to-speech player screen. It holds a cover, the
 * chapter and book titles, an add-to-shelf button, and a card showing the remaining free listening
 * time with buttons to earn more through membership, a rewarded video or an ad wall. The
 * constructor creates the views and then reads the cached TTS strategy bundle to pick button texts
 * and group visibility. Callers push data through bindVoicePlay and updateTimerCard and wire
 * clicks through bindClickListeners. The asynchronous ad-wall check and the per-second cooldown
 * timer write shared fields, then both redraw through updateUnlockTimeButton and
 * refreshUnlockButton, which also refresh the button of the unlock dialog while it is open.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.bean.AdReservoirData;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Every child view is added in buildLayout, and each one that other views constrain against gets a
 * resource ID.
 */
public class PlayerHeaderLayoutNew extends ConstraintLayout {
    /**
     * Pixel sizes converted from dip in the constructor; iconSize and iconTop set the bounds of
     * the arrow drawables that updateUnlockTimeButton swaps in.
     */
    int iconSize;
    int vipRowHeight;
    int horizontalPadding;
    int rowMargin;
    int timePopTopMargin;
    int smallSpacing;
    int popPadding;
    int popVerticalPadding;
    int iconTop;

    /**
     * The cover is a fixed 52dp square, converted to pixels once when the class loads;
     * getCoverHeight exposes the height.
     */
    private static final int coverWidth = Util.dipToPixel2(52);
    private static final int coverHeight = Util.dipToPixel2(52);

    /**
     * Button names sent as the "button" property by trackClick and trackGet.
     */
    private static final String newsButtonLabel = "看资讯按钮";
    private static final String videoButtonLabel = "激励视频按钮";
    private static final String memberButtonLabel = "会员按钮";
    private static final String adButtonLabel = "看广告按钮";

    private FrameLayout leftFrame;
    private TextView memberUnlockText;
    public TextView chapterText;
    public TextView bookNameText;
    private TextView addShelfButton;
    public BookCornersView bookCornersView;

    // 解锁按钮
    private LinearLayout rightContainer;
    /**
     * Horizontal row inside the time card: the member frame on the left, a thin divider, then the
     * unlock container on the right.
     */
    private LinearLayout buttonRow;
    private TextView unlockTimeText;
    /**
     * The arrow at the end of the unlock text; updateUnlockTimeButton switches it between the
     * light drawable and the gray, disabled-looking one.
     */
    private ImageView arrowImage;

    private ConstraintLayout timeCardLayout;

    // 时间信息
    private TextView timeText, timePopText;

    /**
     * At most one timer runs, because updateCountDown cancels the previous one before it starts a
     * new one.
     */
    private CountDownTimer countDownTimer;

    private RelativeLayout vipRow;

    /**
     * Holds the ad-wall dialog while it exists; dismissDialog sets it back to null, so a null
     * value means no dialog.
     */
    private AlertDialog unlockDialog;

    /**
     * bonusGroup shows or hides the VIP row and the spacer below it; timerGroup shows or hides the
     * whole time card, because Group visibility applies to every referenced ID.
     */
    private Group bonusGroup, timerGroup;

    // 是否用广告墙3替换激励视频
    private boolean replaceWithAdWall;

    // 广告墙入口类型为 2 且策略可用
    private boolean adWallAvailable;
    private String adWallBtnText;
    private String adWallTitle;

    // 是否展示广告墙入口
    private boolean adWallShown;

    // 准备好的广告墙Bundle
    private Bundle adWallBundle;

    // 观看间隔倒计时是否结束
    private boolean isTimerFinished;

    // 是否已经预加载广告墙
    private boolean preloadedAdWall;

    // 单次看视频奖励分钟数
    private int maxRewardMinutes;

    // 广告墙事件样式：1 或 2
    private int adWallStyle;

    private boolean adWallEnabled;

    private ReservoirManager reservoirManager;

    /**
     * Public controller reference returned by getPresenter; nothing in this class assigns it.
     */
    public TtsPlayerController presenter;

    /**
     * The last non-null VoicePlay passed to bindVoicePlay. The reservoir exposure events read its
     * bookName, bookId and chapterId with no null check, so a bind must come before those events
     * fire.
     */
    private TTSPlayPage.VoicePlay currentVoicePlay;
    /**
     * True when updateReservoirText wrote unlockBtnText. In that case the reservoir text takes
     * priority over every ad-wall and video text in updateUnlockTimeButton.
     */
    private boolean reservoirTextShown;

    /**
     * memberText labels the left button at build time. unlockBtnText is the normal right-hand
     * text. pendingBtnText replaces it during the cooldown, and unlockHintText is the dialog
     * button text during the cooldown.
     */
    private String memberText;
    private String unlockBtnText;
    private String pendingBtnText;
    private String unlockHintText;


    private final String memberFreeLabel = "开会员免广告";
    private final String videoTimeLabel = "看视频得时长";

    /**
     * The last time string passed to updateTimerText, kept so that a repeated value skips the
     * redraw.
     */
    private String lastTickTime;
    private String adWallDescText;
    /**
     * Lazily filled by getTtsConfig. While the fetch returns null, every later call fetches again.
     */
    private Bundle ttsConfigBundle;

    /**
     * A value of 2 selects the layout with a separate VIP row and split click targets.
     * initButtonContent forces it to 0 whenever the ad wall does not replace the video.
     */
    private int adWallPlayStyle;
    /**
     * The timerGroup visibility read by initButtonContent before it changes it. updateTimerCard
     * compares it with the current value to detect a GONE to VISIBLE transition.
     */
    private int previousTimerVisibility;

    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defaults must be set before buildLayout, because buildLayout reads memberText,
     * unlockBtnText and iconTop. initButtonContent must run after buildLayout, because it sets
     * visibility on the groups created there. isTimerFinished starts true, so unlocking is allowed
     * until updateCountDown finds a cooldown.
     */
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconSize = Util.dipToPixel2(12);
        vipRowHeight = Util.dipToPixel2(44);
        horizontalPadding = Util.dipToPixel2(24);
        rowMargin = Util.dipToPixel2(18);
        timePopTopMargin = Util.dipToPixel2(26);
        smallSpacing = Util.dipToPixel2(10);
        popPadding = Util.dipToPixel2(8);
        popVerticalPadding = Util.dipToPixel2(4);
        iconTop = Util.dipToPixel2(1);
        memberText = "开会员免广告";
        unlockBtnText = "看视频得时长";
        pendingBtnText = "看视频得时长";
        isTimerFinished = true;
        adWallBtnText = "";
        adWallTitle = "";
        preloadedAdWall = false;
        reservoirTextShown = false;
        lastTickTime = "";
        adWallDescText = "";
        buildLayout(context);
        initButtonContent();
    }

    // 工具
    private String getFreeTimeLabel() {
        return "剩余免费时长";
    }

    /**
     * Colours only the highlight in orange. With a 4-character prefix and the highlight "30分钟",
     * the span runs from index 4 to the end of the combined string.
     */
    private static SpannableString buildColoredText(String prefix, String highlight) {
        String combined = prefix + highlight;
        SpannableString spannableString = new SpannableString(combined);
        int start = prefix.length();
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF900D), start, combined.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * maxRewardMinutes keeps its default of 0 until initButtonContent reads a positive
     * single-convert duration, so before that the text reads 0 minutes.
     */
    private String getVideoUnlockText() {
        return "看视频解锁" + maxRewardMinutes + "分钟";
    }

    /**
     * Inflates the dialog layout and stores its video button in the unlockButton field, so that
     * later updateUnlockButton calls can refresh the button while the dialog is open. The headline
     * uses the larger of the ad-wall reward and the video reward. With a wall reward of 20 and a
     * video reward of 15, it reads "免费解锁20分钟" with "20分钟" coloured.
     */
    private View buildDialogView() {
        View dialogView = inflate(getContext(), R.layout.dialog_video_ad_wall, null);
        NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12.0F), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView close = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(close, PluginRely.getEnableNight());

        TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView contentDesc = dialogView.findViewById(R.id.Id_dialog_content_tv);
        TextView contentTip = dialogView.findViewById(R.id.Id_dialog_content_tip);

        TextView watchAdWallBtn = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        unlockButton = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad);

        int time1 = AdUtil.getAdWallRewardCount(adWallBundle);
        int time2 = maxRewardMinutes;
        int newTime = Math.max(time1, time2);
        title.setText("看一段广告，领取更多听书时长");
        contentDesc.setText(buildColoredText("免费解锁", newTime + "分钟"));
        watchAdWallBtn.setText("看资讯解锁" + time1 + "分钟");
        // When the ad wall replaces the video, the wall button shows the configured text and an
        // ad-wall entrance event fires as the dialog view is built.
        if (replaceWithAdWall) {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            watchAdWallBtn.setText(adWallBtnText);
        }
        // Passes false so the update is not blocked by the dialog-showing check, because the
        // dialog is not shown yet at this point.
        updateUnlockButton(false);
        watchAdWallBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
        // One listener serves all three controls and tells them apart by identity. The video
        // button closes the dialog only when onVideoButtonClick accepts the click, while the
        // ad-wall button always closes it after launching.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (close == v) {
                    dismissDialog();
                } else if (unlockButton == v) {
                    boolean b = onVideoButtonClick();
                    if (b) {
                        dismissDialog();
                    }
                } else if (watchAdWallBtn == v) {
                    if (replaceWithAdWall) {
                        launchAdWall();
                    } else {
                        startAdWall();
                    }
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        watchAdWallBtn.setOnClickListener(l);
        unlockButton.setOnClickListener(l);
        close.setOnClickListener(l);
        return dialogView;
    }

    /**
     * isAdWallEnabled returns true unconditionally, so the result depends on a strategy bundle
     * being available and on the cooldown being over.
     */
    private boolean isUnlockAvailable() {
        return getTtsConfig() != null
                && isAdWallEnabled()
                && isTimerFinished;
    }

    /**
     * Caches the first non-null strategy bundle; a null result is not cached, so the next call
     * fetches again.
     */
    private Bundle getTtsConfig() {
        if (ttsConfigBundle == null) {
            ttsConfigBundle = VideoAdHelper.getTtsStrategy();
        }
        return ttsConfigBundle;
    }

    /**
     * The finally block clears the reference even when dismiss throws, so isDialogShowing reports
     * false afterwards.
     */
    private void dismissDialog() {
        try {
            if (unlockDialog != null && unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            unlockDialog = null;
        }
    }

    /**
     * A dead network only shows a toast. Otherwise a bundle with bottom animations and the scene
     * and position keys is prepared, and the start command is added and sent only when a proxy was
     * created.
     */
    private void launchAdWall() {
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }

        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        //入场动画、出场动画
        bundle.putBoolean("inBottomAnim", true);
        bundle.putBoolean("outBottomAnim", true);
        //来源场景
        bundle.putString("scene", "听书时长解锁");
        //来源入口
        bundle.putString("show_position", "AD_FLOW_WALL");

        if (adProxy != null) {
            bundle.putString("transact_command", "command_start_ad_wall3");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * Passes true, so the dialog button is repainted only while the dialog is showing.
     */
    private void refreshUnlockButton() {
        updateUnlockButton(true);
    }

    /**
     * @return true 表示已根据蓄水池逻辑设置了按钮文案，false 表示未处理（将执行原有的按钮逻辑）
     */
    private boolean updateReservoirText(Bundle config) {
        if (!ReservoirManager.isSupportReservoir(config)) {
            return false;
        }

        // The key includes today's date, so the completed-task index starts over each day.
        String todayDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelper sp = SPHelper.getInstance();
        String key = "SP_RESERVOIR_TASK_DONE_INDEX_" + todayDate;
        int index = sp.getInt(key, -1);
        String taskJson = config.getString("param_tts_reservoir_task", "");
        List<AdReservoirData> taskList = JSON.parseArray(taskJson, AdReservoirData.class);

        // With a null or empty task list the method returns false, and the normal ad-wall or video
        // text is used instead.
        if (taskList == null || taskList.size() == 0) {
            LOG.W("ReservoirManager", "updateReservoirModeBtnText: 任务列表为空，返回false");
            return false;
        }

        // An index at or past the last position means every task in the list is done today.
        if (index >= taskList.size() - 1) {
            unlockBtnText = "看视频领免费时长";
            return true;
        }

        long millis = getFreeTimeLimit();
        // A missing limit reads as 0. Then the remaining time is never below the limit for a
        // non-negative duration, so the "listen N minutes" branch is chosen.
        long limitMin = config.getInt("param_tts_entrance_title_limit", 0);
        long minutes = millis / 60000L;

        // Example: 15 minutes left (900000 ms) against a limit of 20 is below the limit, so the
        // next task's text is shown.
        if (millis < limitMin * 60000L) {
            // Here index is less than size minus 1, so index + 1 is still a valid element.
            AdReservoirData currentTask = taskList.get(index + 1);
            if (currentTask == null) {
                LOG.E("ReservoirManager", "updateReservoirModeBtnText: 当前任务数据为空，返回false");
                return false;
            }
            // The reward is base plus add; an ad type of 0 means video and any other value means
            // news content.
            int rewardCount = currentTask.getBaseRewardVal() + currentTask.getAddRewardVal();
            String typeStr = currentTask.getAdType() == 0 ? "视频" : "资讯";
            unlockBtnText = "看" + typeStr + "领取" + rewardCount + "分钟";
            return true;
        } else {
            // Example: 25 minutes left with a limit of 20 gives 25 - 20 + 1 = 6, so the text asks
            // for 6 more minutes of listening.
            long keepDoTime = minutes - limitMin + 1;
            unlockBtnText = "听书" + keepDoTime + "分钟后可继续做任务";
            return true;
        }
    }

    /**
     * Redraws the right-hand unlock text, its colour and arrow, and the left label in one of three
     * modes. Reservoir text takes priority. Next comes layout style 2, with the ad-wall title on
     * the left. Otherwise the default layout is used, where the ad-wall texts come before the
     * video text. Dimmed white text and the gray arrow mark the button as unavailable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateUnlockTimeButton() {
        if (unlockTimeText == null) {
            LOG.E("ReservoirManager", "updateVideoBtn: mTvUnlockTimeBtn is null，无法更新文案");
            return;
        }

        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        int textColor = Color.WHITE;
        String unlockText;

        // The assignment only triggers the lazy fetch; the next line reads the same bundle again.
        ttsConfigBundle = getTtsConfig();

        Bundle ttsConfig = getTtsConfig();
        if (ttsConfig != null) {
            // With no strategy bundle, reservoirTextShown keeps its value from the previous call.
            reservoirTextShown = updateReservoirText(ttsConfig);
        }

        if (reservoirTextShown) {
            memberUnlockText.setText("开会员无限畅听");
            unlockText = unlockBtnText;
        } else if (adWallPlayStyle == 2) {
            memberUnlockText.setText(adWallTitle);
            memberUnlockText.setTextColor(Color.WHITE);
            Drawable rightDrawable1 = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
            rightDrawable1.setBounds(0, iconTop, iconSize, iconSize + iconTop);
            memberUnlockText.setCompoundDrawables(null, null, rightDrawable1, null);
            // Because isAdWallEnabled is true, the countdown text replaces the normal text
            // whenever the cooldown is running.
            unlockText = (!isTimerFinished && isAdWallEnabled()) ? pendingBtnText : unlockBtnText;
            if (!isTimerFinished) {
                rightDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                textColor = 0x4DFFFFFF;
            }
        } else {
            if (replaceWithAdWall) {
                unlockText = adWallBtnText;
            } else if (adWallShown && adWallAvailable) {
                unlockText = adWallDescText;
            } else if (adWallShown) {
                unlockText = adWallDescText;
            } else {
                unlockText = (!isTimerFinished && isAdWallEnabled()) ? pendingBtnText : unlockBtnText;
                if (!isTimerFinished) {
                    rightDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                    textColor = 0x4DFFFFFF;
                }
            }

            // A missing strategy bundle dims the button even when an ad-wall text was chosen
            // above.
            if (!isAdWallEnabled() || getTtsConfig() == null) {
                rightDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                textColor = 0x4DFFFFFF;
            }
            memberUnlockText.setText("开会员无限畅听");
        }

        rightDrawable.setBounds(0, iconTop, iconSize, iconSize + iconTop);
        unlockTimeText.setText(unlockText);
        unlockTimeText.setTextColor(textColor);
        arrowImage.setImageDrawable(rightDrawable);
    }

    /**
     * Shows the "extra minutes" badge on the time card. It is hidden when nothing has been sent
     * today, when the user has the no-ad privilege or when free listening is active. It is shown
     * only when the strategy merges video and sets a positive daily gift time. Each showing stores
     * today's pop-tip count as 1. If the bundle is missing or merging is off, the method returns
     * without changing what the badge already shows.
     */
    private void updateGiftPopTip() {
        int todaySendCount = AdUtil.getTodayCount("param_video_today_send_sign");
        boolean isBenefit = PrivilegeManager.getInstance().hasNoAdPrivilege();
        if (todaySendCount == 0 || isBenefit) {
            if (timePopText != null) {
                timePopText.setText("");
                timePopText.setBackgroundDrawable(null);
                timePopText.setVisibility(View.GONE);
            }
            return;
        }

        if (PrivilegeManager.getInstance().isFreeListenActive()) {
            if (timePopText != null) {
                timePopText.setText("");
                timePopText.setBackgroundDrawable(null);
                timePopText.setVisibility(View.GONE);
            }
            return;
        }

        Bundle bundle = getTtsConfig();
        if (bundle == null || !(bundle.getInt("param_tts_video_is_merge_video", 0) == 1)) {
            return;
        }
        int giftTime = bundle.getInt("param_tts_video_single_day_gift_time", 0);
        if (giftTime <= 0 || timePopText == null) {
            return;
        }

        AdUtil.setTodayCount("param_video_today_send_pop_tip", 1);
        timePopText.setVisibility(View.VISIBLE);

        timePopText.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
        timePopText.setText("多送" + giftTime + "分钟");
    }

    /**
     * expose=true is the refresh path, which does nothing unless the dialog is visible;
     * buildDialogView passes false while it builds. An available unlock gets dark text. Otherwise
     * the text is dimmed and shows the countdown hint during the cooldown, or the normal unlock
     * text when the hint is empty.
     */
    private void updateUnlockButton(boolean expose) {
        if (expose && !isDialogShowing()) {
            return;
        }
        if (unlockButton == null) {
            return;
        }

        int textColor;
        String buttonText;

        if (isUnlockAvailable()) {
            textColor = 0xFF222222;
            buttonText = getVideoUnlockText();
        } else {
            textColor = 0x4D333333;
            if (isTimerFinished) {
                buttonText = getVideoUnlockText();
            } else {
                buttonText = TextUtils.isEmpty(unlockHintText) ? getVideoUnlockText() : unlockHintText;
            }
        }

        unlockButton.setText(buttonText);
        unlockButton.setTextColor(textColor);
        unlockButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
    }

    /**
     * Forwards to the external click listener as if the right container had been clicked, so the
     * outer handler sees a single view for this action. It returns true even when no listener is
     * bound.
     */
    private boolean onVideoButtonClick() {
        if (!isUnlockAvailable()) {
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (clickListener != null) {
            clickListener.onClick(getRightContainer());
        }
        return true;
    }

    private boolean isDialogShowing() {
        return unlockDialog != null && unlockDialog.isShowing();
    }

    /**
     * The video button inside the dialog; each buildDialogView call replaces it, and it stays null
     * until the first dialog is built.
     */
    private TextView unlockButton;
    /**
     * Set by bindClickListeners and reused by onVideoButtonClick.
     */
    private View.OnClickListener clickListener;


    /**
     * Lays out the cover at top left, a title column between the cover and the shelf button, and a
     * nested ConstraintLayout below the cover. That nested layout holds the time card, the unlock
     * button row, the VIP row and the two Groups. Width 0 on constrained children means they
     * stretch between their start and end anchors.
     */
    private void buildLayout(Context context) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(-1, -2);
        setLayoutParams(containerParams);
        int marginhor = Util.dipToPixel2(16);
        int marginVer = Util.dipToPixel2(14);
        int marginVer_1 = Util.dipToPixel2(20);
        // Despite the name this is 12dp. It is reused for the side padding, the title margins, the
        // arrow sizes and the spacer heights.
        int margin_8 = Util.dipToPixel2(12); // 封面距离左右
        int marginCard = Util.dipToPixel2(21);
        setPadding(margin_8, 0, margin_8, 0);

        bookCornersView = new BookCornersView(context);
        bookCornersView.setId(R.id.id_iv_cover);
        bookCornersView.setCornerEnabled(true);
        bookCornersView.setRoundCorners(Util.dipToPixel2(4), 15);
        LayoutParams coverParams = new LayoutParams(coverWidth, coverHeight);
        coverParams.startToStart = ConstraintSet.PARENT_ID;
        coverParams.topToTop = ConstraintSet.PARENT_ID;
        addView(bookCornersView, coverParams);
        // 包含书籍章名
        chapterTitleContainer = new LinearLayout(getContext());
        chapterTitleContainer.setId(R.id.id_chapter_title_container);
        chapterTitleContainer.setOrientation(LinearLayout.VERTICAL);
        // Width 0 stretches the title column between the end of the cover and the start of the
        // shelf button.
        LayoutParams chapterTitleParams = new LayoutParams(0, -2);
        chapterTitleParams.startToEnd = R.id.id_iv_cover;
        chapterTitleParams.topToTop = R.id.id_iv_cover;
        chapterTitleParams.endToStart = R.id.listen_add_bkshelf;
        chapterTitleParams.leftMargin = margin_8;
        chapterTitleParams.rightMargin = margin_8;
        addView(chapterTitleContainer, chapterTitleParams);
        // 包含章名
        chapterText = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        chapterText.setMaxLines(1);
        chapterText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        chapterText.setMarqueeRepeatLimit(-1);
        chapterText.setSingleLine();
        chapterText.requestFocus();
        chapterText.setFocusableInTouchMode(true);
        chapterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        chapterText.setIncludeFontPadding(false);
        chapterText.setTextColor(0xE5FFFFFF);
        ViewGroup.LayoutParams textLpChapter = new ViewGroup.LayoutParams(-2, -2);
        chapterTitleContainer.addView(chapterText, textLpChapter);

        // 查看详情
        bookNameText = new TextView(context);
        bookNameText.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        bookNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        bookNameText.setSingleLine();
        bookNameText.setEllipsize(TextUtils.TruncateAt.END);
        bookNameText.setIncludeFontPadding(false);

        Drawable unlockArrow = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // The 4dp left offset in the bounds leaves a gap between the book name and its arrow.
        unlockArrow.setBounds(Util.dipToPixel2(4), 0,
                unlockArrow.getMinimumWidth() + Util.dipToPixel2(4),
                unlockArrow.getMinimumHeight());
        bookNameText.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        bookNameText.setCompoundDrawables(null, null, unlockArrow, null);
        LinearLayout.LayoutParams bookNameParams = new LinearLayout.LayoutParams(-2, -2);
        bookNameParams.topMargin = Util.dipToPixel2(8);
        chapterTitleContainer.addView(bookNameText, bookNameParams);

        // 加入书架
        addShelfButton = new TextView(context);
        addShelfButton.setId(R.id.listen_add_bkshelf);
        addShelfButton.setText("加入书架");
        addShelfButton.setTextColor(0xFFFFFFFF);
        addShelfButton.setGravity(android.view.Gravity.CENTER);
        addShelfButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        int paddingH = Util.dipToPixel2(13);
        addShelfButton.setPadding(paddingH, 0, paddingH, 0);
        addShelfButton.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26FFFFFF));

        // 32dp tall, centred vertically on the cover by both the top and bottom constraints, and
        // pinned to the parent end.
        LayoutParams addShelfParams = new LayoutParams(-2, Util.dipToPixel2(32));
        addShelfParams.topToTop = R.id.id_iv_cover;
        addShelfParams.bottomToBottom = R.id.id_iv_cover;
        addShelfParams.endToEnd = ConstraintSet.PARENT_ID;
        addView(addShelfButton, addShelfParams);

        //-----时间面板-----
        ConstraintLayout timeAndVipContainer = new ConstraintLayout(getContext());
        timeAndVipContainer.setId(R.id.time_and_vip_layout);
        LayoutParams layoutParamsTimeVip =
                new LayoutParams(0, -2);
        layoutParamsTimeVip.startToStart = ConstraintSet.PARENT_ID;
        layoutParamsTimeVip.endToEnd = ConstraintSet.PARENT_ID;
        layoutParamsTimeVip.topToBottom = R.id.id_iv_cover;
        timeCardLayout = timeAndVipContainer;
        addView(timeAndVipContainer, layoutParamsTimeVip);

        // time panel area
        View timePanelTopView = new View(getContext());
        timePanelTopView.setId(R.id.divider);
        LayoutParams timer_result_d =
                new LayoutParams(0, marginVer_1);
        timer_result_d.startToStart = ConstraintSet.PARENT_ID;
        timer_result_d.endToEnd = ConstraintSet.PARENT_ID;
        timer_result_d.topToTop = ConstraintSet.PARENT_ID;
        timeCardLayout.addView(timePanelTopView, timer_result_d);

        View cardBackground = new View(getContext());
        cardBackground.setId(R.id.card_bg);
        cardBackground.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), getContext().getResources().getColor(R.color.color_26FFFFFF)));
        // An 86dp background. The time text and the button row are placed over it by constraints
        // to card_bg rather than nested inside it.
        LayoutParams timer_part_params = new LayoutParams(0, Util.dipToPixel2(86));
        timer_part_params.startToStart = ConstraintSet.PARENT_ID;
        timer_part_params.endToEnd = ConstraintSet.PARENT_ID;
        timer_part_params.topToBottom = R.id.divider;
        timeCardLayout.addView(cardBackground, timer_part_params);

        TextView remainingTimeInfo = new TextView(getContext());
        remainingTimeInfo.setId(R.id.id_time);
        remainingTimeInfo.setTextColor(0xFFFFFFFF);
        remainingTimeInfo.setGravity(Gravity.CENTER);
        remainingTimeInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        remainingTimeInfo.setSingleLine();
        remainingTimeInfo.setEllipsize(TextUtils.TruncateAt.END);
        remainingTimeInfo.getPaint().setFakeBoldText(true);
        LayoutParams time_result_text_lp = new LayoutParams(0, -2);
        time_result_text_lp.startToStart = R.id.card_bg;
        time_result_text_lp.endToEnd = R.id.card_bg;
        time_result_text_lp.topToTop = R.id.card_bg;
        time_result_text_lp.topMargin = marginVer;
        time_result_text_lp.leftMargin = marginhor;
        time_result_text_lp.rightMargin = marginhor;
        timeCardLayout.addView(remainingTimeInfo, time_result_text_lp);
        timeText = remainingTimeInfo;

        // The badge at the top right of the card; it stays GONE until updateGiftPopTip shows it.
        TextView freeTimeArrivedTip = new TextView(getContext());
        freeTimeArrivedTip.setVisibility(View.GONE);
        freeTimeArrivedTip.setId(R.id.id_listen_time_pop);
        freeTimeArrivedTip.setGravity(Gravity.CENTER);
        freeTimeArrivedTip.setTextColor(0xff000000);
        freeTimeArrivedTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        freeTimeArrivedTip.setSingleLine();
        freeTimeArrivedTip.setEllipsize(TextUtils.TruncateAt.END);
        freeTimeArrivedTip.setPadding(popPadding, popVerticalPadding, popPadding, popVerticalPadding);
        freeTimeArrivedTip.getPaint().setFakeBoldText(true);
        freeTimeArrivedTip.setIncludeFontPadding(false);
        LayoutParams free_time_arrived_tip_lp =
                new LayoutParams(-2, -2);
        free_time_arrived_tip_lp.endToEnd = R.id.card_bg;
        free_time_arrived_tip_lp.topToTop = R.id.card_bg;
        free_time_arrived_tip_lp.rightMargin = horizontalPadding;
        free_time_arrived_tip_lp.topMargin = timePopTopMargin;
        timeAndVipContainer.addView(freeTimeArrivedTip, free_time_arrived_tip_lp);
        timePopText = freeTimeArrivedTip;


        LinearLayout unlockButtonRow = new LinearLayout(getContext());
        unlockButtonRow.setId(R.id.id_container);
        unlockButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        unlockButtonRow.setGravity(Gravity.CENTER_VERTICAL);
        // A 56dp row directly under the time text, inset 18dp from each side of the card.
        LayoutParams buttonParams = new LayoutParams(0, Util.dipToPixel2(56));
        buttonParams.startToStart = R.id.card_bg;
        buttonParams.endToEnd = R.id.card_bg;
        buttonParams.topToBottom = R.id.id_time;
        buttonParams.rightMargin = buttonParams.leftMargin = rowMargin;

        timeAndVipContainer.addView(unlockButtonRow, buttonParams);
        buttonRow = unlockButtonRow;

        FrameLayout leftContainer = new FrameLayout(getContext());
        // The left and right halves both use width 0 with weight 1, so they split the width left
        // after the divider equally.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, -1);
        leftParams.weight = 1;
        buttonRow.addView(leftContainer, leftParams);
        leftFrame = leftContainer;

        TextView memberUnlockLabel = new TextView(getContext());
        memberUnlockLabel.setTextColor(0xFFFFFFFF);
        memberUnlockLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        memberUnlockLabel.setSingleLine();
        memberUnlockLabel.setEllipsize(TextUtils.TruncateAt.END);
        memberUnlockLabel.setText(memberText);
        memberUnlockLabel.setGravity(Gravity.CENTER_VERTICAL);
        memberUnlockLabel.setMaxEms(9);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        // margin_8 and iconSize are both 12dp, so this initial arrow matches the size later set by
        // updateUnlockTimeButton.
        leftDrawable.setBounds(0, iconTop, margin_8, margin_8 + iconTop);
        memberUnlockLabel.setCompoundDrawables(null, null, leftDrawable, null);

        FrameLayout.LayoutParams memberTextParams = new FrameLayout.LayoutParams(-2, -1);
        memberTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftContainer.addView(memberUnlockLabel, memberTextParams);
        memberUnlockText = memberUnlockLabel;

        View verticalDivider = new View(getContext());
        verticalDivider.setBackgroundColor(0x33FFFFFF);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
        dividerParams.leftMargin = marginhor;
        dividerParams.rightMargin = marginCard;
        unlockButtonRow.addView(verticalDivider, dividerParams);

        LinearLayout rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams rightContainerParams = new LinearLayout.LayoutParams(0, -1);
        rightContainerParams.weight = 1;
        unlockButtonRow.addView(rightContainer, rightContainerParams);
        this.rightContainer = rightContainer;

        TextView unlockLabelViews = new TextView(getContext());
        unlockLabelViews.setTextColor(0xFFFFFFFF);
        unlockLabelViews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        unlockLabelViews.setSingleLine();
        unlockLabelViews.setEllipsize(TextUtils.TruncateAt.END);
        unlockLabelViews.setText(unlockBtnText);
        unlockLabelViews.setMaxEms(9);
        unlockLabelViews.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams unlockTextParams = new LinearLayout.LayoutParams(0, -2);
        unlockTextParams.weight = 1;
        rightContainer.addView(unlockLabelViews, unlockTextParams);
        this.unlockTimeText = unlockLabelViews;

        ImageView rightArrow = new ImageView(getContext());
        rightArrow.setImageResource(R.drawable.ic_tts_unlock_arrow_light);
        rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams arrowIconParams = new LinearLayout.LayoutParams(margin_8, margin_8);
        this.arrowImage = rightArrow;
        rightContainer.addView(rightArrow, arrowIconParams);

        // A 12dp spacer below the card; the VIP row is constrained to its bottom.
        View dividerView = new View(getContext());
        dividerView.setId(R.id.divider_1); // 给时间分割线设置ID，用于后续约束
        LayoutParams dividerParams3 = new LayoutParams(0, margin_8);
        dividerParams3.startToStart = ConstraintSet.PARENT_ID;
        dividerParams3.endToEnd = ConstraintSet.PARENT_ID;
        dividerParams3.topToBottom = R.id.card_bg;
        timeAndVipContainer.addView(dividerView, dividerParams3);

        // A 44dp rounded row with the VIP icon and label on the left and an arrow on the right.
        vipRow = new RelativeLayout(getContext());
        vipRow.setId(R.id.id_vip_rl);
        vipRow.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        vipRow.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), getContext().getResources().getColor(R.color.color_26FFFFFF)));
        LayoutParams vipParams = new LayoutParams(0, vipRowHeight);
        vipParams.startToStart = ConstraintSet.PARENT_ID;
        vipParams.endToEnd = ConstraintSet.PARENT_ID;
        vipParams.topToBottom = R.id.divider_1;
        timeAndVipContainer.addView(vipRow, vipParams);

        LinearLayout vipTextLayout = new LinearLayout(getContext());
        vipTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        vipTextLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        RelativeLayout.LayoutParams vipTextParams = ((RelativeLayout.LayoutParams) vipTextLayout.getLayoutParams());
        vipTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        vipTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        vipRow.addView(vipTextLayout);

        ImageView vipIcon = new ImageView(getContext());
        vipIcon.setLayoutParams(new LinearLayout.LayoutParams(marginVer_1, marginVer_1));
        vipIcon.setImageResource(R.drawable.ic_tts_unlock_vip_icon);
        vipTextLayout.addView(vipIcon);

        TextView memberFreeLabel = new TextView(getContext());
        memberFreeLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        memberFreeLabel.setTextColor(0xFFFBD5B7);
        memberFreeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        memberFreeLabel.setSingleLine();
        memberFreeLabel.setEllipsize(TextUtils.TruncateAt.END);
        memberFreeLabel.setText("会员解锁无限时长");
        memberFreeLabel.setGravity(Gravity.CENTER_VERTICAL);
        vipTextLayout.addView(memberFreeLabel);

        ImageView memberArrow = new ImageView(getContext());
        memberArrow.setImageResource(R.drawable.ic_tts_unlock_vip_arrow);
        memberArrow.setLayoutParams(new RelativeLayout.LayoutParams(margin_8, margin_8));
        RelativeLayout.LayoutParams memberArrowParams = ((RelativeLayout.LayoutParams) memberArrow.getLayoutParams());
        memberArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        memberArrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        vipRow.addView(memberArrow);

        View divider4View = new View(getContext());
        divider4View.setId(R.id.divider_rl_2);
        LayoutParams divider3Params = new LayoutParams(0, margin_8);
        divider3Params.startToStart = ConstraintSet.PARENT_ID;
        divider3Params.endToEnd = ConstraintSet.PARENT_ID;
        divider3Params.topToBottom = R.id.id_vip_rl;
        timeAndVipContainer.addView(divider4View, divider3Params);

        // Covers the VIP row and the spacer below it, so initButtonContent can show or hide both
        // together.
        Group bonusPanelGroup = new Group(getContext());
        ConstraintLayout.LayoutParams groupParams = new ConstraintLayout.LayoutParams(0, 0);
        groupParams.startToStart = ConstraintSet.PARENT_ID;
        groupParams.topToTop = ConstraintSet.PARENT_ID;
        bonusPanelGroup.setReferencedIds(new int[]{R.id.id_vip_rl, R.id.divider_rl_2});
        timeAndVipContainer.addView(bonusPanelGroup, groupParams);
        bonusGroup = bonusPanelGroup;

        // Covers the card background, the time text, the badge, the button row and the spacer
        // below the card, so hiding it collapses the whole time card.
        Group timerInfoGroup = new Group(getContext());
        ConstraintLayout.LayoutParams timerInfoParams = new ConstraintLayout.LayoutParams(0, 0);
        timerInfoParams.startToStart = ConstraintSet.PARENT_ID;
        timerInfoParams.topToTop = ConstraintSet.PARENT_ID;
        timerInfoGroup.setReferencedIds(new int[]{
                R.id.card_bg,
                R.id.id_time,
                R.id.id_listen_time_pop,
                R.id.id_container,
                R.id.divider_1
        });
        timeAndVipContainer.addView(timerInfoGroup, timerInfoParams);
        timerGroup = timerInfoGroup;
    }

    /**
     * Runs only after checkAdWallStatus has stored an ad-wall bundle. In the callback, the
     * reward-count command re-checks the ad-wall state on the UI thread with expose=false, so no
     * exposure events repeat. A true success flag separately refreshes privileges on the UI
     * thread, and both can happen for one reply.
     */
    private void startAdWall() {
        if (adWallBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objs) {
                    if (bundle == null) {
                        return;
                    }
                    String command = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
                    if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(command)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAdWallStatus(false);
                            }
                        });
                    }
                    boolean isSuccess = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                    if (!isSuccess) {
                        return;
                    }
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrivilegeManager.getInstance().refreshPrivilege();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether the ad wall should show, then on the UI thread sets adWallShown,
     * adWallAvailable, adWallStyle and the ad-wall text. It redraws both buttons and, when expose
     * is true, sends the entrance events that match the click path unlockClick would take.
     */
    private void checkAdWallStatus(final boolean expose) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... objs) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean showAdWall = false;
                        int entranceType = 0;
                        if (bundle != null) {
                            showAdWall = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = bundle.getInt("param_entrance_type", 0);
                        }
                        // A bundle is stored only when the wall shows, so a later "not shown"
                        // reply keeps the older bundle.
                        if (showAdWall) {
                            adWallBundle = bundle;
                        }

                        adWallShown = showAdWall;

                        // When the wall is not shown, adWallAvailable starts as true. Its meaning
                        // therefore depends on adWallShown, and the text choice always tests the
                        // two flags together.
                        if (adWallShown) {
                            adWallAvailable = entranceType == 2;
                        } else {
                            adWallAvailable = true;
                        }

                        if (adWallAvailable) {
                            Bundle cfg = getTtsConfig();
                            adWallAvailable = cfg != null;
                        }

                        // Example: a wall reward of 10 against a video reward of 15 gives
                        // "免费领15分钟" with style 1. A wall with a different entrance type gets style
                        // 2 and "看资讯加10分钟".
                        if (adWallShown && adWallAvailable) {
                            adWallStyle = 1;
                            int time1 = AdUtil.getAdWallRewardCount(bundle);
                            int newTime = Math.max(time1, maxRewardMinutes);
                            adWallDescText = "免费领" + newTime + "分钟";
                        } else if (adWallShown) {
                            adWallStyle = 2;
                            int time2 = AdUtil.getAdWallRewardCount(bundle);
                            adWallDescText = "看资讯加" + time2 + "分钟";
                        } else {
                            adWallStyle = 2;
                        }

                        updateUnlockTimeButton();
                        refreshUnlockButton();

                        // Writes the style into the stored bundle, which startAdWall later passes
                        // on.
                        if (adWallBundle != null) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }

                        // Exposure is sent only when asked, when the A/B switch enables the new
                        // header, and while the time card is visible. The member button is always
                        // counted alongside the branch-specific button.
                        if (expose && ABTestUtil.showTTSNewHeader()
                                && timerGroup.getVisibility() == View.VISIBLE) {
                            if (replaceWithAdWall) {
                                EventBuild eventBuild = EventBuild.createEventBuild();
                                eventBuild.set_entrance("AD_FLOW_WALL");
                                eventBuild.set_scene("听书时长解锁");
                                ADEvent.adEvent2AdWall3Entrance(eventBuild);
                            } else if (adWallShown && adWallAvailable) {
                                trackGet("看广告按钮");
                            } else if (adWallShown) {
                                EventBuild eventBuild = EventBuild.createEventBuild();
                                eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
                                eventBuild.set_style1(String.valueOf(2));
                                ADEvent.adEvent2AdWallEntrance(eventBuild);
                                trackGet("看资讯按钮");
                            } else {
                                EventBuild eventBuild = EventBuild.createEventBuild();
                                eventBuild.set_entrance("VIDEO_LISTEN_UNLOCK");
                                eventBuild.set_style1(String.valueOf(2));
                                ADEvent.adEvent2VideoEntrance(eventBuild);
                                trackGet("激励视频按钮");
                            }
                            trackGet("会员按钮");
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the new view before dismissing any open dialog, then creates a dialog that ignores
     * outside touches. The show listener logs both the ad-wall and the video entrance with style
     * 1, since the dialog offers both options.
     */
    private void showAdWallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        builder.setView(buildDialogView());
        if (unlockDialog != null && unlockDialog.isShowing()) {
            dismissDialog();
        }
        unlockDialog = builder.create();
        unlockDialog.setCanceledOnTouchOutside(false);
        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the shared global dialog flag whenever this dialog closes, by any path.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        unlockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                // Consumes the back key on both down and up events, so only the close icon or an
                // action button can dismiss the dialog.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        unlockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance("AD_FLOW_WALL");
                eventBuild.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(eventBuild);

                EventBuild videoEvent = EventBuild.createEventBuild();
                videoEvent.set_entrance("VIDEO_LISTEN_UNLOCK");
                videoEvent.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(videoEvent);
            }
        });
        unlockDialog.show();
    }

    // 广告墙
    public boolean isAdWallEnabled() {
        return true;
    }

    private LinearLayout chapterTitleContainer;

    public TtsPlayerController getPresenter() {
        return presenter;
    }

    public Group getTimerGroup() {
        return timerGroup;
    }

    public Group getBonusGroup() {
        return bonusGroup;
    }

    public View getLeftFrame() {
        return leftFrame;
    }

    public View getVipRow() {
        return vipRow;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * Sends a click_Item analytics event for the named button and the book currently being
     * listened to; a failure while building the JSON is only printed.
     */
    public void trackClick(String buttonName) {
        try {
            JSONObject object = new JSONObject();
            object.put("position", "TTS听书");
            object.put("content", "听书业务");
            object.put("block", "item");
            object.put("button", buttonName);
            object.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Same payload as trackClick, but recorded as a get_Item exposure event.
     */
    public void trackGet(String buttonName) {
        try {
            JSONObject object = new JSONObject();
            object.put("position", "TTS听书");
            object.put("content", "听书业务");
            object.put("block", "item");
            object.put("button", buttonName);
            object.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    public BookCornersView getCoverView() {
        return bookCornersView;
    }

    public TextView getBookNameView() {
        return bookNameText;
    }

    public View getRightContainer() {
        return rightContainer;
    }

    public TextView getChapterTextView() {
        return chapterText;
    }

    public int getAdWallStyle() {
        return adWallStyle;
    }

    public View getTimeCardLayout() {
        return timeCardLayout;
    }

    /**
     * A static class holding only a weak reference, so a running timer does not keep the header
     * alive; every callback returns early once the view is collected. Each tick writes the
     * countdown texts and redraws. onFinish marks the cooldown done, restores the normal texts and
     * redraws.
     */
    private static class PlayerCountDownTimer extends CountDownTimer {

        private WeakReference<PlayerHeaderLayoutNew> ownerRef;

        public PlayerCountDownTimer(long millisInFuture, long countDownInterval, PlayerHeaderLayoutNew owner) {
            super(millisInFuture, countDownInterval);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onFinish() {
            if (ownerRef == null) {
                return;
            }

            PlayerHeaderLayoutNew owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            owner.isTimerFinished = true;

            // Copies the normal text back, so a redraw after the cooldown shows no stale
            // countdown.
            owner.pendingBtnText = owner.unlockBtnText;
            owner.unlockHintText = owner.getVideoUnlockText();
            owner.updateUnlockTimeButton();
            owner.refreshUnlockButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (ownerRef == null) {
                return;
            }

            PlayerHeaderLayoutNew owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            owner.pendingBtnText = TtsUtils.formatMinSec(millisUntilFinished) + "后解锁";
            owner.unlockHintText = TtsUtils.formatMinSec(millisUntilFinished) + "后可继续解锁";

            owner.updateUnlockTimeButton();
            owner.refreshUnlockButton();
        }
    }

    /**
     * Ignores null. Otherwise it stores the play, fills the titles, updates the time card (which
     * ends with updateCountDown), updates the shelf state and calls updateCountDown again. The
     * second call cancels the timer the first one started and starts a fresh one from the
     * recomputed interval.
     */
    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) return;

        currentVoicePlay = voicePlay;

        chapterText.setText(voicePlay.chapterName);
        bookNameText.setText(voicePlay.bookName);

        updateTimerCard(voicePlay.isShowTimer,
                TtsUtils.formatHms(voicePlay.remainFreeTime).toString());

        updateAddShelfButton(voicePlay);

        updateCountDown();
    }

    /**
     * Skips identical strings. Input must have three colon-separated parts. "01:05:30" becomes the
     * label plus "：01:05:30", while an empty string or a value like "5:30" shows all zeros.
     * lastTickTime is updated even for malformed input.
     */
    public void updateTimerText(String tTime) {
        if (lastTickTime.equals(tTime)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("[TICK]", " --->>> 时间相同 time:" + tTime);
            }
            return;
        }

        String timeStr;
        if (!TextUtils.isEmpty(tTime)) {
            String[] arr = tTime.split(":");
            if (arr.length == 3) {
                timeStr = getFreeTimeLabel() + "：" + arr[0] + ":" + arr[1] + ":" + arr[2];
            } else {
                timeStr = "剩余免费时长：00:00:00";
            }
        } else {
            timeStr = "剩余免费时长：00:00:00";
        }

        lastTickTime = tTime;
        if (PluginRely.isDebuggable()) {
            LOG.D("[TICK]", "更新 时间:" + timeStr);
        }

        if (timeText != null) {
            timeText.setText(timeStr);
        }
    }

    /**
     * Shows "已加书架" in dimmed white when the book is already on the shelf and "加入书架" in full white
     * otherwise; a missing button or play is ignored.
     */
    public void updateAddShelfButton(TTSPlayPage.VoicePlay voicePlay) {
        if (addShelfButton == null || voicePlay == null) {
            return;
        }

        if (voicePlay.isInBookShelf) {
            addShelfButton.setTextColor(0x4DFFFFFF);
            addShelfButton.setText("已加书架");
        } else {
            addShelfButton.setTextColor(0xFFFFFFFF);
            addShelfButton.setText("加入书架");
        }
    }

    /**
     * Turns the remaining cooldown into state. Integer.MAX_VALUE, returned when no strategy
     * exists, blocks unlocking and returns without redrawing or touching a running timer. A value
     * of 0 or less ends the cooldown at once. A positive value starts a 1-second timer. Example: a
     * 5-minute interval with the last watch 2 minutes ago gives 180000 ms.
     */
    public void updateCountDown() {
        long remaining = getRemainingInterval();
        if (remaining == Integer.MAX_VALUE) {
            isTimerFinished = false;
            unlockHintText = getVideoUnlockText();
            return;
        }

        if (remaining <= 0) {
            isTimerFinished = true;
            updateUnlockTimeButton();
            refreshUnlockButton();
            return;
        }

        isTimerFinished = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new PlayerCountDownTimer(remaining, 1000L, PlayerHeaderLayoutNew.this);
        countDownTimer.start();
    }

    /**
     * @param isShowTimer 是否展示解锁面板
     */
    public void updateTimerCard(boolean isShowTimer, String timeText) {
        if (isShowTimer) {
            updateTimerText(timeText);
            if (!ReservoirManager.isSupportReservoir(ttsConfigBundle)) {
                updateGiftPopTip();
            }
        }

        initButtonContent();
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 是否展示时长解锁面板？ " + isShowTimer);
        if (!isShowTimer) {
            if (bonusGroup != null) {
                bonusGroup.setVisibility(View.GONE);
            }
            if (timerGroup != null) {
                timerGroup.setVisibility(View.GONE);
            }
        }
        if (timerGroup != null) {
            int curGroupTimerCardVisibility = timerGroup.getVisibility();
            LOG.D("zzzzz", "curGroupTimerCardVisibility:" + curGroupTimerCardVisibility + ", preTimerGroupVisible:" + previousTimerVisibility);
            // A reservoir exposure is reported only on the GONE to VISIBLE transition, so repeated
            // updates of an already visible card send nothing.
            if (previousTimerVisibility == View.GONE && curGroupTimerCardVisibility == View.VISIBLE && ReservoirManager.isSupportReservoir(getTtsConfig())) {
                LOG.D("zzzzz", "TTSPlayerPresenter.curChapterIdExpose:" + TtsPlayerPresenter.chaptersId);
                String chapterIndex = !TextUtils.isEmpty(TtsPlayerPresenter.chaptersId) ? TtsPlayerPresenter.chaptersId : String.valueOf(currentVoicePlay.chapterId);
                // 上报蓄水池资产配置曝光事件
                ReservoirManager.onEntranceEvent("get_audiobookstts_content", "商业化入口", getTtsConfig(),
                        currentVoicePlay.bookName, currentVoicePlay.bookId,
                        chapterIndex);
            }
        }

        updateUnlockTimeButton();

        refreshUnlockButton();

        updateCountDown();
    }

    /**
     * Derives the button texts and layout style from the strategy. Reservoir text wins. Otherwise,
     * if ads for the AD_FLOW_WALL position may show, the ad-wall replacement flag and texts are
     * read. If they may not, the video reward duration is read. Empty results fall back to
     * defaults, and the style is forced to 0 unless the wall replaces the video. Finally the
     * groups are shown.
     */
    private void initButtonContent() {
        Bundle bundle = getTtsConfig();
        if (bundle != null) {
            reservoirTextShown = updateReservoirText(bundle);
            LOG.I("ReservoirManager", "initTacticBtnContent: 蓄水池文案设置结果 - isShowReservoirText: " + reservoirTextShown);
            if (!reservoirTextShown) {
                adWallPlayStyle = bundle.getInt("param_tts_video_is_replace_ad_wall_3_origin", 0);
                AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                if (AdUtil.isShowAd(adProxy, "AD_FLOW_WALL")) {
                    replaceWithAdWall = bundle.getBoolean("param_tts_video_is_replace_ad_wall_3");
                    adWallBtnText = bundle.getString("param_tts_video_btn_text_ad_wall_3");
                    adWallTitle = bundle.getString("param_tts_video_is_ad_wall_title_3");
                    // getString returns null for a missing key; the fallback below replaces that
                    // null with the default text.
                    unlockBtnText = adWallBtnText;
                    // preloadedAdWall limits the preload request to once per header instance,
                    // however often this method runs.
                    if (replaceWithAdWall && !preloadedAdWall) {
                        preloadedAdWall = true;
                        // 通知 AdProxy 模块预加载广告墙广告
                        Bundle bundle2 = new Bundle();
                        if (adProxy != null) {
                            bundle2.putString("transact_command", "command_ad_wall3_preload");
                            adProxy.transact(bundle2, null);
                        }
                    }
                } else {
                    // getInt returns 0 when the key is missing, so the default text and the reward
                    // minutes stay unchanged.
                    int duration = bundle.getInt("param_tts_video_single_convert_duration");
                    if (duration > 0) {
                        maxRewardMinutes = duration;
                        unlockBtnText = "看视频再加" + duration + "分钟";
                    }
                }
                memberText = "会员解锁无限时长";
            }
        }
        // A literal "null" string is treated like an empty value in both fallbacks.
        if (TextUtils.isEmpty(memberText) || "null".equalsIgnoreCase(memberText)) {
            memberText = "开会员免广告";
        }
        if (TextUtils.isEmpty(unlockBtnText) || "null".equalsIgnoreCase(unlockBtnText)) {
            unlockBtnText = "看视频得时长";
        }

        LOG.W("[LISTEN_TIME_UNLOCK_INFO]", " 当前支持广告墙：" + replaceWithAdWall);
        if (!(replaceWithAdWall)) {
            if (adWallPlayStyle != 0) { // 不替换为广告墙时强制使用默认样式
                LOG.W("[LISTEN_TIME_UNLOCK_INFO]", " 强制修改UI配置 ");
                adWallPlayStyle = 0;
            }
        }
        // Read here, before the visibility changes below, so updateTimerCard can see the
        // transition.
        previousTimerVisibility = timerGroup.getVisibility();
        LOG.D("zzzzz", "preTimerGroupVisible:" + previousTimerVisibility);
        // Both branches make the time card visible; only style 2 also shows the VIP row.
        if (adWallPlayStyle == 2) {
            bonusGroup.setVisibility(View.VISIBLE);
            timerGroup.setVisibility(View.VISIBLE);
        } else {
            bonusGroup.setVisibility(View.GONE);
            timerGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the milliseconds left before another video may be watched, or Integer.MAX_VALUE when
     * no strategy exists. A missing interval reads as 0, which makes the result 0 or less. A
     * stored watch time of 0 makes the result hugely negative, so the cooldown counts as over.
     * Example: a 3-minute interval with the last watch 60 s ago gives 180000 - 60000 = 120000.
     */
    public long getRemainingInterval() {
        Bundle ttsCfg = getTtsConfig();
        if (ttsCfg == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            }
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;
        }

        int intervalMinutes = ttsCfg.getInt("param_tts_video_interval");
        // The long casts keep the millisecond product from overflowing int for large minute
        // values.
        long watchDurationMs = (long) intervalMinutes * 60L * 1000L;
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 获取的间隔时间：" + intervalMinutes + "分钟 ");

        long lastWatchTime = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 上次观看的时间：" + lastWatchTime + "毫秒 ");
        // If the clock now reads earlier than the stored watch time, the stored time is reset to
        // now, so the full interval applies from this point.
        if (PluginRely.getServerTimeOrPhoneTime() < lastWatchTime) {
            lastWatchTime = PluginRely.getServerTimeOrPhoneTime();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance()
                    .setLong("key_latest_watch_video_get_tts_duration_time", lastWatchTime);
        }

        long remainInterval = watchDurationMs - (PluginRely.getServerTimeOrPhoneTime() - lastWatchTime);
        return remainInterval;
    }

    /**
     * Starts the asynchronous ad-wall check with exposure enabled. In reservoir mode it also
     * posts, 100 ms later on the view's handler, a reservoir exposure that fires only if the time
     * card is visible by then.
     */
    public void exposeReservoirEntrance() {
        checkAdWallStatus(true);
        if (ReservoirManager.isSupportReservoir(getTtsConfig())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.D("zzzzz", "onExpose groupTimerCard.getVisibility() == View.VISIBLE:" + (timerGroup.getVisibility() == View.VISIBLE));
                    if (timerGroup.getVisibility() == View.VISIBLE) {
                        LOG.D("zzzzz", "TTSPlayerPresenter.curChapterIdExpose:" + TtsPlayerPresenter.chaptersId);
                        String chapterIndex = !TextUtils.isEmpty(TtsPlayerPresenter.chaptersId) ? TtsPlayerPresenter.chaptersId : String.valueOf(currentVoicePlay.chapterId);
                        // 上报蓄水池资产配置曝光事件
                        ReservoirManager.onEntranceEvent("get_audiobookstts_content", "商业化入口", getTtsConfig(),
                                currentVoicePlay.bookName, currentVoicePlay.bookId,
                                chapterIndex);
                    }
                }
            }, 100L);
        }
    }

    /**
     * The title, chapter, cover and shelf views forward clicks straight to the callback. The VIP
     * row first tracks a member click. The left and right halves are wired according to
     * adWallPlayStyle as it stands at binding time, so a later style change is not reflected until
     * this method runs again.
     */
    public void bindClickListeners(View.OnClickListener clickCallback) {
        this.clickListener = clickCallback;
        bookNameText.setOnClickListener(clickCallback);
        chapterText.setOnClickListener(clickCallback);
        bookCornersView.setOnClickListener(clickCallback);
        addShelfButton.setOnClickListener(clickCallback);

        // vipRow
        View.OnClickListener vipClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                trackClick(memberButtonLabel);
                if (clickCallback != null) {
                    clickCallback.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // unlockArea
        View.OnClickListener unlockClick = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 蓄水池接管
                if (ReservoirManager.isSupportReservoir(getTtsConfig())) {
                    ReservoirManager reservoir = ReservoirManager.getInstance();
                    if (reservoir != null) {
                        // 上报蓄水池资产配置入口点击事件
                        ReservoirManager.onEntranceEvent("click_audiobookstts_content", "商业化入口", getTtsConfig(),
                                TtsEntryUtils.getTtsVoice(), String.valueOf(TtsEntryUtils.getPlayStatus()),
                                TtsEntryUtils.getChapterIndexText());
                        if (reservoir.showReservoirDialog(false)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                }

                // The tracked button name is chosen before the action. The replacement flag then
                // overrides the choice, sending every click to the full-screen ad wall.
                boolean hasAdWall = adWallShown && adWallBundle != null;
                if (adWallShown && adWallAvailable) {
                    trackClick(adButtonLabel);
                } else if (hasAdWall) {
                    trackClick(newsButtonLabel);
                } else {
                    trackClick(videoButtonLabel);
                }
                if (replaceWithAdWall) {
                    launchAdWall();
                } else {
                    if (adWallShown && adWallAvailable) {
                        showAdWallDialog();
                    } else if (hasAdWall) {
                        startAdWall();
                    } else {
                        onVideoButtonClick();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        this.vipRow.setOnClickListener(vipClick);

        // In style 2 the left frame reacts only when the wall replaces the video, and the right
        // container always runs the video path.
        if (adWallPlayStyle == 2) {//单独点击按钮
            leftFrame.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (replaceWithAdWall) {
                        launchAdWall();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            rightContainer.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onVideoButtonClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            this.leftFrame.setOnClickListener(vipClick);
            this.rightContainer.setOnClickListener(unlockClick);
        }
    }

    // 更新章节名称
    public void setChapterName(String chapterName) {
        // Changes only the chapter text, leaving the book name and the time card as they are.
        chapterText.setText(chapterName);
    }

    public TextView getAddShelfButton() {
        return addShelfButton;
    }

    /**
     * updateReservoirText treats this value as milliseconds and divides it by 60000 to get
     * minutes.
     */
    public long getFreeTimeLimit() {
        return PrivilegeManager.getInstance().getListenDuration();
    }

}
