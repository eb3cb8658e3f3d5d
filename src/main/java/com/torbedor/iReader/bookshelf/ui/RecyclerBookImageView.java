/*
 * Draws one book cover in a bookshelf cell through a BookCoverDrawable sized to a fixed cover box,
 * and fills that drawable's bitmap from the image cache, a bundled resource or a network load.
 * creatDrawable builds and configures the drawable. setCover resolves the cover path and tries the
 * cache, then a local fallback, then loadImage. applyBitmap pushes each result into the drawable
 * and schedules a redraw. Every bitmap update and draw is skipped while bookDrawable is null, so
 * creatDrawable must run before a cover can appear.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class RecyclerBookImageView extends BookImageView {
    public RecyclerBookImageView(Context context) {
        super(context);
    }

    public RecyclerBookImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerBookImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by creatDrawable and null until then; every drawing, bounds and bitmap path checks it
     * first.
     */
    public BookCoverDrawable bookDrawable;

    /**
     * Cover box width in pixels, computed once from 65dp when the class loads and shared by all
     * instances; it serves as both the drawable bounds and the decode size for cached and loaded
     * bitmaps.
     */
    public static int coverWidth = Util.dipToPixel2(APP.getAppContext(), 65);


    /**
     * Cover box height from 88dp, shared like coverWidth; it is also the height onMeasure always
     * reports.
     */
    public static int coverHeight = Util.dipToPixel2(APP.getAppContext(), 88);

    /**
     * Copied into the drawable on every draw, so a change shows on the next invalidate.
     */
    public ImageStatus imageStatus = ImageStatus.Normal;

    @Override
    protected float getImagePaddingTop() {
        return 0;
    }

    /**
     * Shared by setCover and the load callback; the redraw is posted for the next animation frame
     * instead of drawing at once.
     */
    protected void applyBitmap(Bitmap bitmap) {
        if (bookDrawable != null) {
            bookDrawable.setCoverBitmap(bitmap);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void creatDrawable(Context context, int product, String path, String id, Bitmap bitmap, BookDownloadState bookState,
        boolean currentSelect,
        boolean isShelf,
        byte commentLineStyle,
        int commentLineMax,
        int coverBackgroundAnim,
        int resId,
        String defaultText,
        boolean isOnlineBook,
        boolean appPresent,
        boolean authorIcon,
        boolean emptyCover,
        boolean autoNext,
        boolean botNotice,
        boolean vipIcon,
        boolean showNotice,
        String noticeHint) {


        bookDrawable = new BookCoverDrawable(context, path, id, bitmap, bookState, currentSelect, isShelf, commentLineStyle, commentLineMax, coverBackgroundAnim,
                resId, defaultText, authorIcon);

        bookDrawable.setEditMode(false);
        bookDrawable.setEmptyCover(emptyCover);
        bookDrawable.setBotNotice(botNotice);
        bookDrawable.setOnlineBook(isOnlineBook);
        bookDrawable.setAutoNext(autoNext);
        bookDrawable.setVipIcon(vipIcon);
        bookDrawable.setShowNotice(showNotice);


        // Bounds are the fixed cover box anchored at the view's top-left, whatever width the view
        // is measured to.
        bookDrawable.setCoverBounds(0, 0, coverWidth, coverHeight);
        bookDrawable.bindView(appPresent, this);
        bookDrawable.setNoticeHint(noticeHint);


    }

    @Override
    protected void drawBook(Canvas canvas) {
        if (bookDrawable != null) {
            canvas.translate(0, 0);
            // The save/restore pair keeps any canvas changes made by the drawable from affecting
            // later drawing.
            canvas.save();

            bookDrawable.setImageStatus(imageStatus);
            bookDrawable.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    protected void initDrawableBound() {
        if (bookDrawable != null) {
            bookDrawable.setCoverBounds(0, 0, coverWidth, coverHeight);
        }
    }

    @Override
    protected void loadImage(final ShelfBook book, final int content) {
        // The cover URL comes from the book's type and id, with the book's cover path, the cover
        // box size and content passed along to the loader.
        VolleyLoader.getInstance().get(this, BookshelfManager.getCoverUrl(book.mBookType, book.mBookId), book.mCoverPath, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {

            }

            @Override
            public void onResponse(ImageContainer response, boolean isSmart) {
                // For a bitmap counted as recycled, only the case below gets a cover; any other
                // book keeps what the drawable already shows.
                if (BM.isRecycle(response.mBitmap)) {
                    // Local books without a cover fall back to the bundled epub cover
                    if (book.mBookId == 0 && book.mBookType == 5) {
                        Bitmap bitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_epub);
                        applyBitmap(bitmap);
                    }
                } else {
                    // The view may have been rebound while the request was pending, so the result
                    // is applied only when its cache key equals the cover path of the book at
                    // child holder 0.
                    ShelfBook holder = getChildHolderAt(0);
                    if (response != null && response.mCacheKey != null && holder != null &&
                            response.mCacheKey.equals(holder.mCoverPath) && !BM.isRecycle(response.mBitmap)) {
                        applyBitmap(response.mBitmap);
                    }
                }
            }
        }, coverWidth, coverHeight, content);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBook(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is kept and the mode is dropped, so the view takes the full offered width.
        widthMeasureSpec = View.MeasureSpec.getSize(widthMeasureSpec);
        initDrawableBound();
        setMeasuredDimension(widthMeasureSpec, coverHeight);
    }

    @Override
    protected void setCover(ShelfBook book, int content) {
        // A missing cover path is written back onto the book, derived from a hash of the cover
        // URL, so later lookups and the cache key use the same path.
        if (TextUtils.isEmpty(book.mCoverPath)) {
            book.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(
                    BookshelfManager.getCoverUrl(book.mBookType, book.mBookId)
            );
        }
        // Type 13 books skip the cover lookup and only request a redraw.
        if (book.mBookType == 13) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // Fast path: a bitmap already cached at the cover box size is applied synchronously, with
        // no load.
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(book.mCoverPath, coverWidth, coverHeight);
        LOG.D("lyy_cover", "书名：" + book.mBookName + " cover: " + book.mCoverPath +
                " coverUrl: " + BookshelfManager.getCoverUrl(book.mBookType, book.mBookId));
        LOG.D("lyy_cover", "BM.isRecycle(bitmap)：" + BM.isRecycle(bitmap));

        if (BM.isRecycle(bitmap)) {
            // With no cached cover, a book with id 0 and type 1 gets a random bundled icon; every
            // other book goes to loadImage.
            if (book.mBookId == 0 && book.mBookType == 1) {
                Bitmap bcg = BitmapFactory.decodeResource(APP.getResources(), Util.randomLocalIcon());
                applyBitmap(bcg);
                return;
            }

            loadImage(book, content);
        } else {
            applyBitmap(bitmap);
        }
    }
}
