/*
 * Shows a full-screen dialog with one bitmap and a close button. Its `show` and `dismiss` are
 * routed through the hook class, which calls back into `showDialog` or `dismissDialog` to reach
 * the real `Dialog` methods. Tapping the image opens the content's link and closes at once.
 * Tapping close shrinks the image into a small box moving toward `targetLocation`, then dismisses.
 * `hasDismissed` makes only the first close request take effect, and the optional listener's
 * `beforeDismiss` runs before the dialog goes away.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.OperateInfo;

import org.json.JSONObject;

/**
 * Describe:弹窗转挂件弹窗
 */
public class TransformDialogToPendantDialog extends Dialog implements View.OnClickListener {

    /**
     * This is the inflated root view; `dismissWithAnim` also uses it to post the final dismiss.
     */
    private View dialogView;
    private ImageView dialogImage;
    private ImageView closeButton;
    /**
     * The first `dismissWithAnim` call sets this so later calls return early, and `onCreate`
     * clears it again.
     */
    private boolean hasDismissed;
    private ITransformDialogDismiss dismissListener;
    /**
     * Screen coordinates where the shrunk image's top-left corner should land. It must be set
     * before `dismissWithAnim(true)`, which reads both entries.
     */
    private int[] targetLocation;
    /**
     * Supplies the link opened on an image tap and the priority reported as `content_id`.
     */
    private OperateInfo contentSource;

