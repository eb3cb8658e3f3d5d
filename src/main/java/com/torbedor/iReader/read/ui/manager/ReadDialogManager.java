/*
 * Builds and shows the reading screen's modal prompts: the duration-exhausted ad-wall dialog, the
 * VIP-expired dialog, the download dialog, the daily gift-minutes dialog and a plain two-button
 * text dialog. One shared instance holds the open dialog in currentDialog. It also stores the
 * video position, tactic position, book id and reward callback from the latest show call, so that
 * click handlers can later start reward videos or the ad wall through the ad proxy. The ad-wall
 * dialogs request the wall state asynchronously, and AdWallReplyCallback or
 * SimpleAdWallReplyCallback fills the views when the reply arrives, writing back adWallBundle and
 * adWallRewardType.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.privilege.VipTagFetcher;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class ReadDialogManager {
    // 下载弹窗“看视频”按钮的倒计时，每秒刷新一次
    private static Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A countdown message carries the remaining seconds in arg1, the chapter count to show
            // once enabled in arg2, and the button in obj.
            if (msg.what == 920047) {
                TextView tvRight = (TextView) msg.obj;
                if (tvRight != null) {
                    // arg1 is decremented before the test. For example, a message with 3 shows 2
                    // and reposts, then 1, then re-enables the button, so a message sent with 1
                    // enables it at once.
                    msg.arg1--;
                    if (msg.arg1 > 0) {
                        setCountdownButtonState(false, tvRight, msg.arg1);
                        // A fresh message is obtained, because the delivered one is recycled by
                        // the looper after handleMessage returns.
                        Message message = Message.obtain();
                        message.what = 920047;
                        message.arg1 = msg.arg1;
                        message.arg2 = msg.arg2;
                        message.obj = tvRight;
                        countdownHandler.sendMessageDelayed(message, 1000);
                    } else {
                        setCountdownButtonState(true, tvRight, msg.arg2);
                        // Also drops any other countdown still queued, so only one countdown runs
                        // to completion.
                        countdownHandler.removeMessages(920047);
                    }
                }
            }
        }
    };

    /**
     * Reward type chosen by the last ad-wall layout: 1 for wall plus video, 2 otherwise. It is
     * sent with every reward-video request and copied into adWallBundle.
     */
    int adWallRewardType;
    /**
     * Set by AdWallStateRunnable when ad-wall-3 replacement has title type 2; it sends wall clicks
     * to ad wall 3 instead of the reply's wall.
     */
    boolean isAdWallFallback;
    /**
     * Title type from the ad-wall-3 config; 1 and 2 select different layouts in
     * AdWallStateRunnable, and 0 is used when the key is absent.
     */
    int adWallTitleType;
    String adWallButtonText = "";
    String adWallTitleText = "";
    int adWallMinutes = 0;
    /**
     * Last positive ad-wall reply, set only from positive replies; when present, wall and
     * right-button clicks start the ad wall with it.
     */
    Bundle adWallBundle;
    /**
     * Both positions are set by each showAdWallDialog call, then read by click handlers, reply
     * runnables and the download countdown setup.
     */
    String videoTacticPos;
    String videoPosition;

    /**
     * Whether ad-wall-3 replacement is on, from the TTS video config; it is updated only when the
     * ad proxy allows the flow wall.
     */
    boolean isReplaceAdWall;
    /**
     * Sent as the position of window events; the ad-wall dialog sets it before any of its events
     * are logged.
     */
    String currentDialogName = "";
    private String bookId;
    /**
     * Minutes granted after the gift dialog's reward video; a non-positive convert duration leaves
     * an earlier value in place.
     */
    private int giftMinutes;
    private com.torbedor.iReader.module.idriver.Callback rewardCallback;
    private VipTagFetcher textLoader;
    private String giftButtonText;
    /**
     * Chapters offered for caching in the download dialog; the setter and getter raise it to at
     * least MIN_CHAPTER_COUNT.
     */
    private int cachedChapterCount;
    /**
     * The dialog this manager currently owns; dismissCurrentDialog sets it to null even when
     * dismissing throws.
     */
    private AlertDialog currentDialog;
    private boolean ttsPlaying;

    private static volatile ReadDialogManager instance;

    /**
     * Double-checked locking: the volatile field publishes the fully built instance to other
     * threads, and the lock keeps two threads from both creating one.
     */
    public static ReadDialogManager getInstance() {
        if (instance == null) {
            synchronized (ReadDialogManager.class) {
                if (instance == null) {
                    instance = new ReadDialogManager();
                }
            }
        }
        return instance;
    }

    /** Id of the idea-writing task the next chapter comment is sent for; 0 when there is none. */
    private int taskId;
    private boolean superEditor;
    private boolean ideaOnlyForSelf;
    private boolean submitFailed;

    public int getTaskId() {
        return taskId;
    }

    public void clearTask() {
        taskId = 0;
    }

    public boolean isSuperEditor() {
        return superEditor;
    }

    public void setIdeaOnlyForSelf(boolean onlyForSelf) {
        ideaOnlyForSelf = onlyForSelf;
    }

    public void setSubmitFailed(boolean failed) {
        submitFailed = failed;
    }

    public void onSubmitFailed(boolean failed) {
        setSubmitFailed(failed);
    }

    /**
     * An idea was submitted: the pending task is used up and an earlier failure no longer counts.
     */
    public void onIdeaSubmitted() {
        submitFailed = false;
        clearTask();
    }

    /**
     * The notes reached the server.
     */
    public void onUploadSuccess() {
        submitFailed = false;
    }

    /**
     * Receives which control of a text, VIP, download or ad-wall dialog was pressed, as one of
     * these constants.
     */
    public interface DialogActionListener {
        int ACTION_LEFT = 1;
        int ACTION_RIGHT = 2;
        int ACTION_CLOSE = 3;

        void onClick(int action);
    }

    /**
     * Carries the body text for showTextDialog; it must not be null, because its field is read
     * directly.
     */
    public static class DialogTextHolder {
        public String text;
    }

    /**
     * The fee-unit type comes from the tactic position when one is given, and from k otherwise;
     * for example, tactic "" with k "VIDEOTINGFREE" gives 100. Any exception from the video helper
     * is printed and treated as no video.
     */
    public static boolean canShowVideoAd(String k, String videoTacticPos) {
        int type = TextUtils.isEmpty(videoTacticPos) ? getType(k) : getType(videoTacticPos);
        try {
            return VideoAdHelper.canShowVideo(k, videoTacticPos, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes an empty tactic position, so the type is derived from k alone.
     */
    public static boolean canShowVideoAdAt(String k) {
        return canShowVideoAd(k, "");
    }

    /**
     * Two named positions map to 100; every other value, including null, maps to 20.
     */
    private static int getType(String videoAd) {
        if ("VIDEOVIPEXPIRE".equals(videoAd) || "VIDEOTINGFREE".equals(videoAd)) {
            return 100;
        } else {
            return 20;
        }
    }

    /**
     * Reports a window event with book and chapter ids. The player's current chapter is used
     * unless there is none, or unless the TTS status gives a non-negative book id that differs
     * from it; in those cases the TTS book id and chapter index text are sent. For example, a
     * status of -1 with a current chapter sends that chapter's ids. Empty content is left out, and
     * any exception is swallowed, so a tracking failure never reaches the dialog code.
     */
    public static void trackWindowEvent(String event, String dialogName, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", dialogName);
            ChapterBean currentChapter = PlayerController2.getInstance().getCurrentChapter();
            int voiceBookID = TtsEntryUtils.getPlayStatus();
            if (currentChapter == null || (voiceBookID >= 0 && !TextUtils.equals(String.valueOf(voiceBookID), String.valueOf(currentChapter.getBookId())))) {
                jsonObject.put("book_id", String.valueOf(voiceBookID));
                jsonObject.put("cid", TtsEntryUtils.getChapterIndexText());
            } else {
                jsonObject.put("book_id", currentChapter.getBookId());
                jsonObject.put("cid", currentChapter.getChapterId());
            }
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            SensorsDataHelper.trackEvent2(event, jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same event without content, so no content key is sent.
     */
    public static void trackPopWindow(String event, String name) {
        trackWindowEvent(event, name, "");
    }

    /**
     * Dispatches on dialog type; any other type, including DIALOG_TYPE_TEXT, returns null, and
     * showAdWallDialog then shows nothing.
     */
    private View buildDialogView(Activity activity, int type, boolean autoTts, DialogActionListener listener, Bundle videoData) {
        if (type == DIALOG_TYPE_VIP) {
            return buildVipDialogView(activity, autoTts, listener, videoData);
        } else if (type == DIALOG_TYPE_DOWNLOAD) {
            return buildDownloadDialogView(activity, listener, videoData);
        } else if (type == DIALOG_TYPE_AD_WALL) {
            return buildAdWallDialogView(activity, autoTts, listener, videoData);
        }
        return null;
    }

    /**
     * Shared two-button layout for the VIP and download dialogs, with 12dp rounded corners on the
     * content root.
     */
    private View buildNoVipView(Activity activity) {

        View viewRoot = View.inflate(activity, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout rootLayout = viewRoot.findViewById(R.id.Id_dialog_content_root);
        rootLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        rootLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        return viewRoot;
    }

    /**
     * Download prompt that offers membership and, when a video ad can show, a video whose button
     * counts down until the watch interval since the last download video has passed.
     */
    private View buildDownloadDialogView(Activity activity, DialogActionListener listener, Bundle videoData) {
        View viewRoot = buildNoVipView(activity);
        if (viewRoot == null) return null;
        ImageView closeImageView = viewRoot.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeImageView, PluginRely.getEnableNight());
        TextView titleTv = viewRoot.findViewById(R.id.Id_dialog_title_tv);
        titleTv.setText("下载说明");
        TextView tvContent = viewRoot.findViewById(R.id.Id_dialog_content_tv);
        TextView tvLeft = viewRoot.findViewById(R.id.Id_dialog_btn_left);
        TextView tvRight = viewRoot.findViewById(R.id.Id_dialog_btn_right);
        tvLeft.setText("开会员");
        tvRight.setText("看视频");
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeImageView == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_CLOSE);
                    }
                } else if (tvRight == v) {
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_RIGHT);
                    }
                    // Uses the position, book id and callback stored by the last show call.
                    showRewardVideo(videoPosition, videoTacticPos, bookId, rewardCallback);
                    dismissCurrentDialog();
                } else if (tvLeft == v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_download");
                    PrivilegeManager.getInstance2().openVip(0, false, -1, bundle);
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeImageView.setOnClickListener(onClickListener);
        tvRight.setOnClickListener(onClickListener);
        tvLeft.setOnClickListener(onClickListener);
        if (canShowVideoAd(videoPosition, videoTacticPos)) {
            ADEvent.adEvent2VideoEntrance(videoTacticPos);
            tvRight.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setViewMargins(tvLeft, 0, 0);
            // The chapter count is raised to at least MIN_CHAPTER_COUNT before it appears in the
            // content text and on the enabled button.
            setCachedChapterCount(videoData.getInt("param_get_down_chap_num"));
            tvContent.setText(String.format(APP.getString(R.string.dialog_content_cache), cachedChapterCount));
            int interval = videoData.getInt("param_get_watch_interval");
            // An interval of 0 or less counts as one minute, so the countdown never gets a zero or
            // negative span.
            interval = interval <= 0 ? 1 : interval;
            int maxTime = interval * 1000 * 60;
            long now = System.currentTimeMillis();
            long last = APP.mWatchVIDEODownLoadTime;
            // Seconds left until the interval has passed since the last download video. For
            // example, a 2-minute interval with a video watched 30 s ago gives (120000 − 30000) /
            // 1000 = 90.
            int secondsUntilWatchable = (int) ((maxTime - (now - last)) / 1000);
            // A last time of 0, or an interval that has already passed, enables the button
            // straight away.
            if (last == 0 || secondsUntilWatchable <= 0) {
                setCountdownButtonState(true, tvRight, cachedChapterCount);
            } else {
                setCountdownButtonState(false, tvRight, secondsUntilWatchable);
                // The first tick comes one second after the initial label is shown; the handler
                // then counts down from arg1.
                Message message = Message.obtain();
                message.what = 920047;
                message.arg1 = secondsUntilWatchable;
                message.arg2 = cachedChapterCount;
                message.obj = tvRight;
                countdownHandler.sendMessageDelayed(message, 1000);
            }
        } else {
            // Without video, only membership is offered, so the left button is widened with 30dp
            // margins and given the primary colour.
            tvLeft.setVisibility(View.VISIBLE);
            setViewMargins(tvLeft, Util.dipToPixel2(30), Util.dipToPixel2(30));
            tvLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            tvRight.setVisibility(View.GONE);
            tvContent.setText("开会员下载全本");
        }


        return viewRoot;
    }

    /**
     * Sets the left and right margins of a button; null views or null params are ignored. The
     * params are cast to ConstraintLayout.LayoutParams, so the button must sit in a
     * ConstraintLayout.
     */
    final void setViewMargins(TextView textView, int marginStart, int marginEnd) {
        if (textView == null) return;

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

        if (layoutParams == null) return;

        if (layoutParams instanceof ViewGroup.LayoutParams) {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
            constraintLayoutParams.leftMargin = marginStart;
            constraintLayoutParams.rightMargin = marginEnd;
            // Reassigning the params makes the view lay out again with the new margins.
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * VIP-expired dialog. The title depends on whether TTS is running while server VIP is over;
     * the content text and the right button are set later by AdWallTextRunnable, after the ad-wall
     * check replies.
     */
    private View buildVipDialogView(Activity activity, boolean autoTts, DialogActionListener listener, Bundle videoData) {
        View viewRoot = buildNoVipView(activity);
        if (viewRoot == null) return null;
        ImageView closeImageView = viewRoot.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeImageView, PluginRely.getEnableNight());
        TextView titleTv = viewRoot.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = viewRoot.findViewById(R.id.Id_dialog_content_tv);
        TextView tvLeft = viewRoot.findViewById(R.id.Id_dialog_btn_left);
        TextView tvRight = viewRoot.findViewById(R.id.Id_dialog_btn_right);
        tvLeft.setText("开会员");
        tvRight.setText("看视频");

        boolean readAloud = TtsEntryUtils.getInstance2() != null && TtsEntryUtils.getInstance2().ttsPlayer != null && PrivilegeManager.getInstance2().isServerVipOver();

        Bundle ttsVideoData = VideoAdHelper.getTtsVideoConfig();
        titleTv.setText(readAloud ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);

        // The check is asynchronous; until the reply arrives, the buttons keep the texts set
        // above.
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new SimpleAdWallReplyCallback(this, tvLeft, tvRight, tvContent, ttsVideoData));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeImageView == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_CLOSE);
                    }
                } else if (tvRight == v) {
                    // A stored wall reply sends the right button to the ad wall; without one, it
                    // plays a reward video instead.
                    if (adWallBundle != null) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                if (bundle == null) {
                                    return;
                                }
                                // A reward is granted only when the reply confirms it, and the
                                // grant runs on the UI thread.
                                boolean replyResult = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                if (!replyResult) {
                                    return;
                                }
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PrivilegeManager.getInstance2().onAdWallRewarded();
                                    }
                                });

                            }
                        });
                        trackTtsExpireClick("浏览资讯");
                        dismissCurrentDialog();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    dismissCurrentDialog();
                    // Plays with the stored position and book id, and the caller's reward callback
                    // receives the result.
                    showRewardVideo(videoPosition, videoTacticPos, bookId, rewardCallback);
                    trackVipPopupEvent("click_window", "看视频解锁时长");
                    trackTtsExpireClick("看视频解锁时长");
                    dismissCurrentDialog();
                } else if (tvLeft == v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", autoTts);
                    PrivilegeManager.getInstance2().openVip(0, false, autoTts ? -1 : 8468, bundle);
                    trackVipPopupEvent("click_window", "开通会员");
                    trackTtsExpireClick("开通会员");
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeImageView.setOnClickListener(onClickListener);
        tvLeft.setOnClickListener(onClickListener);
        tvRight.setOnClickListener(onClickListener);
        return viewRoot;
    }

    /**
     * Loads the ad-wall-3 replacement settings from the TTS video config into the fields that
     * AdWallStateRunnable and the click handlers read. It returns early, keeping earlier values,
     * when the proxy says the flow wall should not show. When replacement is on, it asks the proxy
     * to preload ad wall 3.
     */
    private void readAdWallConfig(Bundle adData) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if(!AdUtil.isShowAd(adProxy,"AD_FLOW_WALL")) return;
        isReplaceAdWall = adData.getBoolean("param_tts_video_is_replace_ad_wall_3", false);
        adWallTitleType = adData.getInt("param_tts_video_is_replace_ad_wall_3_origin", 0);
        adWallTitleText = adData.getString("param_tts_video_is_ad_wall_title_3");
        adWallButtonText = adData.getString("param_tts_video_btn_text_ad_wall_3");
        adWallMinutes = adData.getInt("param_tts_video_reward_count_ad_wall_3", 0);
        Bundle bundle = new Bundle();
        if (isReplaceAdWall && adProxy != null) {
            bundle.putString("transact_command", "command_ad_wall3_preload");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * Duration-exhausted dialog with three buttons; it returns null, so no dialog shows, when the
     * ad proxy or its binder is missing. The config must be read before the ad-wall check starts,
     * because AdWallStateRunnable reads the fields that readAdWallConfig sets.
     */
    private View buildAdWallDialogView(Activity activity, boolean autoTts, DialogActionListener listener, Bundle videoData) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) return null;
        if (adProxy.getBinder() == null) return null;
        View viewRoot = View.inflate(activity, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout rootLayout = viewRoot.findViewById(R.id.Id_dialog_content_root);
        rootLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        rootLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView closeImageView = viewRoot.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeImageView, PluginRely.getEnableNight());
        TextView titleTv = viewRoot.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = viewRoot.findViewById(R.id.Id_dialog_content_tv);
        TextView tvContentTip = viewRoot.findViewById(R.id.Id_dialog_content_tip);
        TextView tvLeftWatchAdWall = viewRoot.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        TextView tvRightWatchAd = viewRoot.findViewById(R.id.Id_dialog_btn_watch_ad);
        TextView tvLeftBuyVip = viewRoot.findViewById(R.id.Id_dialog_btn_buy_vip);
        Bundle data = VideoAdHelper.getTtsVideoConfig();
        // Set before any event is logged, because the reply runnable and the click handlers send
        // it as the event position.
        currentDialogName = "时长用尽弹窗";
        readAdWallConfig(data);
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallReplyCallback(this, data, titleTv, tvContent, tvContentTip, tvLeftWatchAdWall, tvRightWatchAd, tvLeftBuyVip));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeImageView == v) {
                    ReadDialogManager.trackWindowEvent("click_window", currentDialogName, "关闭");
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_CLOSE);
                    }
                } else if (tvRightWatchAd == v) {
                    ReadDialogManager.trackWindowEvent("click_window", currentDialogName, tvRightWatchAd.getText().toString());
                    dismissCurrentDialog();
                    // Replacement with title type 1 opens ad wall 3. Otherwise a reward video
                    // plays, and a confirmed reward stores the watch time before the caller's
                    // callback is told.
                    if (isReplaceAdWall && !isAdWallFallback) {
                        launchAdWall3();
                    } else {
                        showRewardVideo(videoPosition, videoTacticPos, bookId, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle videoBundle, Object... objects) {
                                if (VideoAdHelper.isValidReply(videoBundle) && videoBundle.getBoolean("reward_video_result")) {
                                    SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                                }
                                if (null != rewardCallback) {
                                    rewardCallback.onReply(videoBundle, objects);
                                }
                            }
                        });
                    }
                    trackVipPopupEvent("click_window", "看视频解锁时长");
                    trackTtsExpireClick("看视频解锁时长");
                    dismissCurrentDialog();
                } else if (tvLeftWatchAdWall == v) {
                    ReadDialogManager.trackWindowEvent("click_window", currentDialogName, tvLeftWatchAdWall.getText().toString());
                    // With neither a stored wall reply nor fallback mode, the click only logs and
                    // the dialog stays open.
                    if (adWallBundle != null || isAdWallFallback) {
                        // Fallback mode opens ad wall 3 even though the reply contained no wall.
                        if (isAdWallFallback) {
                            launchAdWall3();
                        } else {
                            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                                @Override
                                public void onReply(Bundle bundle, Object... objects) {
                                    if (bundle == null) {
                                        return;
                                    }
                                    boolean replyResult = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                    if (!replyResult) {
                                        return;
                                    }
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PrivilegeManager.getInstance2().onAdWallRewarded();
                                        }
                                    });

                                }
                            });
                        }
                        trackTtsExpireClick("浏览资讯");
                        dismissCurrentDialog();
                    }
                } else if (tvLeftBuyVip == v) {
                    ReadDialogManager.trackWindowEvent("click_window", currentDialogName, tvLeftBuyVip.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", autoTts);
                    PrivilegeManager.getInstance2().openVip(0, false, autoTts ? -1 : 8468, bundle);
                    trackVipPopupEvent("click_window", "开通会员");
                    trackTtsExpireClick("开通会员");
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeImageView.setOnClickListener(onClickListener);
        tvLeftWatchAdWall.setOnClickListener(onClickListener);
        tvRightWatchAd.setOnClickListener(onClickListener);
        tvLeftBuyVip.setOnClickListener(onClickListener);
        return viewRoot;
    }

    /**
     * Daily gift dialog. It shows the day's gift minutes and one button, which opens ad wall 3 in
     * replacement mode or otherwise plays a reward video worth giftMinutes.
     */
    private View buildGiftDialogView(Activity activity) {
        // Must run first, because giftButtonText and giftMinutes are read below and in the click
        // handler.
        prepareGiveDialogData();
        View inflate = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout rootLayout = inflate.findViewById(R.id.Id_dialog_content_root);
        rootLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        rootLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView closeImageView = inflate.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeImageView, PluginRely.getEnableNight());
        TextView tvTimeNum = inflate.findViewById(R.id.Id_dialog_give_time_num); // 赠送时长
        TextView tvOk = inflate.findViewById(R.id.dialog_ok_btn); // 赠送按钮
        TextView tvTip = inflate.findViewById(R.id.Id_dialog_tip); // 赠送天数文字提示
        Bundle data = VideoAdHelper.getTtsVideoConfig();
        int giveTime = data.getInt("param_tts_video_single_day_gift_time", 0); // 赠送时长默认为 0 分钟
        readAdWallConfig(data);
        tvTimeNum.setText(String.valueOf(giveTime)); // 设置赠送分钟
        tvTip.setText(String.format("温馨提示：明日听书必得" + "%d分钟赠送时长", giveTime));
        if (isReplaceAdWall) {
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);
            // Replacement mode labels the button from the ad-wall-3 config, which readAdWallConfig
            // has just loaded.
            tvOk.setText(adWallButtonText);
        } else {
            tvOk.setText(giftButtonText);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeImageView == v) {
                    trackWindowEvent("click_window", "每日赠送时长弹窗", "关闭");
                    dismissCurrentDialog();
                } else if (tvOk == v) {
                    if (isReplaceAdWall) {
                        launchAdWall3();
                    } else {
                        // With no positive gift minutes, the button only logs and dismisses, and
                        // it carries the fallback label set by prepareGiveDialogData.
                        if (giftMinutes > 0) {
                            if (PluginRely.isDebuggable()) {
                                LOG.APM_D("TTS_免费时长", "点击每日弹窗 按钮去看激励视频：" + giftMinutes);
                            }
                            int rewardCount = 100;
                            VideoAdHelper.showRewardVideo("VIDEOFREE", "VIDEO_LISTEN_UNLOCK",
                                    "VIDEODAILYTIME", rewardCount, new com.torbedor.iReader.module.idriver.Callback() {
                                        @Override
                                        public void onReply(Bundle bundle, Object... objects) {
                                            if (PluginRely.isDebuggable()) {
                                                LOG.APM_D("TTS_免费时长", "点击每日弹窗看激励视频结果：" + Arrays.toString(objects));
                                            }
                                            if (VideoAdHelper.isValidReply(bundle)
                                                    && bundle.getBoolean("reward_video_result")) { // 观看广告成功
                                                SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                                                // Grants the giftMinutes value held when the reward
                                                // reply arrives.
                                                PrivilegeManager.getInstance2().addListenDuration(true, giftMinutes);
                                                PluginRely.zyShowToast("观看成功，成功兑换" + giftMinutes + "分钟听书时长，继续收听精彩内容吧～～");
                                            }
                                        }
                                    });
                        }
                    }
                    trackWindowEvent("click_window", "每日赠送时长弹窗", tvOk.getText().toString());
                    dismissCurrentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeImageView.setOnClickListener(onClickListener);
        tvOk.setOnClickListener(onClickListener);
        // Logged after the label is final, because the event carries the button text.
        ReadDialogManager.trackWindowEvent("get_window_content", "每日赠送时长弹窗", tvOk.getText().toString());
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return inflate;
    }

    /**
     * Derives the gift minutes and the button label from the convert duration; for example, 15
     * gives 15 minutes and "看视频再加15分钟". A missing or non-positive duration keeps earlier values.
     * If the label is then still empty or the minutes are still 0 or less, the label falls back to
     * "开心收下".
     */
    private void prepareGiveDialogData() {
        Bundle adWallBundle = VideoAdHelper.getTtsVideoConfig();
        if (adWallBundle != null) {
            int rewardDuration = adWallBundle.getInt("param_tts_video_single_convert_duration");
            if (rewardDuration > 0) {
                giftMinutes = rewardDuration;
                giftButtonText = "看视频再加" + rewardDuration + "分钟";
            }
        }
        if (TextUtils.isEmpty(giftButtonText) || giftMinutes <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D("TTS_免费时长", "setGiveDialogData: 获取入口文案为空");
            }
            giftButtonText = "开心收下";
        }
    }

    /**
     * Cancels any pending VIP tag request before starting a new one. The tip becomes visible only
     * when non-empty text arrives; otherwise it stays invisible as the caller set it.
     */
    private void bindDialogText(TextView tvAlert) {
        if (textLoader != null) {
            textLoader.cancelRequest();
        }
        textLoader = new VipTagFetcher();
        textLoader.fetchVipTag(text -> {
            if (!TextUtils.isEmpty(text)) {
                tvAlert.setText(text);
                tvAlert.setVisibility(View.VISIBLE);
            }
        });
    }

    final public static String timeUsedUpLabel = "时长用尽弹窗";
    final public static String vipExpireLabel = "时长用尽仅VIP引导弹窗";
    final public static String dailyGiftLabel = "每日赠送时长弹窗";
    /**
     * When enabled, the button becomes clickable with primary colours, and its label depends on an
     * AdUtil check. When disabled, it is not clickable, is drawn faded and shows the remaining
     * seconds; timeout is used only in the disabled case.
     */
    private static void setCountdownButtonState(boolean enable, TextView tvRight, int timeout) {
        if (enable) {
            String tipText = AdUtil.isCSJEcommerce() ? "逛一逛" : "看视频";
            tvRight.setClickable(true);
            tvRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            tvRight.setTextColor(0xFF222222);
            tvRight.setText(tipText);
        } else {
            tvRight.setClickable(false);
            tvRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            tvRight.setTextColor(0x4D333333);
            tvRight.setText(timeout + "秒后可观看");
        }
    }

    public final static int DIALOG_TYPE_TEXT = 5;
    public final static int DIALOG_TYPE_VIP = 3;
    public final static int DIALOG_TYPE_AD_WALL = 6;
    public final static int DIALOG_TYPE_DOWNLOAD = 4;
    public static final int DIALOG_TYPE_SIMPLE = 1;
    public final static int DIALOG_TYPE_ONE = 1;
    public final static int DIALOG_TYPE_TWO = 2;
    /**
     * Lower bound applied to cachedChapterCount by its setter and getter.
     */
    public static final int MIN_CHAPTER_COUNT = 7;

    /**
     * Colours only the highlight part. For example, the 4-character prefix "免费解锁" with "30分钟"
     * colours characters 4 to 8.
     */
    static SpannableString buildHighlightedText(String prefix, String highlight) {
        String display = prefix + highlight;
        SpannableString spannableString = new SpannableString(display);
        spannableString.setSpan(
                new ForegroundColorSpan(0xFFFF900D),
                prefix.length(),
                display.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Highlights only the minute count; when adSeconds is 0 or less the number is left out, and
     * the span becomes empty.
     */
    private static CharSequence buildUsedUpMessage(String style, long adSeconds) {
        StringBuilder adText = new StringBuilder();
        if (adSeconds > 0) {
            adText.append(adSeconds);
        }
        String prefix = "免费时长已用完，可开通会员无限畅听或" + style + "增加";
        int highlightStart = prefix.length();
        String display = prefix + adText + "分钟听书时长";
        SpannableString spannableString = new SpannableString(display);
        spannableString.setSpan(
                new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D)),
                highlightStart,
                highlightStart + adText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Only DIALOG_TYPE_TEXT has a layout; other types yield null, and showTextDialog returns
     * without showing anything.
     */
    private View buildTextDialogView(Activity activity, int type, DialogTextHolder dialogData, DialogActionListener listener) {
        View inflate = null;
        if (type == DIALOG_TYPE_TEXT) {
            inflate = View.inflate(activity, R.layout.no_title_no_x_dialog, null);
        }
        if (inflate == null) return null;
        TextView tvContent = inflate.findViewById(R.id.dialog_content);
        View btnRight = inflate.findViewById(R.id.dialog_right_btn);
        View btnLeft = inflate.findViewById(R.id.dialog_left_btn);
        tvContent.setText(dialogData.text);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (btnRight == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_RIGHT);
                    }
                } else if (btnLeft == v) {
                    dismissCurrentDialog();
                    if (listener != null) {
                        listener.onClick(DialogActionListener.ACTION_LEFT);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        btnRight.setOnClickListener(onClickListener);
        btnLeft.setOnClickListener(onClickListener);
        return inflate;
    }

    /**
     * Exceptions from dismiss are swallowed, and the finally block clears the reference, so a
     * later show starts without a stale dialog.
     */
    public void dismissCurrentDialog() {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            currentDialog = null;
        }
    }

    /**
     * A null or empty button is left out of the event.
     */
    private void trackVipPopupEvent(String event, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "时长解锁弹框");
            jsonObject.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            jsonObject.put("content", "听书业务");
            if (!TextUtils.isEmpty(button)) {
                jsonObject.put("button", button);
            }
            SensorsDataHelper.trackEvent2(event, jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Common path for the reward, VIP, download and ad-wall dialogs. It returns early when ad wall
     * 3 is the top fragment. Otherwise it stores the position, book id and callback that click
     * handlers read later, builds the view for the type, and replaces any dialog that is showing.
     * VIP and ad-wall types block outside touches and the back key and log popup events; any
     * exception is logged, and nothing is shown.
     */
    private void showAdWallDialog(int feeUnit, boolean autoTts, String k, String videoTaticPos, Activity activity, String bookId, com.torbedor.iReader.module.idriver.Callback callback, int type, DialogInterface.OnDismissListener dismissListener, DialogActionListener listener) {
        if (activity instanceof ActivityBase) {
            CoverFragmentManager fm = ((ActivityBase) activity).getCoverFragmentManager();
            if (fm != null) {
                BaseFragment fragment = fm.getTopFragment();
                // 广告墙页面在最上层时不再弹窗
                if (fragment != null && fragment.getFragmentScreenName2().equals("AdWall3Fragment")) {
                    return;
                }
            }
        }
        try {
            // Stored before the view is built, because the builders and the reply runnables read
            // these fields.
            videoPosition = k;
            videoTacticPos = videoTaticPos;
            this.bookId = bookId;
            rewardCallback = callback;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
            Bundle videoData2 = VideoAdHelper.getVideoData(k, videoTaticPos, feeUnit);
            View view = buildDialogView(activity, type, autoTts, listener, videoData2);
            if (null == view) return;
            builder1.setView(view);

            // An already showing dialog is closed first, so the new one does not stack on top of
            // it.
            if (currentDialog != null && currentDialog.isShowing()) {
                dismissCurrentDialog();
            }

            currentDialog = builder1.create();
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Lets the reading activity react when the ad-wall dialog closes.
                    if (DIALOG_TYPE_AD_WALL == type && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) APP.getCurrActivity()).onAdWallDialogDismiss();
                    }
                    // Stops a running download countdown so that the handler does not keep
                    // updating a closed dialog's button.
                    countdownHandler.removeMessages(920047);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    if (textLoader != null) {
                        textLoader.cancelRequest();
                        textLoader = null;
                    }
                }
            });
            if (type == DIALOG_TYPE_VIP || type == DIALOG_TYPE_AD_WALL) {
                currentDialog.setCanceledOnTouchOutside(false);
                currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the back key, so together with blocked outside touches the
                        // dialog closes only through its own buttons.
                        return keyCode == KeyEvent.KEYCODE_BACK; // 禁用返回键
                    }
                });
                trackTtsExpirePopup();
                trackVipPopupEvent("popup_Window", null);
            } else {
                currentDialog.setCanceledOnTouchOutside(true);
            }

            currentDialog.show();
            // The tip view exists in the two-button layout, so only VIP and download dialogs get
            // it; it stays invisible until bindDialogText receives text.
            if (type == DIALOG_TYPE_VIP || type == DIALOG_TYPE_DOWNLOAD) {
                TextView tvAlert = view.findViewById(R.id.Id_dialog_btn_left_tip);
                tvAlert.setVisibility(View.INVISIBLE);
                float radius = Util.dipToPixel2(11);
                tvAlert.setBackground(Util.getShapeRoundBg(radius, radius, radius, 0, 0xFFFF900D));
                bindDialogText(tvAlert);
            }
            WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
            // The width is 80% of the display width; for example, 864px on a 1080px display.
            lp.width = (int) (DeviceInfor.DisplayWidth() * 0.80f);
            currentDialog.getWindow().setAttributes(lp);
            GlobalFieldRely.isShowingGlobalDialog = true;
            VideoAdHelper.onDialogShown();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Plain two-button text dialog; tapping outside cancels it, and both buttons dismiss it and
     * report LEFT or RIGHT to the listener.
     */
    public void showTextDialog(Activity activity, int type, DialogTextHolder dialogData, DialogActionListener listener) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View view = buildTextDialogView(activity, type, dialogData, listener);
        if (null == view) return;
        builder1.setView(view);
        currentDialog = builder1.create();
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                GlobalFieldRely.isShowingGlobalDialog = false;

            }
        });
        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.show();
        WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.80f);
        currentDialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public void showDialogOfType(Activity activity, int feeUnit, String videoAd, String videoTaticPos, String bookId, int type, DialogActionListener listener, com.torbedor.iReader.module.idriver.Callback callback) {
        // Passes false for autoTts and no dismiss listener.
        showAdWallDialog(feeUnit, false, videoAd, videoTaticPos, activity, bookId, callback, type, null, listener);
    }

    public void showRewardDialog(String videoAd, String videoTactixPos, Activity activity, String bookId, com.torbedor.iReader.module.idriver.Callback callback, int type, boolean autoTts, DialogActionListener listener) {
        showAdWallDialog(0, autoTts, videoAd, videoTactixPos, activity, bookId, callback, type, null, listener);
    }

    public void showVipDialog(int feeUnit, String title, String detail, Activity activity, String bookId, com.torbedor.iReader.module.idriver.Callback callback, int type, DialogInterface.OnDismissListener dismissListener) {
        // Its title and detail arguments are passed on as the video position and the tactic
        // position.
        showAdWallDialog(feeUnit, false, title, detail, activity, bookId, callback, type, dismissListener, null);
    }

    /**
     * Sends a show-video command to the ad proxy together with the current adWallRewardType;
     * without a proxy nothing is sent, and the callback is never called.
     */
    public void showRewardVideo(String k, String videoTacticPos, String bookId, com.torbedor.iReader.module.idriver.Callback callback) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", k);
            bundle.putString("param_video_tactic_pos", videoTacticPos);
            bundle.putString("param_video_bookid", bookId);
            bundle.putInt("param_ad_wall_event_style1", adWallRewardType);

            adProxy.transact(bundle, callback);
        }
    }

    /**
     * callbackRun is posted only when the dialog cannot be shown, because the activity is null,
     * finishing or destroyed, or the view is missing; once the dialog shows, it is not run here.
     */
    public void showGiftDailyDialog(Activity activity, Runnable callbackRun) {
        LOG.APM_D("TTS_免费时长", "调用 showGiveDailyTTSTimeDialog");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            runOnUiThreadSafely(callbackRun);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.CODE_SY, "每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        View inflate = buildGiftDialogView(activity);
        if (inflate == null) {
            runOnUiThreadSafely(callbackRun);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: dialogView == null ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.CODE_SY, "每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }
        builder.setView(inflate);

        // An already showing dialog is closed first, so the gift dialog replaces it.
        if (currentDialog != null && currentDialog.isShowing()) {
            dismissCurrentDialog();
        }
        currentDialog = builder.create();
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countdownHandler.removeMessages(920047);
                GlobalFieldRely.isShowingGlobalDialog = false;

            }
        });
        // Outside touches and the back key are both blocked, so the close and OK buttons are the
        // only ways out.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        currentDialog.show();
        LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        SensorsDataHelper.trackTtsDay(SensorsDataHelper.CODE_SY, "展示");

        trackPopWindow("pop_window", "每日赠送时长弹窗");

        WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.80f);
        currentDialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
        VideoAdHelper.onDialogShown();
    }

    /**
     * Synchronous proxy query for the reward text. It returns "" without a proxy or a reply, and
     * returns null when the reply has no text entry.
     */
    public String fetchVideoRewardText(String k, String videoTacticPos) {
        String text = "";
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", k);
            bundle.putString("param_video_tactic_pos", videoTacticPos);
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", getType(k));
            Bundle bundle2 = adProxy.transact(bundle, null);
            if (bundle2 != null) {
                text = bundle2.getString("param_get_text");
            }
        }
        return text;
    }

    /**
     * Raises a count below MIN_CHAPTER_COUNT before returning it; for example, 3 becomes 7.
     */
    public int getCachedChapterCount() {
        if (cachedChapterCount < MIN_CHAPTER_COUNT) {
            cachedChapterCount = MIN_CHAPTER_COUNT;
        }
        return cachedChapterCount;
    }

    /**
     * The same lower bound is applied on write, so the download dialog text never shows fewer than
     * 7 chapters.
     */
    public void setCachedChapterCount(int count) {
        cachedChapterCount = count;
        if (cachedChapterCount < MIN_CHAPTER_COUNT) {
            cachedChapterCount = MIN_CHAPTER_COUNT;
        }
    }

    public void trackTtsExpireClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "TTS时长到期弹窗");
            jsonObject.put("content", "TTS时长到期弹窗");
            jsonObject.put("button", button);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    public void trackTtsExpirePopup() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "TTS时长到期弹窗");
            jsonObject.put("content", "TTS时长到期弹窗");
            SensorsDataHelper.trackEvent2("popup_Window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when a dialog is showing and either position matches the last show call. A null
     * argument reached in the comparison throws, and the caught exception yields false.
     */
    public boolean isDialogShowingFor(String k, String videoTaticPos) {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                if (k.equals(videoPosition) || videoTaticPos.equals(videoTacticPos)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isTtsPlaying() {
        return ttsPlaying;
    }

    public void setTtsPlaying(boolean ttsPlaying) {
        this.ttsPlaying = ttsPlaying;
    }

    private void runOnUiThreadSafely(Runnable runnable) {
        // A null runnable is ignored, so callers can pass an optional callback straight through.
        if (runnable == null) return;
        PluginRely.runOnUiThread(runnable);
    }

    /**
     * Without network, it only shows a retry toast. Otherwise it asks the ad proxy to open ad wall
     * 3 for the listening-time scene, with bottom enter and exit animations.
     */
    private void launchAdWall3() {
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        if (adProxy != null) {
            bundle.putBoolean("inBottomAnim", true);
            bundle.putBoolean("outBottomAnim", true);
            bundle.putString("scene", "听书时长解锁");
            bundle.putString("show_position", "AD_FLOW_WALL");
            bundle.putString("transact_command", "command_start_ad_wall3");
            adProxy.transact(bundle, null);
        }
    }
}
