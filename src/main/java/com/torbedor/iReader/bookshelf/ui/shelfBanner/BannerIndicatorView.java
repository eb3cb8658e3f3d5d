/*
 * Draws a row of round page-indicator dots centred in the view, one per page, and colours the dot
 * at currentIndex as selected. Colours, radius, spacing and the starting count come from styled
 * attributes at construction. setCount and setCurrentIndex later change what is drawn and ask for
 * a redraw. Drawing needs a count above one and a non-negative index, and it uses centerY, which
 * onSizeChanged keeps at half the view height.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

public class BannerIndicatorView extends View {

    /**
     * With STYLE_NORMAL, unselected dots are outlined and the selected dot is filled. Any other
     * style leaves the paint style as it is, which starts as FILL_AND_STROKE.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_HIGHLIGHT = 1;

    /**
     * A single Paint is shared by every dot; drawIndicators resets its colour, and in STYLE_NORMAL
     * its style, before drawing each one.
     */
    private Paint paint;
    //选中状态的颜色
    private int selectedColor;
    //正常状态的颜色
    private int normalColor;
    //点的半径
    private int radius;
    //点与点之间的间隔
    private int spacing;
    //当前索引
    private int currentIndex = -1;
    //点的个数
    private int count;
    //样式
    private int style;
    //绘制的中心纵坐标，即在视图中间
    private int centerY;
    /**
     * Read from attribute index 1 and recomputed in setCurrentIndex, where it only decides whether
     * a redraw is requested; onDraw does not read it.
     */
    private boolean visible;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index within the styleable. If unset, radius is 2dp, spacing is
        // 7dp, count is 0, and both colours share the same default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView,
                defStyleAttr, 0);
        visible = a.getBoolean(1, true);
        selectedColor = a.getColor(3, 0xFF999999);
        normalColor = a.getColor(2, 0xFF999999);
        radius = a.getDimensionPixelSize(5, Util.dipToPixel2(context, 2));
        spacing = a.getDimensionPixelSize(4, Util.dipToPixel2(context, 7));
        count = a.getInt(0, 0);
        a.recycle();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(normalColor);
    }

    /**
     * 水平居中，垂直方向居中
     * @param canvas
     */
    private void drawIndicators(Canvas canvas) {
        // Total row width is count diameters plus count minus one gaps. For example, count 3,
        // radius 4 and spacing 10 give 24 + 20 = 44; in a 100px-wide view the start is 50 - 22 =
        // 28, so the centres fall at 32, 50 and 68, symmetric about 50.
        int drawWidth = radius * 2 * count + (count - 1) * spacing;
        int drawStartX = getWidth() / 2 - drawWidth / 2;
        for(int i=0;i<count;i++){
            //只有描边状态才有用，填充不用管
            if(style == STYLE_NORMAL){
                paint.setStyle(i == currentIndex ? Paint.Style.FILL_AND_STROKE : Paint.Style
                        .STROKE);
            }
            paint.setColor(i == currentIndex ? selectedColor : normalColor);
            canvas.drawCircle(drawStartX + radius + i * (spacing + radius * 2), centerY, radius,
                    paint);
        }
    }

    /**
     * 设置指示器个数
     * @param count
     */
    public void setCount(int count, int currentIndex) {
        // A negative count is ignored, but the index is still applied.
        if(count >= 0){
            this.count = count;
        }
        setCurrentIndex(currentIndex);
    }

    /**
     * 设置样式
     * @param style
     */
    public void setStyle(int style){
        this.style = style;
    }

    /**
     * 设置当前选中的位置
     * @param index
     */
    public void setCurrentIndex(int index){
        // Passing the same index again does nothing, so it neither recomputes visibility nor
        // redraws.
        if(currentIndex != index){
            currentIndex = index;
            visible = count > 1 && currentIndex <= count;
            if (visible) {
                if (TtsUtils.isMainThread()) {
                    postInvalidate();
                } else {
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // currentIndex starts at -1, so nothing is drawn until an index of zero or above is set. A
        // single page also draws nothing.
        if ( count <= 1 || currentIndex < 0) {
            return;
        }
        drawIndicators(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change centerY is 0, so dots drawn before layout would sit on the
        // top edge.
        centerY = getHeight() / 2;
    }
}
