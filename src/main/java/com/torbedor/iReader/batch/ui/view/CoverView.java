/*
 * Draws one bitmap scaled to cover the whole view and centred, cropping what overflows, then an
 * optional icon at its natural size in the middle. A fade is a ValueAnimator that drives mAlpha
 * from 0 to 1 over 300 ms, invalidating on every step; onDraw turns mAlpha into the paint alpha.
 * Each new bitmap cancels any running fade first. Detaching cancels it too and restores full
 * opacity.
 */
package com.torbedor.iReader.batch.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view showing a cover bitmap, scaled to fill it (centre crop), faded in when asked. Player
 * views on top of it show a pause icon in the middle.
 */
public class CoverView extends View {

    private static final long FADE_MS = 300;

    protected Bitmap mCoverBitmap;
    protected Bitmap mIcon;
    /**
     * The cover and the icon share this paint, so onDraw sets its alpha before each drawBitmap;
     * otherwise the cover's fade alpha would carry over to the icon.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private float mAlpha = 1f;
    private ValueAnimator mFade;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapAnimated(bitmap, false);
    }

    public void setBitmapInstant(Bitmap bitmap) {
        setBitmapAnimated(bitmap, false);
    }

    public void setBitmapAnimated(Bitmap bitmap, boolean animate) {
        mCoverBitmap = bitmap;
        // Cancelling first stops an older fade from still writing mAlpha over the new bitmap.
        if (mFade != null) {
            mFade.cancel();
        }
        if (animate && bitmap != null) {
            mFade = ValueAnimator.ofFloat(0f, 1f);
            mFade.setDuration(FADE_MS);
            mFade.addUpdateListener(a -> {
                mAlpha = (float) a.getAnimatedValue();
                invalidate();
            });
            mFade.start();
        } else {
            // Without a fade the bitmap must show fully, even if an earlier fade was cancelled
            // part-way.
            mAlpha = 1f;
        }
        invalidate();
    }

    public void clearBitmap() {
        mCoverBitmap = null;
        invalidate();
    }

    /** The play icon in the middle (a player's cover). */
    public void setIcon(Bitmap icon) {
        mIcon = icon;
        invalidate();
    }

    /** Shows the icon again after playing stopped. */
    public void showPauseIcon() {
        invalidate();
    }

    public void onPlayPaused() {
        showPauseIcon();
    }

    /** A bitmap of the drawable at its own size (1x1 when it has none); null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is handed back as is, not copied, so callers share it with
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so the max gives a 1 by 1 bitmap; setBounds
        // below also changes the drawable's own bounds.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mCoverBitmap;
        // Skips a missing or recycled bitmap, and a view whose width or height is still 0.
        if (bitmap != null && !bitmap.isRecycled() && getWidth() > 0 && getHeight() > 0) {
            // The larger ratio fills both sides. A 100 by 200 bitmap in a 300 by 400 view gives
            // ratios 3 and 2, so the scale is 3; the 300 by 600 image is then moved up 100 px to
            // centre it.
            float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
            mPaint.setAlpha((int) (mAlpha * 255));
            canvas.drawBitmap(bitmap, mMatrix, mPaint);
        }
        if (mIcon != null && !mIcon.isRecycled()) {
            mPaint.setAlpha(255);
            canvas.drawBitmap(mIcon, (getWidth() - mIcon.getWidth()) / 2f, (getHeight() - mIcon.getHeight()) / 2f, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFade != null) {
            mFade.cancel();
            // Resetting alpha lets the cover show fully if the view is attached again, since the
            // cancelled fade may have stopped below 1.
            mAlpha = 1f;
        }
    }
}
