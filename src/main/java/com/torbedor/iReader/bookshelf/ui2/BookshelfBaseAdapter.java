/*
 * Base for bookshelf list adapters: each instance registers with the PriceRemindManager singleton
 * when it is built, refreshes its views whenever price reminders finish loading, and gives
 * subclasses bindProgressText to put a reading-progress label on a cover view.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.widget.BaseAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;

import java.util.List;

/**
 * 共同property
 */

public abstract class BookshelfBaseAdapter extends BaseAdapter implements PriceRemindManager.PriceRemindListener {
    public BookshelfBaseAdapter() {
        super();
        PriceRemindManager.getInstance().addListener(this);
    }
    @Override
    public void onRemindLoaded(List<PriceRemindBook> priceRemindBooks, String url) {
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

    /**
     * Picks the label from the chapter counts. Total 10 and current 7 formats the grid progress
     * string with 3. Total 10 and current 10 gives one of the end-of-book strings, chosen by
     * getOverStatus(). A current index or total of 0 or less falls back to book_chap_default.
     */
    protected void bindProgressText(BookImageView imageView, ShelfBook book){
        final WrappedTextDrawable progressInfoDrawable = new WrappedTextDrawable();
        String txt;
        if (book.mCurChapIndex >  0 && book.mTotalChapCount > 0) {
             if (book.mTotalChapCount - book.mCurChapIndex == 0) {
                 if (book.mHasRead == 1 || book.mCurChapIndex > 0) {
                     if (book.getOverStatus()) {
                         txt =  "已读完";
                     } else {
                         txt =  "已读完最新章节";
                     }
                 } else {
                     txt =  "未开始阅读";
                 }
            } else {
                txt = String.format(APP.getString(R.string.book_shelf_read_progress_grid),
                        book.mTotalChapCount - book.mCurChapIndex);
            }
        } else {
            txt = APP.getString(R.string.book_chap_default);
        }
        imageView.setReadProgress(progressInfoDrawable, txt);
    }
}
