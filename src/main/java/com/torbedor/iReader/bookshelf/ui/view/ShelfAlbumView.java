/*
 * Draws a bookshelf folder tile by hand: two offset book covers, a translucent shadow and a folder
 * frame bitmap, with a bold name line and a grey chapter line below. onMeasure derives the slot
 * sizes from the measured width and also publishes them to static BookImageView fields. onDraw
 * then draws the covers, the name and the chapter in that order, all shifted down by
 * BookImageView.mPaddingTop. Cover bitmaps arrive through setFrontBitmap and setBackBitmap, each
 * of which triggers a redraw, and the text setters size their drawables from the current
 * bookWidth.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ViewConstKt;
import com.torbedor.iReader.bookshelf.ui.MultiLineTextDrawable;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 书架的文件夹
 */
public class ShelfAlbumView extends View {

    /**
     * This is the width of each drawn cover, which is 91/96 of bookWidth so the two covers can be
     * offset inside the slot.
     */
    private int coverWidth;
    /**
     * This is the book slot width, equal to the measured width minus twice the grid item's left
     * padding.
     */
    private int bookWidth;
    private int coverHeight;
    private int bookHeight;
    /**
     * totalWidth and totalHeight bound both offscreen layers in drawCovers, and totalHeight is
     * also the measured height.
     */
    private int totalWidth;
    private int totalHeight;
    private Paint shadowPaint;
    private Rect destRect;
    /**
     * These bounds hold the frame bitmap's own size, so the frame is drawn unscaled.
     */
    private Rect bitmapBounds;

    private Paint bitmapPaint;
    /**
     * SRC_IN keeps the bitmap only where the rounded rectangle was already drawn, which clips each
     * cover to rounded corners.
     */
    private PorterDuffXfermode xferMode;
    private Bitmap albumCoverBitmap;

    private MultiLineTextDrawable nameDrawable;

    private MultiLineTextDrawable chapterDrawable;


    /**
     * A null or recycled front bitmap skips the front cover but still draws the frame.
     */
    private Bitmap frontBitmap;

    private Bitmap backBitmap;

    /**
     * This is the rounded mask shape, kept the same size as destRect.
     */
    private RectF roundRect = new RectF();

    public ShelfAlbumView(Context context) {
        super(context);
        initPaints(context);
    }

