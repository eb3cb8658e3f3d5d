package com.dj.cihuai.imagespan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;

/**
 * A book inserted in the editor, drawn as a card with the book's name and author.
 */
public class BookSpan extends EditorSpan {

    private final BookInsertInfo bookInfo;
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final int padding;

    public BookSpan(BookInsertInfo bookInfo) {
        this.bookInfo = bookInfo;
        width = Util.dipToPixel2(300);
        height = Util.dipToPixel2(64);
        padding = Util.dipToPixel2(12);
        textPaint.setTextSize(Util.dipToPixel2(14));
    }

    public BookInsertInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        float cardTop = y - height;
        cardPaint.setStyle(Paint.Style.FILL);
        cardPaint.setColor(selected ? 0x1F000000 : 0x0D000000);
        float radius = Util.dipToPixel2(4);
        canvas.drawRoundRect(new RectF(x, cardTop, x + width, y), radius, radius, cardPaint);
        String name = bookInfo == null || bookInfo.bookName == null ? "" : bookInfo.bookName;
        String author = bookInfo == null || bookInfo.author == null ? "" : bookInfo.author;
        float textWidth = width - padding * 2;
        textPaint.setColor(0xFF222222);
        canvas.drawText(TextUtils.ellipsize(name, new android.text.TextPaint(textPaint), textWidth,
                TextUtils.TruncateAt.END).toString(), x + padding, cardTop + height / 2f - padding / 4f, textPaint);
        textPaint.setColor(Color.GRAY);
        canvas.drawText(TextUtils.ellipsize(author, new android.text.TextPaint(textPaint), textWidth,
                TextUtils.TruncateAt.END).toString(), x + padding, y - padding, textPaint);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getSpanType() {
        return TYPE_BOOK;
    }

    @Override
    public int getSpanKind() {
        return TYPE_BOOK;
    }
}
