/*
 * Draws a cover through the parent shape view, then paints two optional extras on top in onDraw: a
 * translucent outline along the view's edge and a dark badge in the top-right corner with white
 * text. Setters only store a flag or size and call invalidate, so the extras follow the latest
 * values on the next draw. Corner and border sizes come from the screen density, which is read
 * once in the constructor.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.MultiShapeView;

/**
 * A book cover: the cover image (faded in when loaded), optionally with a thin shadow edge, rounded
 * corners, a border, and a badge naming what the item is (1 album, 2 book read aloud).
 */
public class BookCoverView extends MultiShapeView {

    /**
     * Badge values for setBadgeType. Any value other than BADGE_NONE draws a badge, and every
     * value besides BADGE_ALBUM gets the read-aloud text.
     */
    public static final int BADGE_NONE = 0;
    public static final int BADGE_ALBUM = 1;
    public static final int BADGE_TING = 2;

    private static final int SHADOW_COLOR = 0x22000000;
    private static final int BADGE_COLOR = Color.parseColor("#CC000000");

    private final float mDensity;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBadgeRect = new RectF();
    private boolean mShowShadow;
    private int mBadgeType = BADGE_NONE;

    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setColor(SHADOW_COLOR);
        // The stroke is at least one pixel wide so the outline stays visible on low-density
        // screens; on a density of 3 it is 3 px.
        mShadowPaint.setStrokeWidth(Math.max(1f, mDensity));
        mBadgePaint.setTextSize(9 * mDensity);
    }

    /** Shows the cover; null clears it. */
    public void setCoverImage(Bitmap bitmap, boolean animate) {
        if (bitmap == null) {
            clearBitmap();
            return;
        }
        setCoverBitmap(bitmap);
        setBitmapAnimated(bitmap, animate);
    }

    public void setShowShadow(boolean show) {
        mShowShadow = show;
        invalidate();
    }

    public void setShadowVisible(boolean visible) {
        setShowShadow(visible);
    }

    /** Rounded corners (4 dp) when any corner asks for one. */
    public void setCornerVisibility(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        // One radius serves all corners, so a single true rounds every corner: on density 2 that
        // is 8 px, and all false gives 0.
        setCornerRadius(topLeft || topRight || bottomLeft || bottomRight ? 4 * mDensity : 0);
    }

    /** Rounded corners on all four sides, or none. */
    public void setCornerEnabled(boolean enabled) {
        setCornerVisibility(enabled, enabled, enabled, enabled);
    }

    /** The cover shown now, null when none. */
    public Bitmap getCoverBitmap() {
        return getBitmap();
    }

    public void setBorderVisible(boolean visible) {
        // The density is truncated: 1.5 gives 1 px and 3 gives 3 px, and below 1 the max keeps the
        // border at 1 px.
        setBorderWidth(visible ? Math.max(1, (int) mDensity) : 0);
    }

    public void setBadgeType(int badgeType) {
        mBadgeType = badgeType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowShadow) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the view; width 3 gives an inset of 1.5.
            float half = mShadowPaint.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mShadowPaint);
        }
        if (mBadgeType != BADGE_NONE) {
            String text = mBadgeType == BADGE_ALBUM ? "专辑" : "听书";
            float pad = 3 * mDensity;
            // The badge box worked on density 2: padding 6 px and text size 18 px give a height of
            // 30 px and a width of the text width plus 12, pinned to the right edge.
            float w = mBadgePaint.measureText(text) + pad * 2;
            float h = mBadgePaint.getTextSize() + pad * 2;
            mBadgeRect.set(getWidth() - w, 0, getWidth(), h);
            // One paint both fills the box and draws the text, so its colour is set before each
            // use.
            mBadgePaint.setColor(BADGE_COLOR);
            canvas.drawRect(mBadgeRect, mBadgePaint);
            mBadgePaint.setColor(Color.WHITE);
            canvas.drawText(text, mBadgeRect.left + pad, mBadgeRect.bottom - pad - mBadgePaint.descent() / 2, mBadgePaint);
        }
    }
}
