/*
 * Draws a bitmap icon centred and scaled in a square view, turned by mRotation. startAnim and
 * endAnim animate that angle to 180 or back to 0 degrees over 250ms, invalidating on every frame.
 * setData must supply the size, padding and icon before anything is drawn.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "introduction" toggle icon of the book list page: the icon turns half a turn when the
 * introduction opens (startAnim) and back when it closes (endAnim).
 */
public class BookShelfMenuView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    /**
     * Side length used by onMeasure; 0 leaves measuring to View.
     */
    private int mSize;
    private int mPadding;
    /**
     * Current angle in degrees; it is the start point of the next animation.
     */
    private float mRotation;
    private ValueAnimator mAnimator;

    public BookShelfMenuView(Context context) {
        super(context);
    }

    public BookShelfMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param size    视图大小
     * @param padding 图标边距
     * @param bitmap  图标
     */
    public void setData(int size, int padding, Bitmap bitmap) {
        mSize = size;
        mPadding = padding;
        mBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void startAnim() {
        animateTo(180f);
    }

    public void endAnim() {
        animateTo(0f);
    }

    /**
     * A running animation is cancelled and the new one starts from the present angle. Reversing
     * mid-turn, for example at 90 degrees, therefore goes back from 90 and does not jump.
     */
    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mRotation, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested size is resolved against each spec separately, so a tighter parent can
        // make the view non-square.
        if (mSize > 0) {
            setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // Example: a 48px view with padding 8 leaves 32px, so a 64×64 icon is scaled by 0.5.
        float avail = Math.min(getWidth(), getHeight()) - mPadding * 2;
        if (avail <= 0) {
            return;
        }
        // Scales by the longer side, so the icon fits in the square and keeps its proportions.
        float scale = avail / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.reset();
        // The icon is moved so its centre is at the origin, then scaled and rotated about that
        // centre, then moved to the view's centre.
        mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mMatrix.postScale(scale, scale);
        mMatrix.postRotate(mRotation);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }
}
