/*
 * Shows a full-screen new-user gift dialog with the gift's maximum cash amount, over a card whose
 * image breathes in an endless scale loop. Callers construct it, set the source, origin location
 * and listener, then call bindData to fill in the amount and start the loop. Its own show and
 * dismiss pass through DialogShowDismissHook, while showFullScreen and dismissDirectly reach the
 * base Dialog. showFullScreen raises GlobalFieldRely.isShowingGlobalDialog, and the dismiss
 * listener set in onCreate lowers it. A tap on the card opens the welfare page or the gift's jump
 * URL, logging in first if needed. From the reading source with no jump URL, a tap instead shrinks
 * the card toward the origin point and hands the data to the listener.
 */
package com.torbedor.iReader.read.task.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.account.Login.model.LoginHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.INewUsrGiftListener;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 新人见面礼弹窗
 */
public class NewUsrGiftDialog extends Dialog implements View.OnClickListener {
    /**
     * This is null until bindData is called, and the click paths that read its jump URL or cash
     * amounts need it set first.
     */
    private NewUsrGiftData  giftData;
    private NightShadowRelativeLayout rootLayout;
    private ImageView       closeButton;
    private ImageView       animImage;
    private TextView        titleText;
    private TextView        coinCountText;
    private TextView        coinUnitText;
    private TextView        coinTagText;
    /**
     * shrinkAnimator and pulseAnimator each start the other when they end, which forms an endless
     * shrink/grow loop. Both are built only once, in startBreathingAnimation.
     */
    private ValueAnimator   shrinkAnimator;
    private ValueAnimator   pulseAnimator;
    private DecimalFormat   moneyFormat;
    private View            contentView;
    private INewUsrGiftListener listener;
    /**
     * Screen point {x, y} that the card shrinks toward. When it is null, the shrink path is
     * skipped and the dialog just dismisses.
     */
    private int[]           originLocation;
    /**
     * Only the value "reading" changes behaviour, through isReadingSource.
     */
    private String          source;

    public NewUsrGiftDialog(@NonNull Context context) {
        super(context, R.style.DialogYesDimEnabled);
        initViews(context);
    }

    /**
     * The amount is shown with one decimal, so 3 becomes "3.0" and 12.34 becomes "12.3". If
     * formatting throws, the value's plain string form is shown instead. A null argument leaves
     * the views and the animation untouched.
     */
    public void bindData(NewUsrGiftData data) {
        giftData = data;
        if (giftData != null) {
            try {
                String numStr = moneyFormat.format(giftData.getMaxCash());
                coinCountText.setText(numStr);
            } catch (Exception e) {
                String numStr = giftData.getMaxCash() + "";
                coinCountText.setText(numStr);
            }
            Util.showViews(titleText, coinCountText, coinUnitText, coinTagText);
            // The loop is built on the first call only, and starting shrinkAnimator kicks it off.
            // A later bindData restarts the shrink phase.
            startBreathingAnimation();
            if (shrinkAnimator != null) {
                shrinkAnimator.start();
            }
        }
    }

