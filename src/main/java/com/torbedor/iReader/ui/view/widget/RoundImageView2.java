/*
 * Shows an image clipped to a rounded rectangle whose rounded corners are chosen by bit flags,
 * with an optional faint outline drawn on top. setCorners stores the radius and fills the
 * per-corner radii. onSizeChanged turns those radii and the measured size into the clip path.
 * onDraw clips to that path before the image is drawn and strokes the outline afterwards. The path
 * is rebuilt only on a size change, so radii set after the view is sized take effect at the next
 * size change.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.Util;

public class RoundImageView2 extends ImageView {

    protected int radius;
    protected int corners;

    /**
     * Union of the four corner bits below (1|2|4|8), so every corner is rounded.
     */
    public final static int CORNER_ALL = 0x0F;

    public final static int CORNER_TOP_LEFT = 0x01;

    public final static int CORNER_TOP_RIGHT = 0x02;

    public final static int CORNER_BOTTOM_LEFT = 0x04;

    public final static int CORNER_BOTTOM_RIGHT = 0x08;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth = Util.dipToPixel2(0.5f);
    /**
     * Black at alpha 0x0D (13 of 255), which gives a very light outline.
     */
    private int strokeColor = 0x0D000000;
    private boolean strokeEnabled = false;

    private RectF rect = new RectF();
    private Path clipPath = new Path();

    /**
     * Four x/y radius pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    public RoundImageView2(Context context) {
        this(context, null);
    }

    public RoundImageView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置是否画描边
     */
    public void setStrokeEnabled(boolean enabled) {
        this.strokeEnabled = enabled;
    }

    /**
     * 设置圆角方向
     * 
     * @param corners
     *            取值范围是CORNER_ALL 、 CORNER_TOP_LEFT、 CORNER_TOP_RIGHT、 CORNER_BOTTOM_LEFT、
     *            CORNER_BOTTOM_RIGHT中的一种或多种的组合
     */
    public void setCorners(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        // Each set flag writes both the x and y radius of its corner, and entries whose flag is
        // clear keep their previous values, e.g. 0x03 on a fresh view fills indices 0 to 3 and
        // rounds only the top edge.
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
        // On API 19 and below, a nonzero radius switches the view to a software layer for the path
        // clipping.
        if (radius > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // Clipping before super.onDraw cuts the image itself to the rounded shape.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        if (strokeEnabled) {
            // The outline uses the single radius on all four corners, whatever the corner flags.
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // 尺寸变化时丢弃旧的裁剪区域
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
    }
}
