/*
 * Draws a string wrapped inside its bounds. Each row breaks after its last space, or at the
 * overflowing character when no space applies, and the last row that fits ends in two dots.
 * Callers set the bounds and setLayoutMetrics first, then setTextSizeDip, which alone computes
 * lineHeight, and then setText, which captures maxWidth from the bounds at that moment.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DIP;
import com.torbedor.iReader.tools.Util;

/**
 * 自动换行的文字绘制
 */
public class WrappedTextDrawable extends BitmapDrawable {

    private TextPaint textPaint;
    private Paint accentPaint;
    private String text = "";
    private int maxWidth;
    private int startX;
    private int startY;
    private int endPadding;
    private int bottomPadding;
    private int lineHeight;
    private int lineSpacing;

    public WrappedTextDrawable() {
        super();
        initPaints();
    }

    private void drawWrappedText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // 使用StringBuilder以便在末行把超出部分替换为省略号
        StringBuilder measureSource = new StringBuilder(text);
        int strSize = measureSource.length();
        float[] widths = new float[strSize];
        textPaint.getTextWidths(text, widths);
        int currentX = startX;
        // currentY is a baseline, so the first row sits one lineHeight below startY, and drawing
        // stops once a baseline would pass bounds.bottom.
        int currentY = startY + lineHeight;
        int rightPosition = getBounds().bottom;

        float row_w = 0;
        int row_s = 0;
        int row_next_sx = -1;
        int i;
        for (i = 0; i < strSize && currentY <= rightPosition; i++) {
            char ch = measureSource.charAt(i);
            row_w += widths[i];
            if (row_w > maxWidth) {
                // On overflow in the last row that fits, the overflowing character and the one
                // before it become dots, and i moves past them so both dots are drawn.
                if (currentY + lineHeight > rightPosition) {
                    if (strSize < i - 2) {
                        measureSource.append("..");
                    } else {
                        if (i >= 1) {
                            measureSource.setCharAt(i, '.');
                            measureSource.setCharAt(i - 1, '.');
                            i += 1;
                        }
                    }
                    canvas.drawText(measureSource, row_s, i, currentX, currentY, textPaint);
                    row_s = i;
                } else {
                    // A space at the overflow, or no recorded break point, cuts the row at i;
                    // otherwise the row is cut after the last space. Example with 12px glyphs and
                    // maxWidth 100 on "hello world": "r" at index 8 overflows, the space at index
                    // 5 has set row_next_sx to 6, so "hello " is drawn and "world" starts the next
                    // row.
                    if (ch == ' ' || row_next_sx < 0) {
                        canvas.drawText(measureSource, row_s, i, currentX, currentY, textPaint);
                        row_s = i;
                    } else if (row_next_sx > row_s) {
                        canvas.drawText(measureSource, row_s, row_next_sx, currentX, currentY, textPaint);
                        row_s = row_next_sx;
                    } else {
                        ch = measureSource.charAt(row_s);
                    }
                }

                currentY += lineHeight + lineSpacing;
                // If the spacing would push the next baseline past the bottom, it is dropped so a
                // last row can still fit.
                if (currentY > rightPosition) {
                    currentY -= lineSpacing;
                }

                // 从新行的起点重新测量
                i = row_s - 1;
                row_w = 0;
                row_next_sx = -1;
            }
            if (ch == ' ') {
                row_next_sx = i + 1;
            } else if (ch > 0xff) {
                row_next_sx = -1;
            }
        }

        if (row_s < i && currentY <= rightPosition) {
            canvas.drawText(measureSource, row_s, i, currentX, currentY, textPaint);
        }
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_text));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(),13));

        accentPaint = new Paint();
        accentPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_E8544D));

        // Screens with a density below 3 get no gap between rows.
        if (Util.getDensity() < 3) {
            lineSpacing = 0;
        } else {
            lineSpacing = DIP.DIP2;
        }
    }

    public void setText(String text) {
        this.text = text;
        updateMaxWidth();
    }

    /**
     * lineHeight is computed only here, as descent minus ascent, so this must be called before the
     * first draw.
     */
    public void setTextSizeDip(int dip) {
        textPaint.setTextSize(Util.dipToPixel2(dip));
        Paint.FontMetricsInt d = textPaint.getFontMetricsInt();
        lineHeight = d.descent - d.ascent;
    }

    public void setTextColorRes(int colorRes) {
        textPaint.setColor(APP.getAppContext().getResources().getColor(colorRes));
    }

    /**
     * Reads the current bounds, so it must run again, directly or through setText, after the
     * bounds, startX or endPadding change.
     */
    public void updateMaxWidth() {
        maxWidth = getBounds().width() - startX - endPadding;
    }
    public void setTypeface(Typeface typeface){
        textPaint.setTypeface(typeface);
    }
    public void setBold(boolean enable){
        textPaint.setFakeBoldText(enable);
    }
    @Override
    public void draw(Canvas canvas) {
        drawWrappedText(canvas);
    }

    public void setLayoutMetrics(int startX, int startY, int endPadding, int bottomPadding) {
        this.startX = startX;
        this.startY = startY;
        this.endPadding = endPadding;
        this.bottomPadding = bottomPadding;
    }

}
