/*
 * A full-screen overlay that slides a content panel up from the bottom while fading in a dim
 * background, and slides it back down to dismiss. setContent puts the caller's view in the panel
 * and records how far the slide travels. show and dismiss share one lazily created ValueAnimator
 * running from 0 to 1; the shown flag, flipped before each start, sets the direction in the update
 * and end callbacks. Taps above the panel or on the optional close bar dismiss it, and once hidden
 * the view goes GONE and the DismissListener is called.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class BottomDialogView extends FrameLayout{

    private int contentHeight;
    private boolean shown;
    private Drawable background;
    private RelativeLayout contentPanel;
    private View mask;
    private FrameLayout contentHolder;
    private DismissListener dismissListener;
    private FrameLayout closeContainer;
    private ValueAnimator animator;
    /**
     * Length in milliseconds of both the show and the dismiss animation.
     */
    private int  animDuration = 300;

    public interface DismissListener{
         void onDismiss();
    }



    public BottomDialogView(@NonNull Context context) {
        this(context, null);
    }



    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }





    private void initViews(Context context) {
        // ColorDrawable.setAlpha scales the color's own alpha rather than replacing it, so
        // animating it from 0 to 255 fades between transparent and this half-opaque dark grey.
        background = new ColorDrawable(0x80222222);
        setBackgroundDrawable(background);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // mask
        mask = new View(context);
        // The mask starts at zero height; setContent sizes it to cover the screen above the panel,
        // and a tap on it dismisses the dialog.
        mask.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(mask);

        // content panel
        contentPanel = new RelativeLayout(context);
        LayoutParams contentLayoutParam = new LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParam.gravity = Gravity.BOTTOM;
        contentPanel.setLayoutParams(contentLayoutParam);
        addView(contentPanel);
        // The click listener makes the panel clickable, so taps on it are consumed here instead of
        // passing through to views behind the overlay.
        contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 关闭按钮
        closeContainer = new FrameLayout(context);
        // The id lets contentHolder be placed BELOW the close bar in the RelativeLayout.
        closeContainer.setId(R.id.id_close_bottom_dialog);
        closeContainer.setBackgroundColor(0xFFF5F5F5);

        ImageView iconClose = new ImageView(context);
        iconClose.setImageResource(R.drawable.icon_close_bottom_dialog);
        int adWidth = Util.dipToPixel2(8);
        closeContainer.setPadding(0,adWidth,0,adWidth);
        closeContainer.addView(iconClose);
        closeContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentPanel.addView(closeContainer, closeParam);



        contentHolder = new FrameLayout(context);
        RelativeLayout.LayoutParams contentHolderLp = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentHolderLp.addRule(RelativeLayout.BELOW,closeContainer.getId());
        contentHolder.setLayoutParams(contentHolderLp);
        contentPanel.addView(contentHolder);
    }

    /**
     * Created on the first show or dismiss. Each update maps the interpolated fraction to an alpha
     * and an offset. When showing with contentHeight 800 at fraction 0.25, translationY is 600 and
     * alpha is 63; hiding reverses both.
     */
    private void initAnimator() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    if (shown) {
                        background.setAlpha((int) (fraction * 255));
                        contentPanel.setTranslationY(contentHeight * (1- fraction));
                    } else {
                        background.setAlpha((int) ((1- fraction) * 255));
                        contentPanel.setTranslationY(contentHeight * fraction);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }

                // End and cancel both snap to the final state. An interrupted show still ends
                // fully visible, and an interrupted dismiss still hides the view and notifies the
                // listener.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (shown) {
                        contentPanel.setTranslationY(0);
                        background.setAlpha(255);
                    } else {
                        setVisibility(View.GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (shown) {
                        contentPanel.setTranslationY(0);
                        background.setAlpha(255);
                    } else {
                        setVisibility(View.GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Ignored while any animation runs or when already hidden, so a dismiss during the show slide
     * is dropped rather than queued.
     */
    public void dismiss() {
        initAnimator();
        if (animator.isRunning() || !shown) {
            return;
        }
        shown = false;

        animator.setDuration(animDuration);
        animator.start();

    }

    /**
     * contentHeight is the distance the panel slides. With the close bar visible it grows by 24dp
     * for the bar; for example, 600px of content becomes 672 when 24dp is 72px. The mask still
     * uses the unadjusted value. Call setCloseButtonVisible first so the bar is counted. Passing
     * the view already shown only updates these heights.
     */
    public void setContent(View content, final int contentHeight) {
        mask.getLayoutParams().height = PluginRely.getDisplayHeight() - contentHeight;
        this.contentHeight = contentHeight;
        if (closeContainer.getVisibility() == View.VISIBLE) {
            this.contentHeight += Util.dipToPixel(getContext(), 24);
        }
        if (contentHolder.getChildAt(0) == content) {
            return;
        }
        contentHolder.removeAllViews();
        contentHolder.addView(content);

    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Moves the panel down by contentHeight before starting, so the slide begins from fully
     * hidden. Ignored while animating or when already shown.
     */
    public void show() {
        initAnimator();
        if (!animator.isRunning() && !shown) {
            shown = true;
            contentPanel.setTranslationY(contentHeight);
            animator.setDuration(animDuration);
            animator.start();
        }

    }

    /**
     * Each call with true sets a fresh listener. Hiding the bar leaves the earlier listener
     * attached, but a GONE bar takes no taps.
     */
    public void setCloseButtonVisible(boolean visible) {
        closeContainer.setVisibility(visible?View.VISIBLE:View.GONE);
        if (visible) {
            closeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

}
