/*
 * A modal reward dialog in a single or double style. Its video button asks the caller to play a
 * reward video, while its close button or the back key closes it. Views are inflated and filled in
 * the constructor, and the content view and click listeners are attached in onCreate. show and
 * dismiss go through DialogMidDrawAdProxy, which handles the mid-reading ad and then calls
 * showDirect or dismissInternal for the real Dialog behaviour. GlobalFieldRely's global dialog
 * flag is set on show and cleared in the dismiss listener, which then forwards to an optional
 * DismissListener.
 */
package com.dj.cihuai.redenvelope;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.tools.Util;

public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {

    /**
     * Codes passed to ButtonCallback.onButtonClick: RESULT_VIDEO from the video button,
     * RESULT_CLOSE from the close button or back key.
     */
    public static final int RESULT_VIDEO = 1;
    public static final int RESULT_CLOSE = 2;

    /**
     * Layout styles; initViews treats any value other than STYLE_DOUBLE as the single style.
     */
    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_DOUBLE = 2;

    private int style;
    /**
     * Kept until dismissal so the dismiss listener can adjust the navigation bar, then set to null
     * there.
     */
    private Activity activity;
    private View contentView;
    private TextView rewardTitle;
    private TextView rewardStatus;
    private TextView videoButton;
    private ImageView closeButton;

    private ImageView doubleTipIcon;
    private TextView rewardTipSingle;
    private TextView rewardTipDouble1;
    private TextView rewardTipDouble2;

    private String title;
    private String statusText;
    private Group doubleTipGroup;
    private GoldRewardFetcher rewardFetcher;

    private StateListener stateListener;
    private DismissListener dismissListener;
    private ButtonCallback buttonCallback;

    /**
     * Fields are assigned before initViews because it reads title, statusText and style to fill
     * the views.
     */
    public RedEnvelopeDialog(@NonNull Activity context, String title, String statusText, int style) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        activity = context;
        this.title = title;
        this.statusText = statusText;
        this.style = style;
        initViews(context);
    }


    /**
     * Real Dialog.show, reached from the proxy hook; calling show() here would loop back into the
     * hook.
     */
    final void showDirect() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * 在UI线程销毁弹窗
     */
    public void dismissOnUiThread() {
        // Lets any thread request a dismiss; the posted dismiss() still passes through the proxy
        // hook.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    //初始化界面控件
    protected void initViews(Activity activity) {
        contentView = View.inflate(activity, R.layout.dialog_red_packet, null);
        NightShadowLinearLayout bgLayout = contentView.findViewById(R.id.Id_common_content_layout);
        bgLayout.setCorners(Util.dipToPixel(APP.getResources(), 12), 0b00001111);
        rewardTitle = contentView.findViewById(R.id.reward_title);
        rewardStatus = contentView.findViewById(R.id.reward_status);
        videoButton = contentView.findViewById(R.id.Id_red_envelopes_video_btn);
        closeButton = contentView.findViewById(R.id.Id_red_envelopes_close);
        rewardTipSingle = contentView.findViewById(R.id.dialog_reward_tip_single);
        rewardTipDouble1 = contentView.findViewById(R.id.dialog_reward_tip_double_1);
        rewardTipDouble2 = contentView.findViewById(R.id.dialog_reward_tip_double_2);
        doubleTipIcon = contentView.findViewById(R.id.dialog_reward_tip_double_icon);
        doubleTipGroup = contentView.findViewById(R.id.group_tip_double);

        setCanceledOnTouchOutside(false);

        // Runs after every dismissal path (close button, back key, dismissOnUiThread). It calls
        // SystemBarUtil.closeNavigationBar on the reading page, drops the activity reference and
        // clears the global flag before notifying dismissListener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PluginRely.isReadingPage() && RedEnvelopeDialog.this.activity != null) {
                    SystemBarUtil.closeNavigationBar(RedEnvelopeDialog.this.activity);
                }
                RedEnvelopeDialog.this.activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and handled like the close button, reporting RESULT_CLOSE;
                // other keys return false for default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (buttonCallback != null) buttonCallback.onButtonClick(RESULT_CLOSE);
                    return true;
                }
                return false;
            }
        });

        if (style == STYLE_DOUBLE) {
            rewardTitle.setText(title);
            rewardStatus.setText(statusText);

            doubleTipGroup.setVisibility(View.VISIBLE);
            rewardTipSingle.setVisibility(View.GONE);
            rewardTipDouble1.setText("仅支持支付宝提现哦");
            rewardTipDouble2.setText("（ 看视频后可领取 ）");
            doubleTipIcon.setImageResource(R.drawable.icon_ali_pay);

            videoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            videoButton.setText("领");
        } else {
            rewardTitle.setText(title);
            rewardStatus.setText(statusText);

            doubleTipGroup.setVisibility(View.GONE);
            rewardTipSingle.setVisibility(View.VISIBLE);
            rewardTipSingle.setText("看视频后可领取");

            // Default button label; a non-empty param_get_text in the ad config replaces it.
            String playTip = "立即\n翻倍";
            Bundle result = VideoAdHelper.getAdConfig(VideoAdHelper.getAdSource(), "VIDEO_RED_PKG", 100);
            if (result != null) {
                String textNative = result.getString("param_get_text");
                if (!TextUtils.isEmpty(textNative)) {
                    StringBuilder builder = new StringBuilder();
                    // Keeps at most the first four characters, with a line break after the second.
                    // For example, ABCDEF becomes AB, line break, CD; ABC becomes AB, line break,
                    // C; and a two-character text ends with a line break.
                    for (int i = 0; i < textNative.length(); i++) {
                        builder.append(textNative.charAt(i));
                        if (i == 1) {
                            builder.append("\n");
                        }
                        // 限制长度
                        if (i == 3) {
                            break;
                        }
                    }
                    playTip = builder.toString();
                }
            }
            videoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            videoButton.setText(playTip);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setButtonCallback(ButtonCallback callback) {
        buttonCallback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps are ignored but still tracked by the analytics helper.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // Close dismisses first and then reports RESULT_CLOSE. The video button leaves the dialog
        // open and reports RESULT_VIDEO after signalling stateListener.onStart.
        if (view == closeButton) {
            dismiss();
            if (buttonCallback != null) buttonCallback.onButtonClick(RESULT_CLOSE);
        } else if (view == videoButton) {
            if (stateListener != null) {
                stateListener.onStart();
            }
            buttonCallback.onButtonClick(RESULT_VIDEO);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView was inflated in the constructor. Click listeners are attached only here, so
        // the buttons do nothing before the dialog is first created.
        setContentView(contentView);
        videoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        closeButton.setImageResource(PluginRely.getEnableNight() ? R.drawable.ic_red_envelopes_btn_close_dark : R.drawable.ic_red_envelopes_btn_close);
    }

    /**
     * Real Dialog.dismiss, reached from the proxy hook; it triggers the dismiss listener set in
     * initViews.
     */
    final void dismissInternal() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including those from this class's own listeners, goes through the ad
        // hook.
        DialogMidDrawAdProxy.hookDismiss(this);
    }


    @Override
    public void show() {
        DialogMidDrawAdProxy.hookShow(this);
    }

    /**
     * RewardVideoCallback calls onFinish on each video reply and pairs onStart with onFinish
     * around the coin dialog. onStart also fires when the video button is tapped.
     */
    public interface StateListener {
        void onStart();

        void onFinish();
    }

    public interface ButtonCallback {
        void onButtonClick(int btn);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
