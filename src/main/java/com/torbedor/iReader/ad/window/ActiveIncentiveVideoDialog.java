/*
 * Shows a full-screen dialog with a coin count over a Lottie background and reports the user's
 * open or close choice through ActionListener. The public show and dismiss hand off to
 * DialogMidDrawAdProxy, while showDialog and dismissInternal do the real Dialog show and dismiss.
 * After showing, showDialog posts StartAnimationRunnable, which plays the background and then a
 * staggered entrance: the text fades in, the open button and its light fade in before the light
 * spins, and the close button appears last. The dismiss listener stops these animations, clears
 * the global dialog flag and forwards to DismissListener.
 */
package com.torbedor.iReader.ad.window;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 主动激励视频全屏弹窗
 */
public class ActiveIncentiveVideoDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ActiveIncentiveVideoDialog";

    /**
     * Codes passed to ActionListener.onAction: OPEN when the background is tapped, and CLOSE after
     * the close button or back key has dismissed the dialog.
     */
    public static final int ACTION_OPEN = 1;
    public static final int ACTION_CLOSE = 2;

    /**
     * Used for inflation and finishing checks, and set to null in the dismiss listener, so after a
     * dismissal startEntranceAnimation returns without animating.
     */
    private Activity activity;
    private View dialogView;
    private LottieAnimationView bgAnimationView;
    private TextView coinNumText;
    private TextView titleCoinText;
    private FrameLayout tipMaxContainer;
    private ImageView openImage;
    private ImageView openLightImage;
    private ImageView closeImage;
    private RotateAnimation lightAnimation;
    private Handler handler;
    /**
     * The current entrance set; rebuilt on each startEntranceAnimation call, and cancelled and
     * nulled on dismiss.
     */
    private AnimatorSet showAnimator;
    private ActionListener actionListener;
    private DismissListener dismissListener;

    public ActiveIncentiveVideoDialog(Activity activity) {
        // Views are inflated here, before onCreate, so setters such as setCoinNum already work
        // before the first show.
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        initViews();
    }

    /**
     * Real show path. super.show runs onCreate on the first show, which resets the views to
     * transparent. The animation start is posted to the content view, so it runs after show
     * returns. Exceptions are logged and reported rather than thrown.
     */
    final void showDialog() {
        try {
            super.show();
            // Marks that a global dialog is visible; the dismiss listener clears it again.
            GlobalFieldRely.isShowingGlobalDialog = true;
            dialogView.post(new StartAnimationRunnable(this));
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash(TAG, e);
        }
    }

    /**
     * Starts the Lottie background; StartAnimationRunnable calls this just before the entrance
     * animation.
     */
    final void playBgAnimation() {
        if (bgAnimationView == null) {
            return;
        }

        try {
            bgAnimationView.playAnimation();
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash(TAG, e);
        }
    }

    /**
     * Spins the light around its own centre from 0 to 360 degrees over 2000 ms with a linear
     * interpolator, repeated forever. That is a steady 180 degrees per second until clearAnimation
     * stops it.
     */
    private void startLightRotation() {
        if (openLightImage == null) {
            return;
        }

        lightAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        lightAnimation.setDuration(2000);
        lightAnimation.setInterpolator(new LinearInterpolator());
        lightAnimation.setRepeatCount(Animation.INFINITE);
        lightAnimation.setRepeatMode(Animation.RESTART);
        openLightImage.startAnimation(lightAnimation);
    }

    /**
     * All groups start together in one set, and their own start delays stagger them. The text
     * starts at 120 ms for 300 ms and is opaque by 420 ms. The open button and light start at 200
     * ms and are opaque by 400 ms, when the light begins to spin. The close button starts at 640
     * ms, so the set ends about 840 ms after it starts.
     */
    final void startEntranceAnimation() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Cancel an earlier run so that two sets never drive the same views at once.
        if (showAnimator != null) {
            showAnimator.cancel();
        }

        showAnimator = new AnimatorSet();

        AnimatorSet textAnimator = createTextFadeIn();
        if (textAnimator != null) {
            textAnimator.setStartDelay(120);
        }

        AnimatorSet openImageAnimator = createOpenImageAnimator();
        if (openImageAnimator != null) {
            openImageAnimator.setStartDelay(200);
        }

        ObjectAnimator closeAnimator = createCloseAnimator();
        if (closeAnimator != null) {
            closeAnimator.setStartDelay(640);
        }

        // The first non-null group anchors play() and later groups join it with with(), so any
        // subset of the three groups still starts together.
        AnimatorSet.Builder builder = null;
        if (textAnimator != null) {
            builder = showAnimator.play(textAnimator);
        }

        if (openImageAnimator != null) {
            if (builder != null) {
                builder.with(openImageAnimator);
            } else {
                builder = showAnimator.play(openImageAnimator);
            }
        }

        if (closeAnimator != null) {
            if (builder != null) {
                builder.with(closeAnimator);
            } else {
                // Reached only when both other groups are null; the close fade is then the set's
                // sole member.
                showAnimator.play(closeAnimator);
            }
        }

        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // If the activity finished between scheduling and start, stop the sequence at
                // once.
                if ((activity == null || activity.isFinishing()) && showAnimator != null) {
                    showAnimator.cancel();
                }
            }

            // This also fires after cancel(), so a cancelled entrance still leaves every view
            // fully opaque.
            @Override
            public void onAnimationEnd(Animator animation) {

                if (coinNumText != null) {
                    coinNumText.setAlpha(1f);
                }

                if (titleCoinText != null) {
                    titleCoinText.setAlpha(1f);
                }

                if (tipMaxContainer != null) {
                    tipMaxContainer.setAlpha(1f);
                }

                if (openLightImage != null) {
                    openLightImage.setAlpha(1f);
                }

                if (openImage != null) {
                    openImage.setAlpha(1f);
                }

                if (closeImage != null) {
                    closeImage.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        showAnimator.start();
    }

    /**
     * Fades the coin count, title and tip container from 0 to 1 together over 300 ms, skipping any
     * view that is missing. Returns null only when all three are missing, which tells the caller
     * to leave the text group out.
     */
    private AnimatorSet createTextFadeIn() {
        if (coinNumText == null && titleCoinText == null && tipMaxContainer == null) {
            return null;
        }

        AnimatorSet textSet = new AnimatorSet();
        AnimatorSet.Builder textBuilder = null;

        if (coinNumText != null) {
            coinNumText.setVisibility(View.VISIBLE);
            coinNumText.clearAnimation();
            // Alpha is forced to 0 first, so the fade always starts from invisible, even if an
            // earlier run left it at 1.
            coinNumText.setAlpha(0f);
            ObjectAnimator coinNumAnimator = ObjectAnimator.ofFloat(coinNumText, "alpha", 0f, 1f);
            coinNumAnimator.setDuration(300);
            textBuilder = textSet.play(coinNumAnimator);
        }

        if (titleCoinText != null) {
            titleCoinText.setVisibility(View.VISIBLE);
            titleCoinText.clearAnimation();
            titleCoinText.setAlpha(0f);
            ObjectAnimator titleCoinAnimator = ObjectAnimator.ofFloat(titleCoinText, "alpha", 0f, 1f);
            titleCoinAnimator.setDuration(300);
            if (textBuilder != null) {
                textBuilder.with(titleCoinAnimator);
            } else {
                textBuilder = textSet.play(titleCoinAnimator);
            }
        }

        if (tipMaxContainer != null) {
            tipMaxContainer.setVisibility(View.VISIBLE);
            tipMaxContainer.clearAnimation();
            tipMaxContainer.setAlpha(0f);
            ObjectAnimator tipAnimator = ObjectAnimator.ofFloat(tipMaxContainer, "alpha", 0f, 1f);
            tipAnimator.setDuration(300);
            if (textBuilder != null) {
                textBuilder.with(tipAnimator);
            } else {
                textSet.play(tipAnimator);
            }
        }

        return textSet;
    }

    /**
     * Sets the state before the entrance: every view is transparent, and the close button is also
     * GONE, so it cannot be tapped until createCloseAnimator makes it visible.
     */
    private void resetViews() {
        if (closeImage != null) {
            closeImage.setVisibility(View.GONE);
            closeImage.setAlpha(0f);
        }

        if (openLightImage != null) {
            openLightImage.setVisibility(View.VISIBLE);
            openLightImage.setAlpha(0f);
        }

        if (openImage != null) {
            openImage.setVisibility(View.VISIBLE);
            openImage.setAlpha(0f);
        }

        if (coinNumText != null) {
            coinNumText.setVisibility(View.VISIBLE);
            coinNumText.setAlpha(0f);
        }

        if (titleCoinText != null) {
            titleCoinText.setVisibility(View.VISIBLE);
            titleCoinText.setAlpha(0f);
        }

        if (tipMaxContainer != null) {
            tipMaxContainer.setVisibility(View.VISIBLE);
            tipMaxContainer.setAlpha(0f);
        }
    }

    /**
     * Called from the constructor. It inflates the layout without a parent and wires the dismiss
     * and back-key handling.
     */
    private void initViews() {
        dialogView = View.inflate(activity, R.layout.dialog_active_incentive_video, null);
        bgAnimationView = dialogView.findViewById(R.id.lottie_bg_active_incentive_video_dialog);
        coinNumText = dialogView.findViewById(R.id.tv_active_incentive_coin_num);
        titleCoinText = dialogView.findViewById(R.id.tv_active_incentive_title_coin);
        tipMaxContainer = dialogView.findViewById(R.id.fl_active_incentive_tip_max_container);
        openImage = dialogView.findViewById(R.id.iv_active_incentive_open);
        openLightImage = dialogView.findViewById(R.id.iv_active_incentive_open_light);
        closeImage = dialogView.findViewById(R.id.iv_active_incentive_close);
        handler = new Handler();
        dialogView.setClickable(false);
        // Touches outside the content never close the dialog; closing goes through the close
        // button, the back key or an explicit dismiss.
        setCanceledOnTouchOutside(false);
        // Tears down in this order: pending handler work, the entrance set, the light rotation and
        // the Lottie background. It then restores the hidden navigation bar on the reading page,
        // drops the activity and notifies the external listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (showAnimator != null) {
                    showAnimator.cancel();
                    showAnimator = null;
                }

                // Must come after the cancel above. Cancelling the set can end the light's fade,
                // whose end callback starts a new rotation; this clearAnimation then removes it.
                if (openLightImage != null && lightAnimation != null) {
                    openLightImage.clearAnimation();
                }

                if (bgAnimationView != null) {
                    bgAnimationView.cancelAnimation();
                }

                // Must run before activity is set to null below.
                if (PluginRely.isReadingPage() && activity != null) {
                    SystemBarUtil.closeNavigationBar(activity);
                }

                activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses first and then reports ACTION_CLOSE, like the close button.
                // Returning true consumes the key, so default cancel handling does not also run;
                // any other key returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (actionListener != null) {
                        actionListener.onAction(ACTION_CLOSE);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Fades the light and the open button in together over 200 ms, and the end of the light's fade
     * starts the endless rotation. Returns null if either view is missing, and then neither view
     * is animated.
     */
    private AnimatorSet createOpenImageAnimator() {
        if (openLightImage == null || openImage == null) {
            return null;
        }

        AnimatorSet openSet = new AnimatorSet();

        // Stop a rotation left from an earlier run, so the fade starts from a still image.
        if (lightAnimation != null) {
            openLightImage.clearAnimation();
        }

        openLightImage.setVisibility(View.VISIBLE);
        openImage.setVisibility(View.VISIBLE);
        openLightImage.clearAnimation();
        openImage.clearAnimation();
        openLightImage.setAlpha(0f);
        openImage.setAlpha(0f);
        ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(openLightImage, "alpha", 0f, 1f);
        lightAnimator.setDuration(200);
        lightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startLightRotation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator openAnimator = ObjectAnimator.ofFloat(openImage, "alpha", 0f, 1f);
        openAnimator.setDuration(200);
        openSet.playTogether(lightAnimator, openAnimator);
        return openSet;
    }

    /**
     * Makes the close button visible but transparent, and returns a 200 ms fade to opaque; the
     * caller delays it to 640 ms so it appears last.
     */
    private ObjectAnimator createCloseAnimator() {
        if (closeImage == null) {
            return null;
        }

        closeImage.setVisibility(View.VISIBLE);
        closeImage.clearAnimation();
        closeImage.setAlpha(0f);
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
        closeAnimator.setDuration(200);
        return closeAnimator;
    }

    /**
     * Shown as a plain decimal, for example 50 becomes "50". It can be called before or after
     * showing, since the view exists from construction.
     */
    public void setCoinNum(int coinNum) {
        if (coinNumText != null) {
            coinNumText.setText(String.valueOf(coinNum));
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Posts the dismissal through PluginRely.runOnUiThread, skips it if the dialog is no longer
     * showing, and logs and reports any exception instead of throwing it.
     */
    public void dismissSafely() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    LOG.e(e);
                    PluginRely.throwCustomCrash(TAG, e);
                }
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // When Util.inQuickClick reports a quick click, the click is only tracked and no action
        // runs.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // Tapping the background reports ACTION_OPEN but leaves the dialog open. The close button
        // dismisses first, then reports ACTION_CLOSE.
        if (view == bgAnimationView) {
            if (actionListener != null) {
                actionListener.onAction(ACTION_OPEN);
            }
        } else if (view == closeImage) {
            dismiss();
            if (actionListener != null) {
                actionListener.onAction(ACTION_CLOSE);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Runs on the first show. It makes the window fill the screen and centres it, hides the
     * navigation bar and attaches the pre-inflated view. It then wires the click targets and
     * resets the views to transparent, ahead of the posted entrance animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            SystemBarUtil.dialogWindowFocusNotAle(window);
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        getWindow().getDecorView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(dialogView);
        if (bgAnimationView != null) {
            bgAnimationView.setOnClickListener(this);
        }
        closeImage.setOnClickListener(this);
        resetViews();
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeImage);
        }
    }

    /**
     * Performs the real Dialog dismissal, bypassing the overridden dismiss that routes through
     * DialogMidDrawAdProxy.
     */
    final void dismissInternal() {
        super.dismiss();
    }

    /**
     * The back-key and close-button paths both call this, so they go through DialogMidDrawAdProxy
     * rather than straight to Dialog.
     */
    @Override
    public void dismiss() {
        DialogMidDrawAdProxy.hookDialogDismiss(this);
    }

    /**
     * This only hands off to DialogMidDrawAdProxy; showDialog is the method that actually displays
     * the dialog and starts the animations.
     */
    @Override
    public void show() {
        DialogMidDrawAdProxy.hookDialogShow(this);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public interface ActionListener {
        void onAction(int action);
    }
}
