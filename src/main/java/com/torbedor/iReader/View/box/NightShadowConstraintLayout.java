/*
 * Draws a 60% black night mask over its children whenever the general config has night mode on.
 * The mask can be a plain rectangle, a rounded rectangle with radiusX/radiusY, or, after
 * setCornerRadius, a per-corner rounded shape. The per-corner shape is composited through an
 * offscreen bitmap. dispatchDraw also remembers the last night state it saw and re-colors the
 * navigation bar when that state changes.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.ThemeConstraintLayout;

public class NightShadowConstraintLayout extends ThemeConstraintLayout {
    /**
     * Corner bits: top-left 1, top-right 2, bottom-left 4, bottom-right 8; CORNER_TOP is 3, so
     * bits can be OR-ed to pick several corners.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 1 << 1;
    public static final int CORNER_TOP = CORNER_TOP_LEFT | CORNER_TOP_RIGHT;
    public static final int CORNER_BOTTOM_RIGHT = 1 << 3;
    public static final int CORNER_BOTTOM_LEFT = 1 << 2;

    // 上一次的夜间模式状态
    private Boolean lastNightMode = null;
    private Paint shadowPaint;
    private float radiusX;
    private float radiusY;
    protected float cornerRadius;
    protected int cornerMask;
    private RectF bounds;
    /**
     * Eight values as x/y radius pairs in Path order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] cornerRadii;
    private Path clipPath;
    private boolean skipShadow;
    private PaintFlagsDrawFilter drawFilter;

    public NightShadowConstraintLayout(Context context) {
        super(context);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initShadow();
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initShadow();
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initShadow();
    }

    private void initShadow() {
        lastNightMode = null;
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(Math.round(255f * 0.6f), 0, 0, 0));
        bounds = new RectF();
        clipPath = new Path();
        cornerRadii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    }

    /**
     * 设置夜间遮罩的圆角半径
     */
    public void setRadius(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        // Only turns on smoothing for the rounded-rectangle mask; the radii are read on each draw.
        if (shadowPaint != null) {
            shadowPaint.setAntiAlias(true);
            shadowPaint.setFilterBitmap(true);
        }
    }

    public void setSkipShadow(boolean skipShadow) {
        this.skipShadow = skipShadow;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skipping also bypasses the navigation bar update below, not just the mask.
        if (skipShadow) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            bounds.set(0, 0, getWidth(), getHeight());
            // The per-corner route draws the path fully opaque, then a SRC_IN rectangle keeps 60%
            // black only where the path is, then copies the bitmap over the children. It allocates
            // a new bitmap of the measured size on every draw.
            if (cornerRadius > 0) {
                Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmap);
                canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                shadowPaint.reset();
                canvas1.drawPath(clipPath, shadowPaint);
                shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                shadowPaint.setColor(Color.argb(Math.round(255f * 0.6f), 0, 0, 0));
                canvas1.drawRect(bounds, shadowPaint);
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                // Without per-corner radii, this falls back to a rounded or plain rectangle
                // straight on the canvas with the 60% paint.
                if (radiusX == 0 && radiusY == 0) {
                    canvas.drawRect(bounds, shadowPaint);
                } else {
                    canvas.drawRoundRect(bounds, radiusX, radiusY, shadowPaint);
                }
            }
        }
        if (lastNightMode != Boolean.valueOf(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        }
    }


    /**
     * Only the corners named in the mask get the radius; radii already set for other corners stay
     * as they are. With corners = CORNER_TOP and radius 12, entries 0 to 3 become 12.
     */
    public void setCornerRadius(float radius, int corners) {
        cornerMask = corners;
        cornerRadius = radius;
        if ((corners & CORNER_TOP_LEFT) == CORNER_TOP_LEFT) {
            cornerRadii[0] = radius;
            cornerRadii[1] = radius;
        }
        if ((corners & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT) {
            cornerRadii[2] = radius;
            cornerRadii[3] = radius;
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == CORNER_BOTTOM_RIGHT) {
            cornerRadii[4] = radius;
            cornerRadii[5] = radius;
        }
        if ((corners & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT) {
            cornerRadii[6] = radius;
            cornerRadii[7] = radius;
        }

        // 低版本有圆角时改用软件绘制
        if (radius > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip path is built from cornerRadii at this moment, so setCornerRadius must be
        // called before the size is set for the corners to show.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
    }

}
