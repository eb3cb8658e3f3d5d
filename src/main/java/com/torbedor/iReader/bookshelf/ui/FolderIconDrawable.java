/*
 * Draws a solid rectangle in the theme's folder colour over its bounds. When text is set, it also
 * draws as much of the text as fits in the width minus textPadding, centred both ways. initPaints
 * fixes the colours and the 12sp size. setText only stores the string, and the cutting and placing
 * happen again on every draw call.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class FolderIconDrawable extends BitmapDrawable {

    public final static int iconSize = Util.dipToPixel2(APP.getAppContext(), 20);
    /**
     * The whole width kept free of text; it is subtracted from the width once, not once per side.
     */
    public final static int textPadding = Util.dipToPixel2(APP.getAppContext(), 6);

    private int textY;
    private int textX;
    private String text;
    private Paint bgPaint;
    private TextPaint textPaint;

    public FolderIconDrawable() {
        initPaints();
    }

    public void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_bookshelf_floder_color));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 12.0F));
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), bgPaint);
        if (!TextUtils.isEmpty(text)){
            int length = text.length();
            float[] widths = new float[length];
            textPaint.getTextWidths(text, widths);
            // Counts the leading characters whose running width stays within max. It stops at the
            // first character that would overflow, so nothing after it is drawn, even narrower
            // characters. Example: max 50 and widths 20,20,20 give m = 2.
            int m = 0;
            float user = 0;
            float max = getBounds().width() - textPadding;
            while (m < length
                    && (user += widths[m]) <= max) {
                m++;
            }
            // No ellipsis is added. If even the first character is too wide, showText is empty and
            // nothing shows.
            String showText = text.substring(0, m);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(showText, 0, showText.length(), textBounds);

            // Positions come from the width and height only, without adding the left or top of the
            // bounds.
            textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2 ;
            textY = (getBounds().height() - (int) (textPaint.descent() - textPaint.ascent())) / 2;
            canvas.drawText(showText, textX, textY - textPaint.ascent(), textPaint);
        }
    }


}
