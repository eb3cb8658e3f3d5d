/*
 * Wraps one string over as many lines as fit between textY and the bottom of the bounds, each line
 * at most maxWidth wide. Callers set the size, layout and text through the setters. setText
 * recomputes maxWidth from the current bounds and textX, so the bounds and setLayout must be in
 * place before it. drawLines breaks on width and keeps Latin words whole when a space was seen on
 * the line. When text remains at the last line that fits, it ends that line with two dots.
 * measureHeight counts lines by width alone to return the height the text needs.
 */
package com.torbedor.iReader.bookshelf.ui;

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

public class MultiLineTextDrawable extends BitmapDrawable {


    private int textY;
    private int textX;
    /**
     * Descent minus ascent of the font, in pixels. Only setTextSizeDip sets it, so it stays 0
     * until that is called.
     */
    private int lineHeight;

    private String text = "";
    private Paint highlightPaint;
    private TextPaint textPaint;

    private int rightMargin;
    /**
     * Room for one line: bounds width minus textX minus rightMargin, recomputed only in setText.
     */
    private int maxWidth;
    private int bottomPadding;
    /**
     * Extra gap after each wrapped line, chosen once by screen density in initPaints.
     */
    private int lineSpacing;

    public MultiLineTextDrawable() {
        initPaints();
    }

    /**
     * Sums character widths. When the sum passes maxWidth, it draws from j up to the break,
     * resumes at the new j, and moves the baseline down by lineHeight plus lineSpacing. The first
     * baseline is textY plus lineHeight.
     */
    private void drawLines(Canvas canvas) {
        if (TextUtils.isEmpty(text)) return;

        // Works on a copy because the last line may have two characters swapped for dots.
        StringBuilder cache = new StringBuilder(text);
        final int len = cache.length();
        final float[] widths = new float[len];
        textPaint.getTextWidths(text, widths);

        final int turnX = textX;
        final int turnWidth = maxWidth;
        final int turnY = lineHeight;
        int j = 0;
        float widthSum = 0;

        int breakLine = textY;
        breakLine += turnY;

        final int bottom = getBounds().bottom;

        //字体高度无法容纳新的一行，跳出
        int lastBreakIndex = -1;
        // The loop ends once the baseline passes bottom, so text that does not fit is dropped.
        for (int ii = 0; ii < len && breakLine <= bottom; ii++) {

            char ch = cache.charAt(ii);
            final float w = widths[ii];
            widthSum += w;

            //单行宽度已满
            if (widthSum > turnWidth) {
                //本行高度容纳不下新的一行
                if (breakLine + turnY > bottom) {
                    // This is the last line that fits, so characters ii-1 and ii become dots and
                    // ii moves one past them. Example: j=10, ii=25 draws indexes 10 to 25, with 24
                    // and 25 as dots.
                    if (len < ii - 2) {
                        cache.append("..");
                    } else if (ii >= 1) {
                        cache.setCharAt(ii, '.');
                        cache.setCharAt(ii - 1, '.');
                        ii = ii - 1 + 2;
                    }
                    canvas.drawText(cache, j, ii, turnX, breakLine, textPaint);
                    j = ii;
                }
                //普通分行
                else {
                    //拉丁文不分割 && 上行找到了空格
                    if (ch != ' ' && lastBreakIndex >= 0) {
                        if (lastBreakIndex > j) {
                            canvas.drawText(cache, j, lastBreakIndex, turnX, breakLine, textPaint);
                            j = lastBreakIndex;
                        } else {
                            ch = cache.charAt(j);
                        }
                    }
                    //后退一格
                    else {
                        // Otherwise the line is cut right before the overflowing character, which
                        // starts the next line.
                        canvas.drawText(cache, j, ii, turnX, breakLine, textPaint);
                        j = ii;
                    }
                }
                // If the gap would push the baseline past bottom, it is taken back, so a last line
                // that fits without the gap is still drawn.
                breakLine += turnY + lineSpacing;
                if (breakLine > bottom) {
                    breakLine -= lineSpacing;
                }
                // After the loop's ii++, scanning resumes at j with the width sum reset, so the
                // carried characters are measured again.
                ii = j - 1;
                widthSum = 0;
                lastBreakIndex = -1;
            }

            //将拉丁文断字放在同一行，英文单词之间可分割，上行需要回退 lastBreakIndex 指向下一个单词首字母。
            if (ch == ' ') {
                lastBreakIndex = ii + 1;
            }
            // 全角符号可以换行
            else if (ch > 255) {
                lastBreakIndex = -1;
            }
        }

        // Draws whatever follows the last break, but only while its baseline still fits.
        if (j < len && breakLine <= bottom) {
            canvas.drawText(cache, j, len, turnX, breakLine, textPaint);
        }
    }

    private void updateMaxWidth() {
        maxWidth = getBounds().width() - textX - rightMargin;
    }

    /**
     * Returns 0 for empty text. Otherwise it counts lines by width only, with no word-break or dot
     * handling, and returns textY plus count lines of lineHeight, count-1 gaps and bottomPadding.
     * Example: textY 10, lineHeight 20, spacing 6, padding 4 and three lines give 86.
     */
    public int measureHeight() {
        if (TextUtils.isEmpty(text)) return 0;

        StringBuilder cache = new StringBuilder(text);
        final int len = cache.length();
        final float[] widths = new float[len];
        textPaint.getTextWidths(text, widths);

        final int turnWidth = maxWidth;
        final int turnY = lineHeight;
        int count = 1;
        float widthSum = 0;

        int breakLine = textY;
        breakLine += turnY;

        final int bottom = getBounds().bottom;

        //字体高度无法容纳新的一行，跳出
        for (int ii = 0; ii < len && breakLine <= bottom; ii++) {

            final float w = widths[ii];
            widthSum += w;

            //单行宽度已满
            if (widthSum > turnWidth) {
                breakLine += turnY + lineSpacing;
                if (breakLine > bottom) {
                    breakLine -= lineSpacing;
                }

                count++;
                widthSum = 0;
            }
        }

        return turnY * count + lineSpacing * (count-1) + bottomPadding + textY;
    }


    public void setTypeface(Typeface font) {
        textPaint.setTypeface(font);
    }

    public void setTextColorRes(int colorResId) {
        textPaint.setColor(APP.getAppContext().getResources().getColor(colorResId));
    }

    /**
     * Sets the size in pixels and updates lineHeight, the line step that drawLines and
     * measureHeight use.
     */
    public void setTextSizeDip(int sizeDip) {
        textPaint.setTextSize(Util.dipToPixel2(sizeDip));
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        lineHeight = (metrics.descent - metrics.ascent);
    }

    public void setText(String text) {
        this.text = text;
        updateMaxWidth();
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_text));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 13.0F));

        highlightPaint = new Paint();
        highlightPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_E8544D));

        //高密度屏增加行间距
        if (Util.getDensity() < 3) {
            lineSpacing = 0;
        } else {
            lineSpacing = DIP.DIP6;
        }
    }

    /**
     * textX is drawn as an absolute x and is also subtracted in maxWidth, so call this before
     * setText. textY is the top above the first baseline.
     */
    public void setLayout(int textX, int textY, int rightMargin, int bottomPadding) {
        this.textX = textX;
        this.textY = textY;
        this.rightMargin = rightMargin;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void draw(Canvas canvas) {
        drawLines(canvas);
    }

    public void setFakeBold(boolean fakeBold) {
        textPaint.setFakeBoldText(fakeBold);
    }
}
