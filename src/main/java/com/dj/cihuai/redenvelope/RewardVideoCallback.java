/*
 * Receives replies from a reward-video playback and turns a completed watch into a gold reward. A
 * reply of type param_video_callback_reward is stored. A later param_video_callback_dismiss reply
 * reads the stored result and setting id, closes the red-envelope dialog, and on success reports
 * the reward through GoldRewardFetcher. A reported reward opens a CommonGoldCoinDialog on the
 * current activity, or shows only a toast when there is no usable activity or no response bean.
 * The dialog is held weakly, and its StateListener is told when the video ends and around the coin
 * dialog.
 */
package com.dj.cihuai.redenvelope;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;

public class RewardVideoCallback implements Callback {
    /**
     * Weak so a pending video callback does not keep the dialog alive; once it is collected,
     * replies are ignored.
     */
    private WeakReference<RedEnvelopeDialog> dialogRef;
    /**
     * Copy of the reward reply, read only when the dismiss reply arrives. A dismiss with no
     * earlier reward reply counts as a failed watch with an empty setting id.
     */
    private Bundle callbackData;
    private RedEnvelopesTask task;
    private String eventParam;
    private String eventExtra;

    public RewardVideoCallback(RedEnvelopeDialog dialog, String eventParam, String eventExtra, RedEnvelopesTask task) {
        dialogRef = new WeakReference<>(dialog);
        this.eventParam = eventParam;
        this.eventExtra = eventExtra;
        this.task = task;
    }

    @Override
    public void onReply(Bundle params, Object... hys) {
        if (params == null) {
            return;
        }

        final RedEnvelopeDialog redEnvelopeDialog = dialogRef.get();
        if (redEnvelopeDialog == null) {
            return;
        }

        // onFinish fires for every non-null reply while the dialog exists, even before the reply
        // type is checked or when it is empty.
        if (redEnvelopeDialog.getStateListener() != null) {
            redEnvelopeDialog.getStateListener().onFinish();
        }

        String replyType = params.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            }
            return;
        }

        // Replies of any other type have no effect beyond the onFinish above.
        if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
            callbackData = new Bundle(params);
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
            boolean isWatchSuccess = false;
            if (callbackData != null) {
                isWatchSuccess = callbackData.getBoolean("reward_video_result");
            }
            String settingId = "";
            if (callbackData != null) {
                settingId = callbackData.getString("param_video_setting_id");
            }
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_VIDEO", "收到看视频结果：" + isWatchSuccess + "--视频ID： " + settingId);
            }

            if (isWatchSuccess) {
                // 上报看视频结果，领取金币
                GoldRewardFetcher fetcher = new GoldRewardFetcher();
                // The red-envelope dialog closes before the report is sent, whatever its outcome.
                redEnvelopeDialog.dismissOnUiThread();
                fetcher.reportVideoReward(settingId, "VIDEO_RED_PKG", false, new GoldRewardFetcher.GoldRewardCallback() {
                    @Override
                    public void onSuccess(final VideoReportResponseBean bean) {
                        if (bean != null) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = PluginRely.getCurrActivity();
                                    // Without a live activity the coin dialog cannot be shown, so
                                    // success is reported by toast alone.
                                    if (activity == null || activity.isFinishing()) {
                                        APP.showToast(R.string.video_exchange_gold_success);
                                        return;
                                    }

                                    // This onStart pairs with the onFinish in the coin dialog's
                                    // dismiss listener.
                                    if (redEnvelopeDialog.getStateListener() != null) {
                                        redEnvelopeDialog.getStateListener().onStart();
                                    }
                                    CommonGoldCoinDialog coinDialog = new CommonGoldCoinDialog(activity, 0, bean.goldNum);
                                    coinDialog.setEventParams(eventParam, eventExtra);
                                    coinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (redEnvelopeDialog.getStateListener() != null) {
                                                redEnvelopeDialog.getStateListener().onFinish();
                                            }
                                        }
                                    });
                                    coinDialog.show();
                                }
                            });
                        } else {
                            APP.showToast(R.string.video_exchange_gold_success);
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String msg) {
                        // Code -1 or an empty message falls back to the generic failure string;
                        // otherwise msg is shown as given.
                        if (code == -1 || TextUtils.isEmpty(msg)) {
                            APP.showToast(R.string.video_exchange_gold_fail);
                        } else {
                            APP.showToast(msg);
                        }
                    }
                });
            } else {
                // Failed or unconfirmed watch: the dialog just closes with no report.
                redEnvelopeDialog.dismissOnUiThread();
            }
        }
    }
}
