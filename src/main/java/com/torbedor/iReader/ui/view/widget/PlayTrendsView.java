/*
 * Draws three rounded vertical bars centered in the view, with no image needed. startAnim runs an
 * endless 900ms linear animator whose value becomes the phase that sets each bar's height, and
 * endAnim stops it and leaves a still pattern. When an image drawable is set, the view measures
 * and draws like a normal image, and the bars appear over it only while animating. Taps, and each
 * time the view becomes visible on screen, go to the AudioShowClickListener. In night mode the bar
 * color is made partly transparent unless setApplyTheme(false) was called.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * The "now playing" entry: three bars that bounce while listening (TTS or audio) goes on; a tap
 * opens the player. Also used as a small loading animation in title bars.
 */
public class PlayTrendsView extends AppCompatImageView {

    /** 入口曝光与点击 */
    public interface AudioShowClickListener {
        void onExposed();

        void onClick();
    }

    private static final int BAR_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mLongHeight;
    private int mItemPadding;
    private int mItemWidth;
    private int mAnimColor = 0xFF222222;
    private boolean mApplyTheme = true;
    /**
     * Animator value in 0..1; each bar shifts it by a third to get its own point in the bounce.
     */
    private float mPhase;
    private ValueAnimator mAnimator;
    private AudioShowClickListener mAudioShowClickListener;

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLongHeight = (int) (14 * density);
        mItemPadding = (int) (2 * density);
        mItemWidth = (int) (2 * density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioShowClickListener != null) {
                    mAudioShowClickListener.onClick();
                }
            }
        });
    }

    /**
     * @param longHeight 最长一根的高度
     * @param itemPad    间距
     * @param itemWidth  宽度
     */
    public void setViewCustom(int longHeight, int itemPad, int itemWidth) {
        // These values are raw pixels, unlike the constructor defaults, which are dp multiplied by
        // density.
        mLongHeight = longHeight;
        mItemPadding = itemPad;
        mItemWidth = itemWidth;
        requestLayout();
        invalidate();
    }

    public void setDefaultPadding() {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setAnimColor(int color) {
        mAnimColor = color;
        invalidate();
    }

    /** 是否跟随主题（夜间模式）变暗 */
    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
        invalidate();
    }

    public void setAudioShowClickListener(AudioShowClickListener listener) {
        mAudioShowClickListener = listener;
    }

    public void startAnim() {
        // Does nothing while an animator runs, so repeated calls do not stack animators.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(900);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void endAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Resetting the phase and redrawing shows the still pattern at once.
        mPhase = 0;
        invalidate();
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Size of the bars alone plus padding: at density 2 the defaults give 3*4 + 2*4 = 20px
        // wide and 28px tall before padding.
        int w = BAR_COUNT * mItemWidth + (BAR_COUNT - 1) * mItemPadding + getPaddingLeft() + getPaddingRight();
        int h = mLongHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on every change to VISIBLE of this view or an ancestor while the whole chain is
        // shown, so onExposed can be called more than once.
        if (visibility == VISIBLE && isShown() && mAudioShowClickListener != null) {
            mAudioShowClickListener.onExposed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops update callbacks from invalidating a detached view. The field is kept,
        // but a cancelled animator no longer runs, so isAnimating returns false and startAnim
        // builds a new animator.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With an image and no animation, only the image is drawn.
        if (getDrawable() != null && !isAnimating()) {
            return;
        }
        int color = mAnimColor;
        if (mApplyTheme && PluginRely.getEnableNight()) {
            // Keeps the RGB part and sets alpha to 0x66, so 0xFF222222 becomes 0x66222222.
            color = (color & 0x00FFFFFF) | 0x66000000;
        }
        mPaint.setColor(color);
        float totalWidth = BAR_COUNT * mItemWidth + (BAR_COUNT - 1) * mItemPadding;
        float left = (getWidth() - totalWidth) / 2f;
        // All bars share one baseline, placed so that a full-height bar is centered vertically;
        // shorter bars grow up from it.
        float bottom = (getHeight() + mLongHeight) / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // 每根错开相位，高度在 30%..100% 之间往复
            float p = (mPhase + i / (float) BAR_COUNT) % 1f;
            // At phase 0.25, bar 0 has p 0.25 and f 0.65, bar 1 has p about 0.583 and f about
            // 0.883, and bar 2 has p about 0.917 and f about 0.417.
            float f = 0.3f + 0.7f * (p < 0.5f ? p * 2 : (1 - p) * 2);
            // When not animating, the middle bar is full height and the two side bars are 60%.
            float height = isAnimating() ? mLongHeight * f : mLongHeight * (i == 1 ? 1f : 0.6f);
            float x = left + i * (mItemWidth + mItemPadding);
            mRect.set(x, bottom - height, x + mItemWidth, bottom);
            canvas.drawRoundRect(mRect, mItemWidth / 2f, mItemWidth / 2f, mPaint);
        }
    }
}
