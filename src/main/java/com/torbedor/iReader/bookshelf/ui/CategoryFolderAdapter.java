/*
 * Supplies the grid cells of a folder picker, where each cell is a category folder that previews
 * up to four book covers. When the constructor flag is set, one extra leading cell stands for
 * books without a category. The constructor's cursor is wrapped in a BookshelfCursorHolder that
 * gives folder names by index. getCount adds one for the extra cell, and getView subtracts it
 * again before asking the holder. For every bind, getView runs a fresh database query for that
 * folder's books and turns at most MAX_FOLDER_PREVIEW rows into ShelfBook holders. It then closes
 * that cursor before returning.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

public class CategoryFolderAdapter extends ShelfAdapterBase implements
		ShelfSelectionListener {

	/**
	 * When true, position 0 is the uncategorized cell and every folder sits one position later
	 * than its index in the holder.
	 */
	private boolean includeAllItem;
	private Context context;
	/**
	 * Holds the constructor's cursor and maps a zero-based folder index, with no extra cell, to a
	 * ShelfItem.
	 */
	private BookshelfCursorHolder manager;

	public CategoryFolderAdapter(Context context,
			ViewGridMoveToFolder moveToFolder, Cursor cursor,
			boolean bIncludeAllItem) {
		this.context = context;
		manager = new BookshelfCursorHolder(context, cursor);
		includeAllItem = bIncludeAllItem;
	}

	@Override
	public boolean isSelected(int position) {
		return false;
	}

	@Override
	public void setSelected(int position, boolean value) {
	}

	@Override
	public int getSelectedCount() {
		return getCount();
	}

	@Override
	public boolean isDraggable(int position) {
		return false;
	}

	@Override
	public int getCount() {
		// For example, three folders with the flag set give 4 cells, and without the flag give 3.
		return includeAllItem ? manager.getCount() + 1 : manager.getCount();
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
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		BookImageFolderView view = null;
		if (convertView == null) {
			view = (BookImageFolderView) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bookshelf_grid_folder_item, null);
		} else {
			view = (BookImageFolderView) convertView;
		}

		// A recycled view still carries the previous folder's children and covers, so it is wiped
		// before any new data is bound.
		view.reset();
		view.clearChild();
		view.setFolder(true);
		Cursor cursor = null;
		// 首项为未分类的图书
		if (includeAllItem && position == 0) {
			// Queried on every bind, so the preview reflects the current database rather than the
			// constructor's cursor.
			cursor = DBAdapter.getInstance().queryAllBookWithoutCategory();
			view.setFolderName(APP.getString(R.string.bksh_all_class));
			view.setNameDrawable(new MultiLineTextDrawable(), context
					.getResources()
					.getString(
							R.string.bookshelf__general__without_category));
		} else {
			// Maps the adapter position back to a holder index; with the flag set, position 1
			// becomes folder 0.
			if (includeAllItem)
				--position;
			ShelfItem item = manager.getItem(position);
			view.setFolderName(item.itemName);
			cursor = DBAdapter.getInstance().queryShelfItemBooks(
					item.itemName, null, null);
			view.setNameDrawable(new MultiLineTextDrawable(), item.itemName);
		}
		if (cursor != null) {
			// The total row count of the folder's query, not only the previewed books, so the
			// label reads "共N本" for the whole folder.
			int count = cursor.getCount();
			ShelfBook shelfBook = null;
			// 最多显示前几本书的封面
			for (int i = 0; i < ShelfConstants.MAX_FOLDER_PREVIEW; i++) {
				// If the folder has fewer than four books, the remaining iterations only post an
				// invalidate, and the unused cover slots stay empty after the reset.
				if (cursor.moveToNext()) {
					shelfBook = DBAdapter.getInstance().creatHolder(cursor);

					if (null != shelfBook) {
						// For type 5, the resource fields are filled from the catalog row with the
						// same ID. Any exception leaves them unchanged, and the second cursor is
						// closed in the finally block either way.
						if (shelfBook.mBookType == 5) {
							Cursor cursor2 = null;
							try {
								cursor2 = DBAdapter.getInstance().queryCatalogItemById(shelfBook.mID);
								if (cursor2.moveToFirst()) {
									shelfBook.mResourceType = cursor2.getInt(cursor2.getColumnIndex("resource_type"));
									shelfBook.mResourceName = cursor2.getString(cursor2.getColumnIndex("resource_name"));
									shelfBook.mResourceId = cursor2.getInt(cursor2.getColumnIndex("resource_id"));
									shelfBook.mResourceVersion = cursor2.getInt(cursor2.getColumnIndex("resource_version"));
								}
							} catch (Exception e) {

							} finally {
								Util.close(cursor2);
							}
						}
						view.setChapDrawable(new MultiLineTextDrawable(), "共" + count + "本");

						// For type 12, a cover path equal to the one derived from the book file is
						// cleared, so setCover gets an empty path.
						if (shelfBook.mBookType == 12
								&& PATH.getBookCoverPath(shelfBook.mBookPath)
										.equals(shelfBook.mCoverPath))
							shelfBook.mCoverPath = "";
						view.addChildHolder(shelfBook);
						// The loop index doubles as the cover slot, 0 to 3. Raising
						// MAX_FOLDER_PREVIEW above 4 would read more rows but draw no extra
						// covers.
						switch (i) {
						case 0:
							view.setCover(context,
									0,
									BM.loadCover(shelfBook.mBookType),
									shelfBook.mCoverPath,
									shelfBook.mIsUpdateCover, false,
									shelfBook.mNewChapter,
									shelfBook.mIsPlayingVoice);
							break;
						case 1:
							view.setCover(context,
									1,
									BM.loadCover(shelfBook.mBookType),
									shelfBook.mCoverPath,
									shelfBook.mIsUpdateCover, false,
									shelfBook.mNewChapter,
									shelfBook.mIsPlayingVoice);
							break;
						case 2:
							view.setCover(context,
									2,
									BM.loadCover(shelfBook.mBookType),
									shelfBook.mCoverPath,
									shelfBook.mIsUpdateCover, false,
									shelfBook.mNewChapter,
									shelfBook.mIsPlayingVoice);
							break;
						case 3:
							view.setCover(context,
									3,
									BM.loadCover(shelfBook.mBookType),
									shelfBook.mCoverPath,
									shelfBook.mIsUpdateCover, false,
									shelfBook.mNewChapter,
									shelfBook.mIsPlayingVoice);
							break;
						}
					}
				} else
					view.postInvalidate();
			}
		}
		// The book holders have already been built from the rows, so the query cursor can be
		// closed before the view is returned.
		if (cursor != null)
			cursor.close();
		return view;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are dropped here, because the framework's observable throws
		// IllegalArgumentException on null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