    public void setOriginLocation(int[] location) {
        this.originLocation = location;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setListener(INewUsrGiftListener listener) {
        this.listener = listener;
    }

    private void playShrinkAnimation() {
        if (originLocation == null) {
            dismiss();
            return;
        }
        // Removes the background dim and hides the close button, so only the card is seen moving.
        getWindow().setDimAmount(0);
        closeButton.setVisibility(View.INVISIBLE);
        int dialogWidth = rootLayout.getMeasuredWidth();
        int dialogHeight = rootLayout.getMeasuredHeight();
        int[] rootViewPos = new int[2];
        rootLayout.getLocationOnScreen(rootViewPos);
        // These are the offsets from the card's centre to the origin. Example: a card at (100,
        // 400) sized 800×600 has its centre at (500, 700). An origin of (900, 1500) gives deltaX
        // 400 and deltaY 800, so halfway through the scale is 0.5 and the translation is (200,
        // 400).
        final int deltaX = originLocation[0] - (rootViewPos[0] + dialogWidth / 2);
        final int deltaY = originLocation[1] - (rootViewPos[1] + dialogHeight / 2);
        rootLayout.setPivotX((float) (dialogWidth / 2));
        rootLayout.setPivotY((float) (dialogHeight / 2));
        final ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(600L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                rootLayout.setScaleX(1.0F - progress);
                rootLayout.setScaleY(1.0F - progress);
                rootLayout.setTranslationX((float) deltaX * progress);
                rootLayout.setTranslationY((float) deltaY * progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The finish is posted to the view's queue, so it runs after the end callback
                // returns. The listener receives the data before the dialog is dismissed.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().getAttributes().alpha = 0.0F;
                        if (listener != null) {
                            listener.afterDismissDoAnim(giftData);
                        }
                        dismiss();
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * Both halves of the breathing loop share this shape: 0 to 1 over 400 ms, easing in and out.
     */
    private ValueAnimator createAccelerateAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.setDuration(400L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return valueAnimator;
    }

    private boolean isReadingSource() {
        return "reading".equals(source);
    }

    /**
     * 弹窗全屏展示
     */
    final void showFullScreen() {
        // Calls the base show directly, bypassing the hook in show(), then sizes the window to the
        // full display with no window animation.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = PluginRely.getDisplayWidth();
        layoutParams.height = PluginRely.getDisplayHeight();
        layoutParams.windowAnimations = 0;
        getWindow().setAttributes(layoutParams);
        // Raised here and cleared by the dismiss listener set in onCreate.
        GlobalFieldRely.isShowingGlobalDialog = true;
        reportWindowShow();
        // Stores the show time under this key.
        SPHelperTemp.getInstance().setLong("sp_key_show_new_usr_gift_dialog_timestamp", PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * Sends a pop_window exposure event. Any JSON or tracking error is swallowed.
     */
    private void reportWindowShow() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "新人见面礼");
            SensorsDataHelper.trackEvent2("pop_window", jsonObject);
            LOG.D("new_user_gift", "曝光事件：" + jsonObject.toString() + "--" + (giftData != null ? giftData.toString() : "mInfoBean is null"));
        } catch (Exception e) {
        }
    }

    private void jumpToWelfare() {
        // Outside the reading source, this dismisses, opens the main page on the welfare tab, and
        // sends a local broadcast with the same parameter. From the reading source, it dismisses
        // and opens the gift's jump URL.
        if (!isReadingSource()) {
            dismiss();
            // The parameter becomes "&from_origin=meeting&login_from=" followed by the login type.
            String extraInfo = "&login_from=" + LoginHelper.getLoginType();
            Bundle params = new Bundle();
            params.putString("param_update_welfare_show_pop", "&from_origin=meeting" + extraInfo);
            PluginRely.jumpToMainPage(APP.getCurrActivity(), params, MineRely.parseTabIndex("welfare"));
            Intent intent = new Intent();
            intent.setAction("dj.action.welfare.showpop");
            intent.putExtra("param_update_welfare_show_pop", "&from_origin=meeting" + extraInfo);
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        } else {
            dismiss();
            PluginRely.startActivityOrFragmentForResult(APP.getCurrActivity(), giftData.getJumpUrl(), null, 0, true);
        }


    }

    private void startBreathingAnimation() {
        // This guard keeps the animators and their listeners from being built twice.
        if (shrinkAnimator == null) {
            if (animImage != null) {
                // Both pivots sit 54 dp in from the image's top-left corner.
                animImage.setPivotX(Util.dipToPixel(getContext(), 54));
                animImage.setPivotY(Util.dipToPixel(getContext(), 54));
            }

            shrinkAnimator = createAccelerateAnimator();
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (Float) animator.getAnimatedValue();
                    if (animImage != null) {
                        // Shrink half: the scale goes from 1.0 down to 0.9, so a value of 0.5
                        // gives 0.95.
                        animImage.setScaleX(1.0F - value * 0.1F);
                        animImage.setScaleY(1.0F - value * 0.1F);
                    }
                }
            });
            shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator, boolean reverse) {
                    super.onAnimationEnd(animator, reverse);
                    if (pulseAnimator != null) {
                        pulseAnimator.start();
                    }
                }
            });
            pulseAnimator = createAccelerateAnimator();
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (Float) animator.getAnimatedValue();
                    if (animImage != null) {
                        // Grow half: the scale rises from 0.9 back to 1.0, starting where the
                        // shrink half ended, so the loop has no jump.
                        animImage.setScaleX(0.9F + value * 0.1F);
                        animImage.setScaleY(0.9F + value * 0.1F);
                    }
                }
            });
            pulseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator, boolean reverse) {
                    super.onAnimationEnd(animator, reverse);
                    if (shrinkAnimator != null) {
                        shrinkAnimator.start();
                    }
                }
            });
        }
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.dialog_new_usr_gift_task_layout, null);
        rootLayout = (NightShadowRelativeLayout) contentView.findViewById(R.id.Id_withdraw_content_layout_thirty);
        rootLayout.setCorners(Util.dipToPixel(APP.getAppContext(), 12), 15);
        rootLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty);
        titleText = (TextView) contentView.findViewById(R.id.Id_withdraw_title_thirty);
        coinCountText = (TextView) contentView.findViewById(R.id.Id_withdraw_coin_count);
        coinUnitText = (TextView) contentView.findViewById(R.id.Id_withdraw_coin_unit);
        coinTagText = (TextView) contentView.findViewById(R.id.Id_withdraw_coin_tag);
        animImage = (ImageView) contentView.findViewById(R.id.Id_withdraw_anim_iv_thirty);
        closeButton = (ImageView) contentView.findViewById(R.id.Id_withdraw_close);
        Util.showViews(titleText, coinCountText, coinUnitText, coinTagText);
        closeButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // One-decimal format used by bindData.
        moneyFormat = new DecimalFormat("0.0");
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
    }

    private void reportClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "新人见面礼");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
            LOG.D("new_user_gift", "点击事件：" + jsonObject.toString());
        } catch (Exception e) {
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are ignored but still reported to the tracker.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == closeButton) {
            // The shrink path needs all three conditions: reading source, empty jump URL and a
            // known origin. Otherwise the close button simply dismisses.
            if (isReadingSource() && TextUtils.isEmpty(giftData.getJumpUrl()) && originLocation != null) {
                playShrinkAnimation();
            } else {
                dismiss();
            }
            reportClick("关闭");
        } else if (v == rootLayout) {
            // Same shrink condition as the close button. The gift's jump URL is read only when the
            // source is reading.
            if (isReadingSource() && TextUtils.isEmpty(giftData.getJumpUrl()) && originLocation != null) {
                playShrinkAnimation();
            } else {
                if (PluginRely.isLoginSuccess()) {
                    jumpToWelfare();
                } else {
                    // Logged-out users are sent to login with the gift amounts attached, and
                    // jumpToWelfare runs in the callback after login.
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "新人见面礼弹窗");
                    bundle.putString("login_reward", String.valueOf(giftData.getMaxCash()));
                    bundle.putString("login_reward_month", String.valueOf(giftData.getMonthMaxCash()));
                    MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                        @Override
                        public void run() {
                            jumpToWelfare();
                        }
                    });
                }
            }
            reportClick("开");
        }
        // Each tap that passes the quick-click guard is tracked here, after its branch has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view inflated in the constructor.
        setContentView(contentView);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Neither an outside touch nor the back key closes it, so it closes only from code such as
        // the click handlers.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Reaches the base Dialog dismiss and skips the hook in dismiss().
     */
    final void dismissDirectly() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Both show and dismiss are routed through DialogShowDismissHook rather than the base
        // Dialog.
        DialogShowDismissHook.onDismiss(this);
    }

    @Override
    public void show() {
        DialogShowDismissHook.onShow(this);
    }
}
