/*
 * Draws a local-book badge in three parts: a half-transparent band above a bottom inset, a
 * centered bookshelf_add_local_book label, and a small triangle below the band's right end.
 * updateLabel stores the geometry and measures the label, and onBoundsChange turns these into the
 * triangle path and text origin. For that reason updateLabel must run before the bounds are set or
 * changed.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.Util;

/**
 * 本地书籍标签绘制
 */
public class LocalBookBadgeDrawable extends BitmapDrawable {
    /**
     * Pixel sizes for 20, 5 and 3 dp are computed once when the class loads, so the app context
     * must already exist by then.
     */
    public final static int PADDING_LARGE = Util.dipToPixel2(APP.getAppContext(),20);
    public final static int PADDING_SMALL = Util.dipToPixel2(APP.getAppContext(),5);
    public final static int PADDING_TINY = Util.dipToPixel2(APP.getAppContext(),3);
    private TextPaint labelPaint;
    private String label;
    private Paint fillPaint;
    private Path cornerPath;
    private int cornerWidth;
    private int bottomInset; //底部预留增加高度
    private int textX;
    private int textY;
    private Rect textBounds;

    public LocalBookBadgeDrawable() {
        super();

        initPaints();
    }

    public void initPaints() {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ReadViewRefresher
                .adjustAlpha(APP.getAppContext().getResources().getColor(R.color.colorContent),0.5f));

        cornerPath = new Path();

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        labelPaint.setTextSize(Util.sp2px(APP.getAppContext(),9));
        textBounds = new Rect();

        label = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }


    public void updateLabel(boolean needShrink, int cornerWidth, int bottomInset) {
        this.cornerWidth = cornerWidth;
        this.bottomInset = bottomInset;
        // needShrink drops the label to 5sp from the default 9sp. textBounds is measured again
        // either way because centering depends on it.
        if (needShrink) {
            labelPaint.setTextSize(Util.sp2px(APP.getAppContext(),5));
            labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        } else {
            labelPaint.setTextSize(Util.sp2px(APP.getAppContext(),9));
            labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        }


    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom - bottomInset, fillPaint);
        // textY is the top of the text box, so subtracting the negative ascent moves the baseline
        // down into the box.
        canvas.drawText(label, textX, textY - labelPaint.ascent(), labelPaint);
        canvas.drawPath(cornerPath, fillPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        cornerPath.reset();
        // The triangle's corners are (right, h - inset + cw), (right, h - inset) and (right - cw,
        // h - inset). It uses height() rather than bottom, so it lines up with the band only when
        // the bounds start at top 0.
        cornerPath.moveTo(getBounds().right, getBounds().height() - bottomInset + cornerWidth);
        cornerPath.lineTo(getBounds().right, getBounds().height() - bottomInset);
        cornerPath.lineTo(getBounds().right - cornerWidth, getBounds().height() - bottomInset);
        cornerPath.close();
        // 计算居中x
        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        // 计算居中y
        int textHeight = (int) (labelPaint.descent() - labelPaint.ascent());
        // Example: height 60, inset 10 and text height 12 give textY 19, and width 100 with a
        // 40-wide label gives textX 30.
        textY = (getBounds().height() - bottomInset - textHeight) / 2;
    }
}
