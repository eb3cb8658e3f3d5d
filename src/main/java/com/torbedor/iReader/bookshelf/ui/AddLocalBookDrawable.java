/*
 * Draws a label tile: a half-transparent filled rectangle that stops bottomInset pixels above the
 * bottom of the bounds, the add-local-book string centred inside it, and a right-angled triangle
 * below its right edge. The constructor sets up the paints and loads the string. setCompactMode
 * picks the text size and measures the text. onBoundsChange then builds the triangle and the text
 * origin from that measurement. So setCompactMode has to run before the bounds are set or changed,
 * or the layout will not use its sizes.
 */
package com.torbedor.iReader.bookshelf.ui;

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

public class AddLocalBookDrawable extends BitmapDrawable {

    /**
     * These pixel sizes are converted from dp once, when the class loads, using the application
     * context.
     */
    public final static int iconSize = Util.dipToPixel2(APP.getAppContext(), 20);
    public final static int smallTextSize = Util.dipToPixel2(APP.getAppContext(), 5);
    public final static int cornerSize = Util.dipToPixel2(APP.getAppContext(), 3);


    private int textY;
    private int textX;
    private String text;
    private Paint bgPaint;
    private Rect textBounds;
    private Path trianglePath;
    private TextPaint textPaint;
    /**
     * Leg length in pixels of the triangle; it is also how far the triangle reaches below the
     * rectangle.
     */
    private int labelWidth;
    /**
     * Pixels left free below the rectangle; the text is centred only in the height above them.
     */
    private int bottomInset;

    public AddLocalBookDrawable() {
        initPaints();
    }

    public void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        int contentColor = APP.getAppContext().getResources().getColor(R.color.colorContent);
        // The content colour at half alpha; the rectangle and the triangle both use this paint.
        int bgColor = ReadViewRefresher.adjustAlpha(contentColor, 0.5f);
        bgPaint.setColor(bgColor);

        trianglePath = new Path();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0F));

        textBounds = new Rect();
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }


    /**
     * Stores the triangle and inset sizes and measures the text into textBounds at 5sp (compact)
     * or 9sp (normal). It does not recompute textX, textY or the path; only onBoundsChange does
     * that.
     */
    public void setCompactMode(boolean isCompact, int labelWidth, int bottomInset) {
        this.labelWidth = labelWidth;
        this.bottomInset = bottomInset;
        if (isCompact) {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 5.0F));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0F));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // The bottom is raised by bottomInset so the triangle has the strip below to sit in.
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom - bottomInset, bgPaint);
        // textY is the top of the text box, and ascent is negative, so subtracting it moves the
        // origin down to the baseline.
        canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);
        canvas.drawPath(trianglePath, bgPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        trianglePath.reset();
        // The corners are the rectangle's bottom-right, a point labelWidth below it, and a point
        // labelWidth to its left. The y values come from height(), so they match screen positions
        // only when the bounds start at top 0. Example: height 100, inset 10, labelWidth 8 gives
        // (right,98), (right,90), (right-8,90).
        trianglePath.moveTo(getBounds().right, getBounds().height() - bottomInset + labelWidth);
        trianglePath.lineTo(getBounds().right, getBounds().height() - bottomInset);
        trianglePath.lineTo(getBounds().right - labelWidth, getBounds().height() - bottomInset);
        trianglePath.close();

        // Centres the text by its measured width. textBounds stays all zero until setCompactMode
        // has run, and then textX is simply half the width.
        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        // Centres the ascent-to-descent box in the area above the inset. Example: height 100,
        // inset 10, box 12 gives textY 39.
        textY = (getBounds().height() - bottomInset - (int) (textPaint.descent() - textPaint.ascent())) / 2;
    }
}
