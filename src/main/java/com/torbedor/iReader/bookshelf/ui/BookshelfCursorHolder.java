/*
 * Adapts a bookshelf Cursor to ShelfItem objects by row position, resolving the column indexes
 * once at construction. getItem moves the cursor to a clamped position and reads the shelfItem*
 * columns. With no cursor, getItem and getCount together present a single placeholder item.
 * setCursor swaps the cursor and closes the one it replaces, so the holder owns the cursor it
 * holds. getDownloadProgress turns the download info for a path into a 0-to-1 progress fraction.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;

import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;

/**
 * 游标
 *
 */
public class BookshelfCursorHolder {

    /**
     * These indexes come from the constructor's cursor only. setCursor does not recompute them, so
     * a replacement cursor must have the same column layout. A missing column gives -1, and with a
     * null cursor every index stays 0.
     */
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

    protected int pageSize;
    protected int pageIndex;

    private int shelfItemIdColumn;
    private int shelfItemTypeColumn;
    private int shelfItemOrderColumn;
    private int shelfItemOrderInFolderColumn;
    private int classColumn;
    private int shelfItemClassColumn;

    public BookshelfCursorHolder(Context context, Cursor cursor) {
        this(cursor);

    }

    public BookshelfCursorHolder(Cursor cursor) {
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
            authorColumn = this.cursor.getColumnIndex("author");
            readSummaryColumn = this.cursor.getColumnIndex("readsummary");
            readPercentColumn = this.cursor.getColumnIndex("readpercent");
            readPositionColumn = this.cursor.getColumnIndex("readposition");
            classColumn = this.cursor.getColumnIndex("class");
            shelfItemIdColumn = cursor.getColumnIndex("shelfItemId");
            shelfItemTypeColumn = cursor.getColumnIndex("shelfItemType");
            shelfItemOrderColumn = cursor.getColumnIndex("shelfItemOrder");
            shelfItemOrderInFolderColumn = cursor.getColumnIndex("shelfItemOrderInFolder");
            shelfItemClassColumn = cursor.getColumnIndex("shelfItemClass");
        }
    }

    /**
     * Closes the old cursor unless it is the same object or already closed, so passing in the
     * current cursor again does no harm.
     */
    public void setCursor(Cursor cursor) {
        if (this.cursor != null
                && this.cursor != cursor && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    /**
     * Without a cursor this returns a placeholder of type 5, which matches getCount reporting 1.
     */
    public ShelfItem getItem(int position) {
        if (cursor == null) {
            ShelfItem shelfItem = new ShelfItem();
            shelfItem.itemType = 5;
            return shelfItem;
        }

        // Positions past the end are clamped to the last row: with 3 rows, position 7 reads row 2.
        // With 0 rows the target becomes -1, the move fails and null is returned. A negative
        // position fails in the same way.
        int tempPos = position;
        if (position >= cursor.getCount()) {
            tempPos = cursor.getCount() - 1;
        }
        boolean moved = cursor.moveToPosition(tempPos);
        if (!moved) {
            return null;
        }
        // A failed column read, such as one on a missing column, yields null rather than a partly
        // filled item.
        try {
            ShelfItem shelfItem = new ShelfItem();
            shelfItem.shelfItemId = cursor.getInt(shelfItemIdColumn);
            shelfItem.itemType = cursor.getInt(shelfItemTypeColumn);
            shelfItem.order = cursor.getInt(shelfItemOrderColumn);
            shelfItem.orderInFolder = cursor.getInt(shelfItemOrderInFolderColumn);
            // The item name is read from the shelfItemClass column, not from name.
            shelfItem.itemName = cursor.getString(shelfItemClassColumn);
            return shelfItem;

        } catch (Exception e) {
            return null;
        }
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    /**
     * Reports 1 when there is no cursor, so the single placeholder from getItem is counted.
     */
    public int getCount() {
        return cursor != null ? cursor.getCount() : 1;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Progress is current size over total size: 512 of 2048 gives 0.25. A zero total gives 0
     * instead of a division. With no download info, the default state keyed by the path's hash is
     * returned. path must not be null, since its hashCode is taken first.
     */
    public BookDownloadState getDownloadProgress(String path) {
        BookDownloadState ds = new BookDownloadState(path.hashCode());
        DOWNLOAD_INFO ci = Ebk3DownloadManager.getInstance().getDownloadInfo(path);
        if (ci == null) {
            return ds;
        }
        int totalSize = ci.fileTotalSize;
        if (totalSize == 0) {
            ds.progress = (0);
        } else {
            ds.progress = (ci.fileCurrSize / (float) totalSize);
        }
        ds.status = ci.downloadStatus;
        return ds;
    }
}
