/*
 * A LinearLayout that paints its own rounded dark bubble, plus an optional arrow, underneath its
 * children. arrowPosition picks the layout: 0 puts a 180°-rotated arrow below the bubble, 1 puts
 * the arrow above it, and 2 draws no arrow and leaves a small bottom padding; any other value
 * draws no bubble. Padding is set while drawing so the children stay clear of the arrow strip. The
 * selected state darkens the bubble and swaps the arrow image, and night mode tints the arrow and
 * lays a shadow colour over the bubble after the children are drawn.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

public class DictHighlightLinearLayout extends LinearLayout {
    private int offset;
    private TwoPointF anchor;
    private Paint paint;
    /**
     * Defaults to 1, the arrow above the bubble.
     */
    private int arrowPosition = 1;
    private Drawable arrowDrawable = APP.getResources().getDrawable(R.drawable.icon_hightlight_arrow);
    private int bottomPadding;// 挖坑的底边
    private int arrowSize; // 箭头的大小
    private int cornerRadius; // 阴影圆角
    private int arrowMargin;
    // 选中后的状态
    private boolean selected = false;
    private boolean newReadUi;
    // 夜间模式颜色
    private ColorFilter nightFilter = new PorterDuffColorFilter(ReadMenuAdapter.NIGHT_SHADOW_COLOR, PorterDuff.Mode.SRC_ATOP);

    public DictHighlightLinearLayout(Context context) {
        super(context);
        initDimens(context);
    }

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
    }

    /**
     * Returns the bubble rectangle so dispatchDraw can repaint it in night mode; it returns null
     * for unknown positions, and then no overlay is drawn.
     */
    private RectF drawHighlight(Canvas canvas) {
        RectF rectF = null;
        // The arrow is centred horizontally, 2*arrowSize wide and arrowSize tall; for example,
        // width 200px and arrowSize 30px give bounds x 70..130.
        float middle = getMeasuredWidth() / 2.0F;
        switch (arrowPosition) {
            case 0:// 向下,箭头位于下侧
                // The bottom padding reserves the arrow strip so children are laid out inside the
                // bubble and not over the arrow.
                setPadding(0, 0, 0, arrowSize);
                Rect bounds = new Rect((int) (middle - arrowSize), getHeight() - arrowSize, (int) (middle + arrowSize), getHeight());
                // A new rotated bitmap is decoded and created on every draw in this position.
                arrowDrawable = rotatedArrow(180);
                applyNightFilter();
                arrowDrawable.setBounds(bounds);
                arrowDrawable.draw(canvas);
                // The bubble stops arrowSize above the bottom edge, leaving room for the arrow
                // below it.
                rectF = new RectF(0, 0, getWidth(), getHeight() - arrowSize);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                break;
            case 1:// 向上，箭头位于上侧
                setPadding(0, arrowSize, 0, 0);
                bounds = new Rect((int) (middle - arrowSize), 0, (int) (middle + arrowSize), arrowSize);
                // The arrow image follows the selected state, and the drawable is reloaded each
                // draw, so the night filter must be reapplied right after.
                arrowDrawable = APP.getResources().getDrawable(selected ? R.drawable.icon_hightlight_arrow3 : R.drawable.icon_hightlight_arrow);
                applyNightFilter();
                arrowDrawable.setBounds(bounds);
                arrowDrawable.draw(canvas);

                rectF = new RectF(0, arrowSize, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                break;
            case 2:// 不绘制箭头
                setPadding(0, 0, 0, bottomPadding);
                // The bubble ends cornerRadius (12dp) above the bottom edge, while children get a
                // bottomPadding of 5dp.
                rectF = new RectF(0, 0, getWidth(), getHeight() - cornerRadius);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                break;
            default:
                break;
        }
        return rectF;
    }

    /**
     * Decodes the arrow bitmap for the current selected state and rotates it with filtering; 180
     * turns the upward arrow into a downward one.
     */
    private Drawable rotatedArrow(int rotatedDegree) {
        Bitmap arrowBitmap = BitmapFactory.decodeResource(APP.getResources(), selected ? R.drawable.icon_hightlight_arrow3 : R.drawable.icon_hightlight_arrow);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
        return new BitmapDrawable(APP.getResources(), rotatedBitmap).mutate();
    }

    /**
     * Must run after each replacement of arrowDrawable, since a freshly loaded drawable carries no
     * filter; a null filter clears the tint in day mode.
     */
    private void applyNightFilter() {
        if (PluginRely.getEnableNight()) {
            arrowDrawable.setColorFilter(nightFilter);
        } else {
            arrowDrawable.setColorFilter(null);
        }
    }

    /**
     * All sizes are dp converted to pixels; at density 3, arrowSize is 30px and cornerRadius is
     * 36px. setWillNotDraw(false) clears the default ViewGroup flag so the view takes the full
     * draw path.
     */
    private void initDimens(Context context) {
        bottomPadding = Util.dipToPixel(context, 5);
        arrowSize = Util.dipToPixel(context, 10);
        cornerRadius = Util.dipToPixel(context, 12);
        arrowMargin = Util.dipToPixel(context, 15);
        paint = new Paint();
        paint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    public void setAnchor(TwoPointF anchor) {
        this.anchor = anchor;
    }

    /**
     * Handles the values 0, 1 and 2 as drawHighlight does; the new value takes effect on the next
     * draw.
     */
    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public void setArrowSelected(boolean isSelected) {
        selected = isSelected;
        // For positions 0 and 1, drawHighlight loads the drawable again by the selected flag;
        // invalidate triggers that redraw.
        arrowDrawable = APP.getResources().getDrawable(R.drawable.icon_hightlight_arrow3);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (selected) {
            // The colour is set before drawHighlight, which paints the bubble with this paint.
            paint.setColor(0xFF222222);
        } else {
            paint.setColor(0xFF333333);
        }
        RectF rectF = drawHighlight(canvas);
        // The bubble and arrow are drawn before the children so the children appear on top of
        // them.
        super.dispatchDraw(canvas);
        if (PluginRely.getEnableNight()) {
            if (rectF != null) {
                // The night overlay is drawn after the children, so it covers them as well as the
                // bubble.
                paint.setColor(ReadMenuAdapter.NIGHT_SHADOW_COLOR);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The selection popup of the new reading page hosts this row.
     */
    public void setNewReadUi(boolean newReadUi) {
        this.newReadUi = newReadUi;
        invalidate();
    }
}
