/*
 * Bottom panel for the text-to-speech unlock flow. It shows the unlocked listening time as a ring
 * and as formatted text, plus a title, a VIP button and a video button; the video button either
 * reports to the listener or opens the ad wall. updateUI drives it: it reads the video ad config,
 * sets the ring maximum, picks the title and button visibility from unlocked versus maximum
 * minutes, and draws the video button. It then asks AdUtil whether to show the ad wall, and the
 * later reply rewrites showAdWall, replyBundle and the button. The video button stays locked by a
 * CountDownTimer until the configured interval has passed since the last watch time saved in
 * SPHelperTemp, and onRelease cancels that timer.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class SoundBottomUnlockView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Package-private so ApplyAdWallStatusTask can call clickCancel when the ad config is missing.
     * It is set through setListener and may be null, in which case clicks only reach analytics
     * tracking.
     */
    IUnlockClickListener mListener;

    public interface IUnlockClickListener {
        void clickCancel();

        void clickOpenVip();

        /**
         * canClick is the state last set by updateRightBtn, so the receiver can ignore taps during
         * the countdown; this view always passes 0 for convertMin.
         */
        void clickWatchVideo(boolean canClick, int convertMin);
    }

    private Group mBtnGroup;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private RingProgressView mRingView;
    private TextView mTimerTv;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private CountDownTimer mBottomTimer;
    public TextView mOpenVipTipTv;// 开通会员提示标签
    /**
     * True only while the right button shows the enabled style; false during a countdown.
     */
    private boolean canClickVideoBtn;
    private BasePresenter mPresenter;

    /**
     * Written by ApplyAdWallStatusTask after each ad-wall check, and read when the button text is
     * chosen and when the right button is clicked.
     */
    boolean showAdWall;
    Bundle replyBundle;

    public SoundBottomUnlockView(Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        setBackgroundResource(R.drawable.shape_top_corner_white);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height taken from the
        // content.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        View.inflate(context, R.layout.layout_tts_unlock_bottom, this);

        mBackIv = findViewById(R.id.Id_unlock_back_iv);
        mTitleTv = findViewById(R.id.Id_unlock_title_tv);
        mRingView = findViewById(R.id.Id_unlock_timer_ring);
        mTimerTv = findViewById(R.id.Id_unlock_timer_tv);

        mLeftBtn = findViewById(R.id.Id_unlock_left_btn);
        mRightBtn = findViewById(R.id.Id_unlock_right_btn);
        mBtnGroup = findViewById(R.id.Id_bottom_btn_group);

        mOpenVipTipTv = findViewById(R.id.Id_open_privilege_tip);
        // Hidden but keeps its layout space until updateOpenVipTipTvVisibility shows it.
        mOpenVipTipTv.setVisibility(INVISIBLE);

        mBackIv.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    /**
     * allowEntranceEvent is true from updateUI and false after an ad-wall reward-count reply, so
     * re-checking after a reward logs no extra entrance event.
     */
    private void judgeShowAdWall(boolean allowEntranceEvent, boolean firstUnlock) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new JudgeAdWallCallback(this, allowEntranceEvent, firstUnlock));
    }

    private void setBtnLayoutShowStatus(boolean isShow) {
        if (mBtnGroup != null) {
            mBtnGroup.setVisibility(isShow ? VISIBLE : GONE);
            // Showing the buttons leaves the tip invisible; it only becomes visible through
            // updateOpenVipTipTvVisibility. Hiding the buttons removes the tip from the layout.
            mOpenVipTipTv.setVisibility(isShow ? INVISIBLE : GONE);
        }
    }

    private void setProgressMax(long maxPrivilegeDuration) {
        if (mRingView != null) {
            mRingView.setMaxProgress(maxPrivilegeDuration);
        }
    }

    /**
     * Does nothing unless a reply bundle has been stored. Both follow-up actions are posted with
     * PluginRely.runOnUiThread because they touch UI or shared state from inside the reply.
     */
    private void startAdWall() {
        if (replyBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", replyBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle == null) {
                        return;
                    }
                    // A reward-count reply re-runs the ad-wall check with firstUnlock false, so
                    // the button text is refreshed from the new reply.
                    if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                            .equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                judgeShowAdWall(false, false);
                            }
                        });
                    }

                    // This check is independent of the one above, so both can run for the same
                    // reply; the privilege state is reloaded after the reward.
                    if (bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                        // 广告墙看完获取奖励逻辑
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrivilegeManager.getInstance().refreshState();
                            }
                        });
                    }
                }
            });
        }
    }

    private void updateOpenVipTipTvVisibility(String text) {
        // Visible only when the text is non-empty and the button group is visible; otherwise
        // INVISIBLE keeps its space.
        if (!TextUtils.isEmpty(text) && mBtnGroup != null && mBtnGroup.getVisibility() == VISIBLE) {
            mOpenVipTipTv.setVisibility(VISIBLE);
        } else {
            mOpenVipTipTv.setVisibility(INVISIBLE);
        }
    }

    private void updateRightBtn(String text, boolean canClick) {
        if (mRightBtn != null) {
            mRightBtn.setText(text);
            // Enabled shows dark text on the main colour; disabled shows grey text on white.
            mRightBtn.setTextColor(canClick ? 0xff333333 : 0xff999999);
            mRightBtn.setBackgroundColor(canClick ? APP.getResources().getColor(R.color.main_color_base) : Color.WHITE);
            canClickVideoBtn = canClick;
        }
    }

    private void updateTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    /**
     * 更新[视频解锁] 按钮UI, 看视频之后 按钮变为倒计时
     */
    final void updateVideoBtnUi(int toConvertMinutes, int intervalMinutes) {
        // 0 when no watch time has been saved, which makes left negative and the button clickable
        // at once.
        long latestWatchTime = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);

