/*
 * Base for shelf adapters. Every instance registers itself with the PriceRemindManager singleton
 * when constructed and rebinds its views through notifyDataSetChanged when reminders load; load
 * errors are ignored. It also builds the progress text shown under a cover from the book's type,
 * label and chapter counters.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.widget.BaseAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.tools.ABTestUtil;

import java.util.List;

/** 
 * 书架适配器基类，价格提醒加载后刷新
 */
public abstract class ShelfAdapterBase extends BaseAdapter implements
        PriceRemindManager.PriceRemindListener {

    public ShelfAdapterBase() {
        PriceRemindManager.getInstance().addListener(this);
    }

    /**
     * The text is chosen in this order: type 31 shows its label, then missing counters give the
     * default text, then the last chapter gives a finished text, and otherwise the remaining
     * chapter count is shown.
     */
    protected void setChapterText(BookImageView bookImageView, ShelfBook book) {
        MultiLineTextDrawable chapDrawable = new MultiLineTextDrawable();
        String text = "";
        if (book.getType() == 31) {
            // dramaType 为 1 时只显示标签的第一段
            if (bookImageView.dramaType == 1) {
                // Splits on single spaces, so the label "A B" shows "A", while a label with no
                // space is shown whole.
                String[] strLabel = book.getLabel().split(" ");
                if (strLabel.length > 1) {
                    text = strLabel[0];
                } else {
                    text = book.getLabel();
                }
            } else {
                text = book.getLabel();
            }
        } else if ((book.mCurChapIndex <= 0 || book.mTotalChapCount <= 0)) {
            text = APP.getString(R.string.book_chap_default);
        } else {
            if (book.mTotalChapCount - book.mCurChapIndex == 0) {
                // 读到最后一章才显示已读完
                if (book.mHasRead != 1 && book.mCurChapIndex <= 0) {
                    text = "未开始阅读";
                } else {
                    // Tells a finished series, "已读完", apart from one that has only caught up to
                    // its latest chapter.
                    if (book.getOverStatus()) {
                        text = "已读完";
                    } else {
                        text = "已读完最新章节";
                    }
                }
            } else {
                // Outside the "test2" group, the remaining count goes into a resource format
                // string. Inside it, total 120 with current 10 leaves 110, which is over 100, so
                // the text is "读到第10章". Total 50 with current 10 gives "剩40章未读".
                if (!ABTestUtil.isContinueReadButtonGroup("test2")) {
                    text = String.format(
                            APP.getString(R.string.book_shelf_read_progress_grid),
                            book.mTotalChapCount - book.mCurChapIndex);
                } else {
                    if (book.mTotalChapCount - book.mCurChapIndex > 100) {
                        text = "读到第" + book.mCurChapIndex + "章";
                    } else {
                        text = "剩" + (book.mTotalChapCount - book.mCurChapIndex)
                                + "章未读";
                    }
                }
            }
        }
        // A new drawable is made on each call, so the text never reuses state from a previous
        // book.
        bookImageView.setChapDrawable(chapDrawable, text);
    }

    @Override
    public void onRemindLoaded(List<PriceRemindBook> bookList, String key) {
        // Any completed reminder load refreshes every view, whatever its key.
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

}
