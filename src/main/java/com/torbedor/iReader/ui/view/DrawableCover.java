/*
 * Holds up to three layers drawn into its bounds: a default bitmap, a cover bitmap over it and an
 * optional tag at the top-right corner. setCover swaps the cover at once. setCoverAnim fades it in
 * with a ValueAnimator that changes the cover alpha and invalidates. resetAnim and
 * detachFromWindow stop any fade that is running. Every setter that starts or ends a fade first
 * cancels the one in progress, so only one animator is ever active.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A book cover drawable: a default picture until the cover arrives, then the cover (fading in when
 * set with animation). An optional tag drawable sits in the top-right corner.
 */
public class DrawableCover extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc = new Rect();
    /**
     * Drawn over mDefault with mCoverAlpha (0..255); the default shows under it whenever the cover
     * is null or not yet fully opaque.
     */
    private Bitmap mCover;
    private Bitmap mDefault;
    private Drawable mTag;
    private int mType;
    private int mCoverAlpha = 255;
    private ValueAnimator mAnimator;

    /**
     * @param cover         封面，没有时为 null
     * @param defaultBitmap 默认封面
     * @param tag           角标，可为 null
     * @param type          书籍类型，-1 为不区分
     */
    public DrawableCover(Context context, Bitmap cover, Bitmap defaultBitmap, Drawable tag, int type) {
        mCover = cover;
        mDefault = defaultBitmap;
        mTag = tag;
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setCover(Bitmap cover) {
        // Cancels any fade first so a running animator cannot lower the alpha of the new cover
        // afterwards.
        cancelAnim();
        mCover = cover;
        mCoverAlpha = 255;
    }

    /** 封面渐显 */
    public void setCoverAnim(Bitmap cover, final View view) {
        cancelAnim();
        mCover = cover;
        // Starts fully transparent and rises to 255 over 300 ms. Each step invalidates the
        // drawable and, when one is given, the view as well.
        mCoverAlpha = 0;
        mAnimator = ValueAnimator.ofInt(0, 255);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverAlpha = (int) animation.getAnimatedValue();
                invalidateSelf();
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    /** 回到默认封面 */
    public void resetAnim(View view) {
        cancelAnim();
        // With no cover, draw shows only the default bitmap.
        mCover = null;
        mCoverAlpha = 255;
        if (view != null) {
            view.invalidate();
        }
    }

    public void resetDefaultBitmap(Bitmap defaultBitmap) {
        mDefault = defaultBitmap;
    }

    public void detachFromWindow() {
        cancelAnim();
        // Ends a fade at once with the cover fully opaque, so the cover is not left half-visible.
        mCoverAlpha = 255;
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
        // A missing or recycled bitmap is skipped, so that layer is left blank.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mPaint.setAlpha(alpha);
        // Stretches the whole bitmap into the bounds, without keeping its aspect ratio.
        canvas.drawBitmap(bitmap, mSrc, getBounds(), mPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // For example, during a fade at alpha 128 the default is drawn fully opaque and the cover
        // is drawn at half alpha on top of it.
        if (mCover == null || mCoverAlpha < 255) {
            drawBitmap(canvas, mDefault, 255);
        }
        drawBitmap(canvas, mCover, mCoverAlpha);
        if (mTag != null) {
            Rect b = getBounds();
            int w = mTag.getIntrinsicWidth();
            int h = mTag.getIntrinsicHeight();
            // Kept at the tag's intrinsic size and pinned to the top-right corner of the bounds on
            // each draw.
            mTag.setBounds(b.right - w, b.top, b.right, b.top + h);
            mTag.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