//        ====== compat 手机调时间 ========
        if (Util.getServerTimeOrPhoneTime() < latestWatchTime) { // 当前时间比上一次看视频送的时间还要早, 判定为 手机调大时间 作弊限制
            latestWatchTime = Util.getServerTimeOrPhoneTime(); // 重置为现在时间
            // Persisting the clamped time restarts the interval from now.
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", latestWatchTime);
        }

        // Example: an interval of 5 minutes gives 300000 ms; if the last watch was 120000 ms ago,
        // left is 180000 ms and a 3-minute countdown starts.
        long intervalMillis = intervalMinutes * 60000;
        long left = intervalMillis - (Util.getServerTimeOrPhoneTime() - latestWatchTime);

        if (left <= 0) { // 不需要计时, 按钮可以正常点击视频解锁 [时间已到]
            if (showAdWall) {
                String text = AdUtil.getAdWallText("VIDEOUNLOCKTIME_GGQ", replyBundle);
                updateRightBtn(text, true);
            } else {
                updateRightBtn("看视频再听" + toConvertMinutes + "分钟", true);
            }

        } else {
            // Cancelled first so repeated calls never leave two timers writing to the same button.
            if (mBottomTimer != null) {
                mBottomTimer.cancel();
            }

            // Ticks once per second, with the button shown disabled and the remaining time as its
            // text.
            mBottomTimer = new CountDownTimer(left, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Skips the update once the view no longer has a parent.
                    if (getParent() != null) {
                        updateRightBtn(TtsUtils.formatMinSec(millisUntilFinished) + "后可继续解锁", false);
                    }
                }

                @Override
                public void onFinish() {
                    // showAdWall is read when the timer ends, so an ad-wall reply that arrived
                    // during the countdown decides the final text.
                    if (showAdWall) {
                        String text = AdUtil.getAdWallText("VIDEOUNLOCKTIME_GGQ", replyBundle);
                        updateRightBtn(text, true);
                    } else {
                        updateRightBtn("看视频再听" + toConvertMinutes + "分钟", true);
                    }

                }
            }.start();
        }
    }

    /**
     * 更新 会员策略UI
     */
    public void updateOpenVipUI(String text) {
        if (mOpenVipTipTv != null) {
            mOpenVipTipTv.setText(text);
            updateOpenVipTipTvVisibility(text);
        }
    }

    /**
     * The ring progress and the text come from the same millisecond value; updateUI sets the ring
     * maximum.
     */
    public void updateTimerUI(long durationMillis) {
        if (mRingView != null) {
            mRingView.setProgress(durationMillis);
        }

        if (mTimerTv != null) {
            mTimerTv.setText(TtsUtils.formatHms(durationMillis));
        }

    }

    public void updateUI(boolean firstShowUnlock) {
        // Nothing is drawn until a presenter is set and its view is attached.
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }

        Bundle bundle = VideoAdHelper.getAdConfigBundle();

        // Without an ad config the panel is closed through the listener, and no ad-wall check
        // runs.
        if (bundle == null) {
            if (mListener != null) {
                mListener.clickCancel();
            }
            return;
        }

        int toConvertMinutes = bundle.getInt("param_tts_video_single_convert_duration");
        int maxPrivilegeDuration = bundle.getInt("param_tts_video_max_had_unlockduration");
        long unlockedDurationMillis = PrivilegeManager.getInstance().getUnlockedDurationMillis();

        int convertStepDuration = bundle.getInt("param_tts_video_interval");
        int unlockedMinutes = TtsUtils.toMinutes(unlockedDurationMillis);
        int maxPrivilegeMinutes = maxPrivilegeDuration;

        // The ring maximum is the unlocked time plus the configured maximum minutes in ms.
        // Example: 10 unlocked minutes with a maximum of 60 gives 600000 + 3600000 = 4200000.
        setProgressMax(unlockedDurationMillis + maxPrivilegeDuration * 60 * 1000);
        updateTimerUI(unlockedDurationMillis);

        // On the first showing the buttons always appear, whatever time is already unlocked.
        if (firstShowUnlock) {
            ADEvent.adEvent2VideoEntrance("VIDEO_LISTEN_UNLOCK");
            updateTitle("提前解锁，听书过程不被打扰");
            setBtnLayoutShowStatus(true);
            updateVideoBtnUi(toConvertMinutes, convertStepDuration);

        } else {
            // Once unlocked minutes reach the maximum, no more unlocking is offered: the title
            // shows the minutes and the buttons are hidden. Example: with a maximum of 60, 75
            // minutes hides them and 59 keeps them.
            if (unlockedMinutes >= maxPrivilegeMinutes) {
                updateTitle("还可听" + unlockedMinutes + "分钟");
                setBtnLayoutShowStatus(false);

            } else {
                ADEvent.adEvent2VideoEntrance("VIDEO_LISTEN_UNLOCK");
                updateTitle("继续解锁，一次听过瘾");
                setBtnLayoutShowStatus(true);

                updateVideoBtnUi(toConvertMinutes, convertStepDuration);
            }
        }
        // Runs in every branch after the button is drawn with the video text; the asynchronous
        // reply may then switch it to the ad-wall text.
        judgeShowAdWall(true, firstShowUnlock);
    }

    /**
     * Same steps as updateOpenVipUI.
     */
    public void updateVipTagUi(String text) {
        if (mOpenVipTipTv != null) {
            mOpenVipTipTv.setText(text);
            updateOpenVipTipTvVisibility(text);
        }
    }

    /**
     * Cancels the pending countdown so it stops writing to the button; the field is cleared so a
     * later updateVideoBtnUi starts fresh.
     */
    public void onRelease() {
        if (mBottomTimer != null) {
            mBottomTimer.cancel();
            mBottomTimer = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (mListener != null) {
            if (v == mBackIv) {
                mListener.clickCancel();

            } else if (v == mLeftBtn) {
                mListener.clickOpenVip();

            } else if (v == mRightBtn) {
                // The ad wall opens only when the last check said to show it and left a reply
                // bundle. Otherwise the listener decides, receiving whether the button is enabled.
                if (showAdWall && replyBundle != null) {
                    startAdWall();
                } else {
                    mListener.clickWatchVideo(canClickVideoBtn, 0);
                }
            }
        }
        // Tracking runs for every click, even when no listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(IUnlockClickListener listener) {
        mListener = listener;
    }

    public void setPresenter(BasePresenter presenter) {
        mPresenter = presenter;
    }
}
