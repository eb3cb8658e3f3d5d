/*
 * Lays out a grid of folder cells, one for each shelf item in the wrapped cursor holder, with an
 * optional extra cell first when showAllItem is set. Each getView call reuses or inflates a
 * BookImageFolderView and clears it. It then queries the database for that cell's books and binds
 * up to four of them to cover slots, along with a count label, before closing the query cursor.
 * Cells are never selectable, getItem returns null and the item id is just the position.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookshelfCursorHolder;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

public class FolderGridAdapter extends BookshelfBaseAdapter implements ItemSelectable {
    private BookshelfCursorHolder bookCursorAdapter;
    /**
     * When true, every holder position is shifted by one to make room for the extra cell at
     * position 0.
     */
    private boolean showAllItem = false;
    private Context context;

    /**
     * The parent argument is not kept; only the context, the cursor and the flag are stored.
     */
    public FolderGridAdapter(Context context, ViewGridMoveToFolder parent, Cursor c, boolean showAllItem) {
        this.context = context;
        bookCursorAdapter = new BookshelfCursorHolder(context, c);
        this.showAllItem = showAllItem;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // For example, three shelf items with showAllItem set give a count of 4.
        return showAllItem ? bookCursorAdapter.getCount() + 1 : bookCursorAdapter.getCount();
    }

    @Override
    public int getSize() {
        return getCount();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cursor cursor = null;
        BookImageFolderView bookView = null;

        if (convertView == null) {
            bookView = (BookImageFolderView) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.bookshelf_grid_folder_item_new, null);
        } else {
            bookView = (BookImageFolderView) convertView;
        }
        // A recycled convertView still carries the previous cell's covers and overlay, so it is
        // cleared before anything is bound.
        bookView.reset();
        bookView.clearOverlay();
        bookView.setFolderStyle(true);
        // With showAllItem, position 0 is the entry for books without a category
        if (showAllItem && position == 0) {
            cursor = DBAdapter.getInstance().queryAllBookWithoutCategory();
            bookView.setTitle(APP.getString(R.string.bksh_all_class));
            bookView.setTitleDrawable(new WrappedTextDrawable(), context.getResources().getString(R.string.bookshelf__general__without_category));
        } else {
            ShelfItem item;
            if (showAllItem) {
                // Subtract one because position 0 belongs to the extra cell, so grid position 1
                // maps to holder item 0.
                item = bookCursorAdapter.getItem(position - 1);
            } else {
                item = bookCursorAdapter.getItem(position);
            }
            bookView.setTitle(item.itemName);
            cursor = DBAdapter.getInstance().queryShelfItemBooks(item.itemName, null, null);
            bookView.setTitleDrawable(new WrappedTextDrawable(), item.itemName);
        }

        if (cursor != null) {
            // The count is the total number of rows in the query, not the number of covers drawn
            // (at most four).
            int count = cursor.getCount();

            // The loop index i is the cover slot, from 0 to 3; it advances even when a row yields
            // no book.
            for (int i = 0; i < 4; i++) {

                if (cursor.moveToNext()) {
                    ShelfBook holder = DBAdapter.getInstance().creatHolder(cursor);
                    // A null holder still uses up its row and its slot index, so that slot stays
                    // empty.
                    if (holder == null)
                        continue;
                    // For book type 5 the resource fields come from the catalog row with the same
                    // id; any failure is ignored and the extra cursor is always closed in finally.
                    if (holder.mBookType == 5) {
                        Cursor newCursor = null;
                        try {
                            newCursor = DBAdapter.getInstance().queryCatalogItemById(holder.mID);
                            if (newCursor.moveToFirst()) {
                                holder.mResourceType = newCursor.getInt(newCursor.getColumnIndex("resource_type"));
                                holder.mResourceName = newCursor.getString(newCursor.getColumnIndex("resource_name"));
                                holder.mResourceId = newCursor.getInt(newCursor.getColumnIndex("resource_id"));
                                holder.mResourceVersion = newCursor.getInt(newCursor.getColumnIndex("resource_version"));
                            }
                        } catch (Exception e) {
                        } finally {
                            Util.close(newCursor);
                        }
                    }

                    // The same label is set again for each bound book; when the query has no rows
                    // it is never set.
                    bookView.setCountText(new WrappedTextDrawable(), "共" + count + "本");

                    // For book type 12 whose cover path equals the path derived from its book
                    // path, the cover path is cleared before binding.
                    if (holder.mBookType == 12
                            && PATH.getBookCoverPath(holder.mBookPath).equals(holder.mCoverPath)) {
                        holder.mCoverPath = "";
                        bookView.bindBook(holder);
                    } else {
                        bookView.bindBook(holder);
                    }
                    // The four cases differ only in the slot index passed, which equals i.
                    switch (i) {
                        case 0:
                            bookView.setBookCover(context, 0, BM.loadCover(holder.mBookType), holder.mCoverPath, holder.mIsUpdateCover, false, holder.mNewChapter, holder.mIsPlayingVoice);
                            break;
                        case 1:
                            bookView.setBookCover(context, 1, BM.loadCover(holder.mBookType), holder.mCoverPath, holder.mIsUpdateCover, false, holder.mNewChapter, holder.mIsPlayingVoice);
                            break;
                        case 2:
                            bookView.setBookCover(context, 2, BM.loadCover(holder.mBookType), holder.mCoverPath, holder.mIsUpdateCover, false, holder.mNewChapter, holder.mIsPlayingVoice);
                            break;
                        case 3:
                            bookView.setBookCover(context, 3, BM.loadCover(holder.mBookType), holder.mCoverPath, holder.mIsUpdateCover, false, holder.mNewChapter, holder.mIsPlayingVoice);
                            break;
                    }
                } else {
                    // Once the rows run out, each remaining slot just requests a redraw, so this
                    // can run up to four times.
                    bookView.postInvalidate();
                }
            }
        }

        // The query cursor is opened on every getView call, so it is closed here once binding is
        // done.
        if (cursor != null) {
            cursor.close();
        }

        return bookView;
    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public void setItemChecked(int position, boolean isChecked) {

    }

    @Override
    public boolean isItemLocked(int position) {
        return false;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped rather than passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