    public TransformDialogToPendantDialog(Activity context, Bitmap bitmap, OperateInfo contentSource) {
        super(context, R.style.DialogYesDimEnabled);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view_pic_layout, null);
        dialogImage = dialogView.findViewById(R.id.dialog_image);
        closeButton = dialogView.findViewById(R.id.Id_dialog_close_iv);
        dialogImage.setImageBitmap(bitmap);
        Util.setNightModeImageResource(dialogImage,PluginRely.getEnableNight());
        Util.setNightModeImageResource(closeButton,PluginRely.getEnableNight());
        setContentView(dialogView);
        this.contentSource = contentSource;
        dialogImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Goes through the hook's reading-page bookkeeping, which ends by calling `dismissDialog`.
        TransformDialogToPendantDialog$_boostWeave.hookDismiss(TransformDialogToPendantDialog.this);
    }

    @Override
    public void show() {
        TransformDialogToPendantDialog$_boostWeave.hookShow(this);
    }

    /**
     * Only the hook's finally block calls this; `super.show` reaches `Dialog` directly, so the
     * overridden `show` is not re-entered.
     */
    final void showDialog(){
        super.show();

        // After the window is shown, it is sized to the full display with window animations off.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = PluginRely.getDisplayWidth();
        params.height = PluginRely.getDisplayHeight();
        params.windowAnimations = 0;
        getWindow().setAttributes(params);
        // The exposure event passes a null button, which `JSONObject.put` removes, so only
        // `position` and `content_id` are sent.
        trackEvent("popup_Window", "弹窗转挂件弹窗曝光", null);
    }
    final void dismissDialog(){
        super.dismiss();
    }

    /**
     * Closes the dialog once, with or without the shrink animation. In both cases
     * `beforeDismiss(needAnim)` runs before `dismiss`. With animation, that happens after the 600
     * ms animation ends.
     */
    public void dismissWithAnim(final boolean needAnim) {
        if (hasDismissed) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "已经触发过dismiss弹窗了，本次触发不需要执行：" + Log.getStackTraceString(new Throwable()));
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "触发过dismiss弹窗了,是否需要执行动画： " + needAnim + "--> 调用堆栈：" + Log.getStackTraceString(new Throwable()));
        }
        hasDismissed = true;

        if (needAnim) {
            //第一步 : 隐藏背景
            getWindow().setDimAmount(0F);
            closeButton.setVisibility(View.INVISIBLE);
            //第二步 : 挂件的尺寸
            int width = Util.dipToPixel2(68);
            int height = Util.dipToPixel2(85);
            int viewWidth = dialogImage.getMeasuredWidth();
            int viewHeight = dialogImage.getMeasuredHeight();
            int[] viewLocation = new int[2];
            dialogImage.getLocationOnScreen(viewLocation);
            // `left` and `top` are where the 68×85 dp box sits when centred on the image. For
            // example, a 300×400 px image at (0,0) with a 136×170 px box gives left 82 and top
            // 115.
            int left = viewLocation[0] + (viewWidth - width) / 2;
            int top = viewLocation[1] + (viewHeight - height) / 2;
            // Scaling about the centre pivot keeps the box centred, so translating by these
            // distances moves its top-left corner onto `targetLocation`.
            int translationXSpace = this.targetLocation[0] - left;
            int translationYSpace = this.targetLocation[1] - top;
            final float scaleX = width * 1.0f / viewWidth;
            final float scaleY = height * 1.0f / viewHeight;
            if (PluginRely.isDebuggable()) {
                LOG.E("TransformDialogToPendant", "init targetLocation: " + this.targetLocation[0] + "--" + this.targetLocation[1] + "------" + "location: " + viewLocation[0] + "--" + viewLocation[1]);
                LOG.D("TransformDialogToPendant", "init" + " scaleX: " + scaleX + "---translationXSpace: " + translationXSpace);
                LOG.D("TransformDialogToPendant", "init" + " scaleY: " + scaleY + "---translationYSpace: " + translationYSpace);
            }
            dialogImage.setPivotX(viewWidth / 2);
            dialogImage.setPivotY(viewHeight / 2);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            valueAnimator.setDuration(600L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Scale goes linearly from 1 to the target ratio. With `scaleX` 0.45 at
                    // fraction 0.5, it is 1 − 0.55 × 0.5 = 0.725.
                    dialogImage.setScaleX(1.0F - (1F - scaleX) * fraction);
                    dialogImage.setScaleY(1.0F - (1F - scaleY) * fraction);
                    dialogImage.setTranslationX(translationXSpace * fraction);
                    dialogImage.setTranslationY(translationYSpace * fraction);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (PluginRely.isDebuggable()) {
                        LOG.D("TransformDialogToPendant", "onAnimationEnd");
                    }
                    if (dismissListener != null) {
                        dismissListener.beforeDismiss(needAnim);
                    }
                    // Posting runs the dismiss on a later pass of the view's message queue, after
                    // `onAnimationEnd` has returned.
                    dialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getAttributes().alpha = 0.0f;
                            dismiss();
                        }
                    });
                }
            });
            valueAnimator.start();
        } else {
            if (dismissListener != null) {
                dismissListener.beforeDismiss(needAnim);
            }
            dismiss();
        }
    }

    public boolean isHasDoDismiss() {
        return hasDismissed;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click arriving too soon after the previous one is ignored apart from the analytics
        // tracking call.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // An image tap opens the content's link as a new activity and closes without animation. A
        // close tap animates toward the target location.
        if (v == dialogImage) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), contentSource.getImageUrl(), bundle);
            trackEvent("click_window", "弹窗转挂件弹窗点击", "点击跳转");
            dismissWithAnim(false);
        } else if (v == closeButton) {
            trackEvent("click_window", "弹窗转挂件弹窗点击", "关闭");
            dismissWithAnim(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog ignores outside touches, and `hasDismissed` is reset each time the dialog is
        // created.
        setCanceledOnTouchOutside(false);
        hasDismissed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so only the clicks or an external call can close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    public void setSelfDismissListener(ITransformDialogDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setTargetLocation(int[] targetLocation) {
        this.targetLocation = targetLocation;
    }

    private void trackEvent(String prefix, String position, String button) {
        // Any failure while building or sending the event is swallowed so tracking never
        // interrupts showing or clicking.
        try {
            JSONObject json = new JSONObject();
            json.put("position", position);
            json.put("content_id", contentSource.getPriority());
            json.put("button", button);
            SensorsDataHelper.trackEvent2(prefix, json);
        } catch (Exception e) {
            //nop
        }
    }
}
