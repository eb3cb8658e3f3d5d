/*
 * Draws a book list page's header on a canvas: a background drawable stretched over the whole
 * view, then up to three covers centred and fanned out. Callers fill slots with setCoverDrawable,
 * record in setCoverKey which cached image each slot expects, and set how many covers to show with
 * setCoverCount. onMeasure sizes the view to headHeight plus the top inset, and onDraw places the
 * covers within the height below the inset.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Header of a book list page: a blurred background (slot 4) and up to three book covers fanned out
 * in the middle (slots 0..2). Each slot remembers the cache key of the cover it waits for.
 */
public class ViewHeadDetail extends View {

    private static final int SLOT_COUNT = 5;
    public static final int SLOT_BACKGROUND = 4;

    /** 头部高度 */
    public int headHeight;

    private final Drawable[] mCovers = new Drawable[SLOT_COUNT];
    private final String[] mKeys = new String[SLOT_COUNT];
    private final Rect mRect = new Rect();
    private int mCoverCount;
    private int mTopInset;

    public ViewHeadDetail(Context context) {
        this(context, null);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 210 dp in pixels, which onMeasure uses as the base height.
        headHeight = (int) (210 * getResources().getDisplayMetrics().density);
    }

    public void setCoverCount(int count) {
        // Clamped to 0..3, so 5 becomes 3 and -1 becomes 0; this count picks which of slots 0..2
        // are drawn.
        mCoverCount = Math.max(0, Math.min(3, count));
        invalidate();
    }

    public void setCoverDrawable(int index, Drawable drawable) {
        if (index >= 0 && index < SLOT_COUNT) {
            // Out-of-range indexes are ignored; no redraw is requested here.
            mCovers[index] = drawable;
        }
    }

    public void setCoverKey(int index, String key) {
        if (index >= 0 && index < SLOT_COUNT) {
            mKeys[index] = key;
        }
    }

    public String getCacheKey(int index) {
        return index >= 0 && index < SLOT_COUNT ? mKeys[index] : null;
    }

    public void clearCovers() {
        // Clears both drawables and keys, so getCacheKey returns null for every slot afterwards.
        for (int i = 0; i < SLOT_COUNT; i++) {
            mCovers[i] = null;
            mKeys[i] = null;
        }
        mCoverCount = 0;
        invalidate();
    }

    /** 透明状态栏时内容下移的距离 */
    public void setTopInset(int inset) {
        mTopInset = inset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers; height asks for headHeight plus the inset, limited
        // by the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(headHeight + mTopInset, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (mCovers[SLOT_BACKGROUND] != null) {
            mCovers[SLOT_BACKGROUND].setBounds(0, 0, w, h);
            mCovers[SLOT_BACKGROUND].draw(canvas);
        }
        if (mCoverCount == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The cover height is 120 dp at most and leaves 40 dp of room below the inset. At density
        // 2 with h 420 and no inset this is min(340, 240) = 240px, so coverW is 180 and top is 90.
        int coverH = (int) Math.min(h - mTopInset - 40 * density, 120 * density);
        int coverW = coverH * 3 / 4;
        int cx = w / 2;
        int top = mTopInset + (h - mTopInset - coverH) / 2;
        // 从后往前画：两侧的小一些，在中间封面之后
        int[] order = mCoverCount == 3 ? new int[]{1, 2, 0} : mCoverCount == 2 ? new int[]{1, 0} : new int[]{0};
        for (int index : order) {
            Drawable d = mCovers[index];
            if (d == null) {
                continue;
            }
            // Slot 1 is shifted left and slot 2 right by two thirds of a cover width, which is
            // 120px for a 180px cover, and both are drawn at 85% size.
            int dx = index == 0 ? 0 : (index == 1 ? -1 : 1) * coverW * 2 / 3;
            float scale = index == 0 ? 1f : 0.85f;
            int cw = (int) (coverW * scale);
            int ch = (int) (coverH * scale);
            // Smaller side covers stay vertically centred on the middle cover's box.
            mRect.set(cx + dx - cw / 2, top + (coverH - ch) / 2, cx + dx + cw / 2, top + (coverH - ch) / 2 + ch);
            d.setBounds(mRect);
            d.draw(canvas);
        }
    }
}
