/*
 * Draws a seek-bar thumb as two concentric circles, a translucent shadow disc with a smaller
 * filled disc on top. It also carries a text label that draw itself never paints. Whenever its
 * bounds change, such as when the seek bar moves the thumb, it reports the new edges to a
 * BoundsListener so an outside view can follow. Label text is staged in pendingLabel and becomes
 * visible to getLabel only when updateLabel copies it over. The second group of methods are other
 * names that delegate to the first.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 进度条的滑块：白色圆点带一圈阴影。带着“当前/总时长”的文字，拖动时由外面的提示框显示；
 * 位置变了告诉监听者，提示框跟着滑块走
 */
public class ThumbDrawable extends Drawable {

    public interface BoundsListener {
        void onBoundsChanged(int left, int top, int right, int bottom);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Intrinsic width and height: 16 dp converted to pixels and truncated, for example 48 at
     * density 3.
     */
    private final int size;
    private BoundsListener boundsListener;
    private String label = "";
    /**
     * Staged text; getLabel keeps returning the old label until updateLabel copies this across.
     */
    private String pendingLabel = "";

    public ThumbDrawable(Context context) {
        size = (int) (16 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        shadowPaint.setColor(0x33000000);
    }

    public void setThumbColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setBoundsListener(BoundsListener listener) {
        boundsListener = listener;
    }

    /**
     * 设文字；now 为 false 时到 updateLabel 才换上
     */
    public void setLabel(String text, boolean now) {
        // Null becomes an empty string, so getLabel never returns null.
        pendingLabel = text == null ? "" : text;
        if (now) {
            updateLabel();
        }
    }

    public String getLabel() {
        return label;
    }

    public void updateLabel() {
        label = pendingLabel;
        invalidateSelf();
    }

    /* 听书实验面板用的名字 */

    public void setTextColor(int color) {
        setThumbColor(color);
    }

    public void setPositionListener(BoundsListener listener) {
        setBoundsListener(listener);
    }

    public void setThumbText(String text, boolean now) {
        setLabel(text, now);
    }

    public String indicatorText() {
        return getLabel();
    }

    public void updateThumb() {
        updateLabel();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // super runs first so that getBounds already holds the new rect if the listener reads it.
        super.onBoundsChange(bounds);
        if (boundsListener != null) {
            boundsListener.onBoundsChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The circle fits the shorter side. Bounds of 48 by 40 give a shadow radius of 20 and a
        // fill radius of 16, leaving a 4 px ring of shadow.
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, shadowPaint);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * 0.8f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill paint takes alpha and the colour filter; the shadow paint keeps its own
        // settings.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle and the shadow ring let the
        // background show.
        return PixelFormat.TRANSLUCENT;
    }
}
