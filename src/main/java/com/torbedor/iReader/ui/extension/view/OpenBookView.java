/*
 * Animates a book cover between a rectangle on the shelf and the full size of this view. startAnim
 * records the cover and its shelf rectangle, shows the view and runs forward; endAnim optionally
 * replaces the rectangle and runs backward. Both go through run, which interpolates mCurrent each
 * frame for onDraw and hides the view only when a backward run ends. clearCache drops the cover
 * and the stored first point.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The shelf's open-book animation: the tapped cover grows from its place on the shelf to fill the
 * screen (startAnim) and shrinks back when the reader closes (endAnim).
 */
public class OpenBookView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mFrom = new RectF();
    private final RectF mCurrent = new RectF();
    /**
     * Only stored and checked here (isFirstPointSetted); clearCache resets it to null.
     */
    private Point mFirstPoint;
    private Bitmap mCover;
    private ValueAnimator mAnimator;

    public OpenBookView(Context context) {
        super(context);
    }

    public OpenBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstPoint(Point point) {
        mFirstPoint = point;
    }

    public boolean isFirstPointSetted() {
        return mFirstPoint != null;
    }

    /**
     * @param cover     封面
     * @param width     封面在书架上的宽
     * @param height    封面在书架上的高
     * @param x         封面左上角 x
     * @param y         封面左上角 y
     * @param coverPath 封面文件
     */
    public void startAnim(Animator.AnimatorListener listener, Bitmap cover, float width, float height, int x, int y, String coverPath) {
        mCover = cover;
        // Shelf rectangle in this view's coordinates, from the cover's top-left corner and shelf
        // size; run interpolates from it.
        mFrom.set(x, y, x + width, y + height);
        setVisibility(VISIBLE);
        run(0f, 1f, listener);
    }

    /**
     * @param target 书籍在书架上的位置（Rect / RectF），为 null 时回到打开时的位置
     */
    public void endAnim(Animator.AnimatorListener listener, Object target) {
        // Any other target, null included, keeps the rectangle from startAnim, so the cover
        // shrinks back to where it opened.
        if (target instanceof Rect) {
            mFrom.set((Rect) target);
        } else if (target instanceof RectF) {
            mFrom.set((RectF) target);
        }
        run(1f, 0f, listener);
    }

    private void run(float from, float to, final Animator.AnimatorListener listener) {
        // Only one run is live; cancelling the old animator also fires its listeners' end
        // callbacks.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(350);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // f = 0 gives mFrom and f = 1 the whole view. Example: mFrom (100, 200, 200, 350)
                // in a 1000 by 2000 view at f = 0.5 gives (50, 100, 600, 1175).
                mCurrent.set(mFrom.left * (1 - f), mFrom.top * (1 - f),
                        mFrom.right + (getWidth() - mFrom.right) * f, mFrom.bottom + (getHeight() - mFrom.bottom) * f);
                invalidate();
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a backward run hides the view; a forward run leaves the full-size cover
                // showing.
                if (to == 0f) {
                    setVisibility(GONE);
                }
            }
        });
        mAnimator.start();
    }

    public void clearCache() {
        // The bitmap reference is only dropped, not recycled; onDraw then draws nothing.
        mCover = null;
        mFirstPoint = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled cover or an empty mCurrent (before the first frame) is skipped rather than
        // drawn.
        if (mCover != null && !mCover.isRecycled() && !mCurrent.isEmpty()) {
            canvas.drawBitmap(mCover, null, mCurrent, mPaint);
        }
    }
}
