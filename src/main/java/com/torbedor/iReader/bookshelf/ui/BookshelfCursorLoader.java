/*
 * Turns a bookshelf Cursor into pages of ShelfBook objects. Column indexes are resolved once in
 * the constructor. The row count is cached there and on every setCursor call: getCount returns
 * that cache, while getCursorCount asks the cursor directly. loadItems reads an inclusive, clamped
 * range of rows, fills in a default cover path when none is stored, and attaches download state
 * through getDownloadProgress for books with a book id. getItemCount pads the count up to pageSize
 * × pageIndex.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

/**
 * 游标
 *
 */
public class BookshelfCursorLoader {

    protected Cursor cursor;
    protected int nameColumn;
    protected int idColumn;
    protected int coverPathColumn;
    protected int typeColumn;
    protected int coverUsedefColumn;
    protected int pathColumn;
    protected int bookIdColumn;
    protected int newChapCountColumn;
    protected int authorColumn;
    protected int readSummaryColumn;
    protected int readPositionColumn;
    protected int readPercentColumn;
    protected int extTxt3Column;
    protected int pinyinColumn;

    protected int pageSize;
    protected int pageIndex;

    /**
     * Cached row count. It changes only in the constructor and setCursor, so it can fall behind a
     * cursor whose contents change later.
     */
    protected int count;//书架总数

    public BookshelfCursorLoader(Context context, Cursor cursor) {
        this(cursor);

    }

    public BookshelfCursorLoader(Cursor cursor) {
        this.cursor = cursor;
        if (this.cursor != null) {
            nameColumn = this.cursor.getColumnIndex("name");
            idColumn = this.cursor.getColumnIndex("_id");
            coverPathColumn = this.cursor.getColumnIndex("coverpath");
            typeColumn = this.cursor.getColumnIndex("type");
            coverUsedefColumn = this.cursor.getColumnIndex("coverusedef");
            pathColumn = this.cursor.getColumnIndex("path");
            bookIdColumn = this.cursor.getColumnIndex("bookid");
            newChapCountColumn = this.cursor.getColumnIndex("newchapcount");
            pinyinColumn = this.cursor.getColumnIndex("pinyin");
            extTxt3Column = this.cursor.getColumnIndex("ext_txt3");
            authorColumn = this.cursor.getColumnIndex("author");
            readSummaryColumn = this.cursor.getColumnIndex("readsummary");
            readPercentColumn = this.cursor.getColumnIndex("readpercent");
            readPositionColumn = this.cursor.getColumnIndex("readposition");
            count = this.cursor.getCount();
        }
    }

    /**
     * Does not close the previous cursor, so closing it stays with the caller. The column indexes
     * from the constructor are reused for the new cursor.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        count = getCursorCount();
    }

    public int getCursorCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    public int getPageSize() {
        return this.pageSize;
    }

    public int getCount() {
        return count;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public List<ShelfBook> loadItems(int startIndex, int size) {
        // endIndex is inclusive and is clamped to the last row: start 10 with size 20 on 25 rows
        // reads rows 10 to 24, which gives 15 books. With no cursor or no rows the range is empty,
        // and an empty list is returned.
        int endIndex = startIndex + size - 1;
        List<ShelfBook> shelfBooks = new ArrayList<>();
        if (endIndex >= getCursorCount()) {
            endIndex = getCursorCount() - 1;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            ShelfBook item = new ShelfBook();
            // A read failure is only printed, and the book is still added with whatever fields
            // were read before the failure.
            try {

                cursor.moveToPosition(i);
                item.mID = cursor.getInt(idColumn);
                item.mBookName = cursor.getString(nameColumn);
                item.mBookType = cursor.getInt(typeColumn);
                // A coverusedef value of 0 marks the cover for updating.
                item.mIsUpdateCover = cursor.getInt(coverUsedefColumn) == 0;
                item.mCoverPath = cursor.getString(coverPathColumn);
                item.mBookPath = cursor.getString(pathColumn);
                item.mBookId = cursor.getInt(bookIdColumn);
                item.mNewChapter = false;
                if (cursor.getInt(newChapCountColumn) > 0) {
                    item.mNewChapter = true;
                }
                item.mAuthor = cursor.getString(authorColumn);
                item.mReadsummary = cursor.getString(readSummaryColumn);
                item.mReadPosition = cursor.getString(readPositionColumn);
                item.mReadPercent = cursor.getString(readPercentColumn);
                // When no cover is stored, a cover path is derived from the book path, but only if
                // the file name without its extension is non-empty.
                if (TextUtils.isEmpty(item.mCoverPath)
                        && !TextUtils.isEmpty(FILE.getNameNoPostfix(item.mBookPath))) {
                    item.mCoverPath = PATH.getCoverPathName(item.mBookPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-zero book id gets its download state looked up by path. Books with id 0 are
            // treated as local and get an empty state.
            if (item.mBookId != 0) {
                item.bookStatus = getDownloadProgress(item.mBookPath);
            } else {
                item.bookStatus = new BookDownloadState();  //本地书
            }
            shelfBooks.add(item);
        }
        return shelfBooks;
    }

    /**
     * Returns the larger of the row count and pageSize × pageIndex: page size 20, page index 3 and
     * 45 rows give 60.
     */
    public int getItemCount() {
        if (getCursorCount() < pageSize * pageIndex) {
            return pageSize * pageIndex;
        } else {
            return getCursorCount();
        }

    }


    /**
     * Same calculation as in BookshelfCursorHolder: current size over total size, 0 when the total
     * is 0, and the default state when nothing is known for the path.
     */
    public BookDownloadState getDownloadProgress(String path) {
        BookDownloadState ds = new BookDownloadState(path.hashCode());
        DOWNLOAD_INFO ci = Ebk3DownloadManager.getInstance().getDownloadInfo(path);
        if (ci == null) {
            return ds;
        }
        int totalSize = ci.fileTotalSize;
        if (totalSize == 0) {
            ds.progress=(0);
        } else {
            ds.progress=(ci.fileCurrSize / (float) totalSize);
        }
        ds.status=ci.downloadStatus;
        return ds;
    }
}
