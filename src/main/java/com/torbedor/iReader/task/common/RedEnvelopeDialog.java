/*
 * Shows a red-envelope popup offering to double a reward by watching a video ad, then claims gold
 * once the video completes. show and dismiss pass through DialogAdProxy, which calls back into
 * showDialog and dismissInternal; showDialog sizes the window and reports exposure. Views are
 * inflated in the constructor but attached in onCreate, where button and description text come
 * from the video ad parameters. A video click starts the ad with a VideoRewardCallback, which
 * caches the reward reply and, on the dismiss reply, closes this dialog and, if rewarded, requests
 * gold and shows a CommonGoldCoinDialog. GlobalFieldRely.isShowingGlobalDialog is set on show and
 * cleared on dismiss.
 */
package com.torbedor.iReader.task.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {
    /**
     * onStart fires when the video starts and again before the gold coin dialog appears; onFinish
     * fires on each non-null video reply and when that coin dialog closes, so the calls are not
     * strictly paired.
     */
    public interface RedEnvelopeListener {
        void onStart();

        void onFinish();
    }

    /**
     * Shown in goldNumText in onCreate.
     */
    private String message;
    /**
     * Set to null by the dismiss listener, so it is only usable while the dialog is open.
     */
    private Activity activity;

    private View contentView;
    private TextView goldNumText;
    private TextView videoButton;        // 视频按钮
    private ImageView closeButton;

    private String pageName;            // 埋点事件参数
    private String position;
    /**
     * Also passed to the video ad load and the video entrance event, not just to tracking.
     */
    private String entranceId;

    private RedEnvelopeListener listener;

    /**
     * Created lazily on the first rewarded video and reused afterwards.
     */
    private GoldRewardFetcher rewardRequester;

    private TextView descText;  // 描述

    public RedEnvelopeDialog(@NonNull Activity context, String msg) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        this.message = msg;
        initViews(context);
    }

    /**
     * Posts to the UI thread so the video callback can close the dialog from any thread; it goes
     * through dismiss, so the proxy hook still runs.
     */
    private void dismissOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RedEnvelopeDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        DialogAdProxy.onDialogDismiss(this);
    }

    /**
     * Package-private and final so DialogAdProxy can reach Dialog.dismiss without re-entering the
     * overridden dismiss.
     */
    final void dismissInternal() {
        super.dismiss();
    }

    @Override
    public void show() {
        DialogAdProxy.onDialogShow(this);
    }

    /**
     * Sizing happens after super.show so the window already exists; width is 72% of display width,
     * e.g. 1080 px gives 777 after the int cast truncates 777.6, and height is fixed at 424 dp.
     */
    final void showDialog() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) ((float) PluginRely.getDisplayWidth() * 0.72f);
            lp.height = Util.dipToPixel2(424);
            w.setAttributes(lp);
        }
        // Reads the event params at show time, so setEventParams must be called before show for
        // them to be reported.
        trackPopupExposure();
        ADEvent.adEvent2VideoEntrance(entranceId);
    }

    /**
     * Called from the constructor; the inflated view is only attached in onCreate, so the field
     * lookups here must not depend on the window.
     */
    protected void initViews(Activity context) {
        contentView = View.inflate(context, R.layout.layout_red_envelopes_dialog, null);
        NightShadowLinearLayout ll = contentView.findViewById(R.id.Id_common_content_layout);
        ll.setCorners(Util.dipToPixel(APP.getResources(), 12), 15);
        goldNumText = contentView.findViewById(R.id.Id_gold_num);
        videoButton = contentView.findViewById(R.id.Id_red_envelopes_video_btn);
        descText = contentView.findViewById(R.id.Id_red_envelopes_des);
        closeButton = contentView.findViewById(R.id.Id_red_envelopes_close);

        // Outside touches never cancel; only the close button, back key or video flow close the
        // dialog.
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Re-hides the navigation bar on the reading page; activity is then cleared, so a
                // later dismiss skips this step.
                if (PluginRely.isReadingPage() && activity != null) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
                activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Back closes the dialog and is reported as a close click; returning true consumes
                // the key so the default cancel does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    trackButtonClick("关闭");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Failures are only printed; with org.json, a null page or position is left out of the event
     * rather than failing.
     */
    public void trackPopupExposure() {
        try {
            JSONObject object = new JSONObject();
            object.put("page", pageName);
            object.put("block", "弹窗");
            object.put("position", position);
            object.put("content", "红包");
            MineRely.sensorsTrack("popup_Window", object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(RedEnvelopeListener listener) {
        this.listener = listener;
    }

    /**
     * Same fields as the exposure event, plus the label of the button that was used.
     */
    public void trackButtonClick(String button) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", pageName);
            object.put("block", "弹窗");
            object.put("position", position);
            object.put("content", "红包");
            object.put("button", button);
            MineRely.sensorsTrack("click_window", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventParams(String pageName, String position, String entranceId) {
        this.pageName = pageName;
        this.position = position;
        this.entranceId = entranceId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, but the view click is still reported before returning.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == closeButton) {
            dismiss();
            trackButtonClick("关闭");
        } else if (v == videoButton && VideoAdHelper.canShowVideo(VideoAdHelper.getCurrentContext(), "VIDEO_RED_PKG", 100)) {
            if (listener != null) {
                listener.onStart();
            }
            trackButtonClick("领取");
            // The callback holds the dialog weakly, so it does not keep the dialog alive while the
            // video plays.
            VideoAdHelper.loadAndShowVideo(VideoAdHelper.getCurrentContext(), "VIDEO_RED_PKG", entranceId, 100, new VideoRewardCallback(this));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void logMessage(String tag, String msg) {
    }

    /**
     * Handles video replies in two phases: a reward reply stores its bundle, and a later dismiss
     * reply reads the result and setting id from it. Reply types are matched ignoring case.
     */
    public static class VideoRewardCallback implements Callback {

        private WeakReference<RedEnvelopeDialog> dialogRef;

        private Bundle rewardBundle;

        public VideoRewardCallback(RedEnvelopeDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onReply(Bundle extInfo, Object... args) {
            if (extInfo == null) {
                return;
            }
            RedEnvelopeDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // onFinish runs before the reply type is checked, so it fires even for replies that
            // are then ignored.
            if (dialog.listener != null) {
                dialog.listener.onFinish();
            }
            String replyType = extInfo.getString("video_callback_type", "");
            // 空视频回调不处理
            if (TextUtils.isEmpty(replyType)) {
                LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                return;
            }
            if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                // 视频奖励回调，缓存奖励bundle
                this.rewardBundle = new Bundle(extInfo);
            } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                // If no reward reply came first, rewardBundle is null and the result stays false,
                // so the dialog just closes.
                boolean rewardResult = false;
                if (rewardBundle != null) {
                    rewardResult = rewardBundle.getBoolean("reward_video_result");
                }
                String settingID = "";
                if (rewardBundle != null) {
                    settingID = rewardBundle.getString("param_video_setting_id");
                }
                dialog.logMessage("GZGZ_VIDEO", "收到看视频结果：" + rewardResult + "--视频ID： " + settingID);
                if (rewardResult) {
                    if (dialog.rewardRequester == null) {
                        dialog.rewardRequester = new GoldRewardFetcher();
                    }
                    // This dialog closes before the gold request, so the result is shown on the
                    // current activity, not on this dialog.
                    dialog.dismissOnUiThread();
                    dialog.rewardRequester.requestVideoReward(settingID, "VIDEO_RED_PKG", false, new GoldRewardFetcher.GoldRewardCallback() {
                        @Override
                        public void onSuccess(VideoReportResponseBean videoReportResponseBean) {
                            if (videoReportResponseBean != null) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = PluginRely.getCurrActivity();
                                        // When no live activity is available, a success toast
                                        // replaces the coin dialog; a null response also gets the
                                        // success toast.
                                        if (activity != null && !activity.isFinishing()) {
                                            if (dialog.listener != null) {
                                                dialog.listener.onStart();
                                            }
                                            CommonGoldCoinDialog goldCoinDialog = new CommonGoldCoinDialog(activity, 0, videoReportResponseBean.goldNum);
                                            goldCoinDialog.setEventParams(dialog.pageName, dialog.position);
                                            goldCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    if (dialog.listener != null) {
                                                        dialog.listener.onFinish();
                                                    }
                                                }
                                            });
                                            goldCoinDialog.show();
                                        } else {
                                            APP.showToast(R.string.video_exchange_gold_success);
                                        }
                                    }
                                });
                            } else {
                                APP.showToast(R.string.video_exchange_gold_success);
                            }
                        }

                        @Override
                        public void onLoadFail(int i, String s) {
                            // Shows the server's message unless the code is -1 or the message is
                            // empty, in which case the generic failure string is used.
                            if (i != -1 && !TextUtils.isEmpty(s)) {
                                APP.showToast(s);
                            } else {
                                APP.showToast(R.string.video_exchange_gold_fail);
                            }
                        }
                    });

                } else {
                    // A video that was not rewarded just closes the dialog without requesting
                    // gold.
                    dialog.dismissOnUiThread();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);
        videoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        goldNumText.setText(message);

        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }

        // Without video params, the button and description fall back to the defaults.
        Bundle bundle = VideoAdHelper.getVideoParams(VideoAdHelper.getCurrentContext(), "VIDEO_RED_PKG", 100);
        String desc = "看小视频翻倍领取红包";
        if (bundle != null) {
            // 按钮文字最多取前四个字，两字一行
            String text = bundle.getString("param_get_text");
            if (!TextUtils.isEmpty(text)) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    builder.append(text.charAt(i));
                    // Worked examples: "abcde" gives "ab\ncd", "abc" gives "ab\nc", and "ab" gives
                    // "ab\n" with a trailing newline.
                    if (i == 1) {
                        builder.append("\n");
                    }
                    if (i == 3) {
                        break;
                    }
                }
                videoButton.setText(builder.toString());
            } else {
                videoButton.setText("立即\n翻倍");
            }
            String slaveMsg = bundle.getString("param_get_slaveMsg");
            // A non-empty slaveMsg replaces the default description; otherwise the default stays.
            if (!TextUtils.isEmpty(slaveMsg)) {
                desc = slaveMsg;
            }
            descText.setText(desc);
        } else {
            videoButton.setText("立即\n翻倍");
            descText.setText(desc);
        }
    }
}