    public ShelfAlbumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ShelfAlbumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void drawChapterText(Canvas canvas) {
        if (chapterDrawable != null) {
            canvas.save();
            int offsetX = ViewConstKt.BOOK_PADDING_BG_LEFT;
            // The chapter line sits below the covers, the name line and the text gap: both
            // background paddings + bookHeight + BOOK_NAME_HEIGHT + TEXT_DISTANCE.
            int offsetY = BookImageView.mBookPaddingBGTop + BookImageView.mBookPaddingBGBottom + bookHeight + BookImageView.BOOK_NAME_HEIGHT + BookImageView.TEXT_DISTANCE;
            canvas.translate(offsetX, offsetY);
            chapterDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawCovers(Canvas canvas) {
        // Each cover is drawn into its own layer so SRC_IN composites only against that layer's
        // mask, not against whatever is already on the canvas.
        int saveCount = canvas.saveLayer(0, 0, totalWidth, totalHeight, null, Canvas.ALL_SAVE_FLAG);

        int offsetX = ViewConstKt.BOOK_PADDING_BG_LEFT;
        int offsetY = BookImageView.mBookPaddingBGTop;
        canvas.translate(offsetX, offsetY);
        if (backBitmap != null && !backBitmap.isRecycled()) {
            // The back cover is pushed to the slot's lower right. For example, bookWidth 280 and
            // coverWidth 265 give a 15px shift, and bookHeight 373 and coverHeight 353 give a 20px
            // shift.
            int xOffset = bookWidth - coverWidth;
            int yOffset = bookHeight - coverHeight;
            canvas.translate(xOffset, yOffset);
            canvas.drawRoundRect(roundRect, BookImageView.BOOK_RADIAS, BookImageView.BOOK_RADIAS, bitmapPaint);
            bitmapPaint.setXfermode(xferMode);
            canvas.drawBitmap(backBitmap, null, destRect, bitmapPaint);
            bitmapPaint.setXfermode(null);
        }
        // The translucent shadow rectangle is drawn over the back position even when there is no
        // back bitmap.
        canvas.drawRoundRect(roundRect, BookImageView.BOOK_RADIAS, BookImageView.BOOK_RADIAS, shadowPaint);
        // restoreToCount also undoes this layer's translations, so the second layer starts again
        // from the onDraw origin.
        canvas.restoreToCount(saveCount);

        saveCount = canvas.saveLayer(0, 0, totalWidth, totalHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(offsetX, offsetY);
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            canvas.drawRoundRect(roundRect, BookImageView.BOOK_RADIAS, BookImageView.BOOK_RADIAS, bitmapPaint);
            bitmapPaint.setXfermode(xferMode);
            canvas.drawBitmap(frontBitmap, null, destRect, bitmapPaint);
            bitmapPaint.setXfermode(null);
        }
        // The frame bitmap is drawn last and at its own size over the front cover, within the same
        // layer.
        canvas.drawBitmap(albumCoverBitmap, null, bitmapBounds, bitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    private void initPaints(Context context) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // The shadow color is translucent black, so the back cover shows through the shadow.
        shadowPaint.setColor(Color.parseColor("#1A000000"));

        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        destRect = new Rect();
        bitmapBounds = new Rect();

        chapterDrawable = new MultiLineTextDrawable();
        nameDrawable = new MultiLineTextDrawable();

        // The frame bitmap is fetched once per view at construction, and its size fixes
        // bitmapBounds.
        albumCoverBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_shelf_album);
        bitmapBounds.set(0, 0, albumCoverBitmap.getWidth(), albumCoverBitmap.getHeight());
    }

    protected void drawNameText(Canvas canvas) {
        if (nameDrawable != null) {
            canvas.save();
            int itemDstTopDistance = BookImageView.mBookPaddingBGTop + BookImageView.mBookPaddingBGBottom;
            int offsetX = ViewConstKt.BOOK_PADDING_BG_LEFT;
            // The name starts right under the book area, offset by both background paddings plus
            // bookHeight.
            int offsetY = itemDstTopDistance + bookHeight;
            canvas.translate(offsetX, offsetY);
            nameDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setChapterText(String text) {
        // The chapter bounds use the current bookWidth, which is 0 until onMeasure has computed
        // it.
        chapterDrawable.setBounds(0, 0, bookWidth, BookImageView.CHAP_TEXT_HEIGHT);
        chapterDrawable.setLayout(0, 0, 0, 0);
        chapterDrawable.setTextColorRes(R.color.color_999999);
        chapterDrawable.setTextSizeDip(11);
        nameDrawable.setTypeface(Typeface.DEFAULT);
        chapterDrawable.setText(text);
    }

    public void setNameText(String text) {
        nameDrawable.setTypeface(Typeface.DEFAULT_BOLD);
        nameDrawable.setFakeBold(true);//加粗
        nameDrawable.setBounds(0, 0, bookWidth, BookImageView.BOOK_NAME_HEIGHT);
        // The name text is laid out 3dp higher within its BOOK_NAME_HEIGHT box.
        nameDrawable.setLayout(0, -Util.dipToPixel2(3), 0, 0);
        nameDrawable.setTextColorRes(R.color.color_text);
        nameDrawable.setTextSizeDip(13);
        nameDrawable.setText(text);
    }

    /**
     * Each bitmap setter stores the bitmap and invalidates, so the next onDraw picks it up.
     */
    public void setFrontBitmap(Bitmap frontBitmap) {
        this.frontBitmap = frontBitmap;
        invalidate();
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every later offset is relative to this top padding, because each draw step restores its
        // own translations.
        canvas.translate(0, BookImageView.mPaddingTop);
        drawCovers(canvas);
        drawNameText(canvas);
        drawChapterText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Sizes are recomputed only when the width is positive and GRID_VIEW_BOOK_WIDHT is -1.
        // Otherwise the previous values stay, and totalHeight stays 0 if it was never computed.
        if (width > 0 && PluginRely.GRID_VIEW_BOOK_WIDHT == -1) {
            int itemDstLeftDistance = PluginRely.GRID_VIEW_ITEM_PADDING_LEFT;
            itemDstLeftDistance = itemDstLeftDistance * 2;
            bookWidth = (width - itemDstLeftDistance);
            // Worked example: a width of 300 with a left padding of 10 gives bookWidth 280,
            // coverWidth 265 (truncated from 265.4), bookHeight 373 and coverHeight 353.
            coverWidth = (int) (bookWidth * 91.0f / 96.0f);
            totalWidth = width;

            bookHeight = bookWidth * 4 / 3;
            coverHeight = coverWidth * 4 / 3;

            // These static fields are shared, so every ShelfAlbumView measure overwrites the book
            // size that BookImageView reads.
            BookImageView.mSingleBookWidth = bookWidth;
            BookImageView.mSingleBookHeight = bookHeight;

            // totalHeight is the book height plus the bottom text area, the top padding and the
            // background top padding twice.
            totalHeight = bookHeight + PluginRely.GRID_VIEW_ITEM_BOTTOM_HEIGHT + PluginRely.GRID_VIEW_ITEM_PADDING_TOP + PluginRely.GRID_VIEW_ITEM_PADDING_BG_TOP * 2;

            destRect.set(0, 0, coverWidth, coverHeight);
            roundRect.set(0, 0, coverWidth, coverHeight);
        }
        setMeasuredDimension(width, totalHeight);
    }
}
