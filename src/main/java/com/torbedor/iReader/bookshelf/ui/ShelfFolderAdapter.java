/*
 * Supplies the grid cells for the books inside an opened shelf folder, backed by a
 * CopyOnWriteArrayList that callers swap with setItems. Each cell is bound from one ShelfBook:
 * name or KOC text, chapter text from the base class, selection state read from the
 * BookShelfManager singleton in edit modes, event data, and one cover. The index set through
 * IndexCallback makes that one cell invisible. Selection counts come from checking each book's mID
 * against BookShelfManager.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架上文件夹打开后的书display
 */
public class ShelfFolderAdapter extends ShelfAdapterBase implements
		IndexCallback {

	private Context context;
	private CopyOnWriteArrayList<ShelfBook> folderItems;
	/**
	 * The cell at this position is drawn INVISIBLE by getView. NO_POSITION means no cell is
	 * hidden.
	 */
	private int highlightPosition = ShelfConstants.NO_POSITION;
	private int defaultPosition = -1;

	public ShelfFolderAdapter(Context context,
			CopyOnWriteArrayList<ShelfBook> items) {
		this.context = context;
		this.folderItems = items;
	}

	@Override
	public void setSelectedIndex(int position) {
		this.highlightPosition = position;
	}

	@Override
	public int getSelectedIndex() {
		return highlightPosition;
	}

	public void setItems(CopyOnWriteArrayList<ShelfBook> items) {
		this.folderItems = items;
		// Notifies observers so every visible cell rebinds against the new list.
		notifyDataSetChanged();
	}

	/**
	 * 获取选中的列表项个数
	 */
	public int getSelectedCount() {
		// Counts books whose mID BookShelfManager holds. Any exception during the scan yields 0
		// rather than a partial count.
		int count = 0;
		try {
			for (int i = 0; i < getCount(); i++) {
				ShelfBook item = folderItems.get(i);
				if (BookShelfManager.getInstance().containsItem(item.mID)) {
					count++;
				}
			}
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 是否全选了
	 */
	public boolean isAllSelected() {
		// An empty folder skips the loop and returns true. An exception during the scan returns
		// false.
		boolean isAll = false;
		try {
			for (int i = 0; i < getCount(); i++) {
				ShelfBook item = folderItems.get(i);
				if (!BookShelfManager.getInstance().containsItem(item.mID)) {
					return false;
				}
			}
			isAll = true;
		} catch (Exception e) {
		}
		return isAll;
	}

	@Override
	public int getCount() {
		return folderItems == null ? 0 : folderItems.size();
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
		view.reset();

		// Read before clearChild so the recycled view's previous book can be compared with the new
		// one. It stays -1 for a freshly inflated view.
		int oldId = -1;
		if (view.getChildHolderAt(0) != null) {
			oldId = view.getChildHolderAt(0).mBookId;
		}

		view.clearChild();

		ShelfBook item;
		if (folderItems == null)
			item = null;
		else
			item = folderItems.get(position);

		if (item != null) {
			// 封面与之前不同时重置动画
			if (item.mBookId != oldId)
				view.resetAnimation();

			MultiLineTextDrawable nameDrawable = new MultiLineTextDrawable();
			// With a KOC value, that value takes the name slot and the real title moves to the KOC
			// drawable prefixed with "书名：".
			if (TextUtils.isEmpty(item.mKocValue)) {
				view.setKocDrawable(null, null);
				view.setNameDrawable(nameDrawable, item.mBookName);
			} else {
				MultiLineTextDrawable kocDrawable = new MultiLineTextDrawable();
				view.setKocDrawable(kocDrawable, "书名：" + item.mBookName);
				view.setNameDrawable(nameDrawable, item.mKocValue);
			}
			// 章节信息
			setChapterText(view, item);

			view.setFolderName(item.mBookClass);

			// In either edit mode, a selected book also refreshes the manager's stored entry
			// through updateItem.
			if (BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal
					|| BookShelfManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag) {
				if (BookShelfManager.getInstance().containsItem(item.mID)) {
					view.setmImageStatus(BookImageView.ImageStatus.Selected);
					BookShelfManager.getInstance().updateItem(item);
				} else {
					view.setmImageStatus(BookImageView.ImageStatus.Edit);
				}
			} else {
				view.setmImageStatus(BookImageView.ImageStatus.Normal);
			}

			view.addChildHolder(item);
			// The adapter position is recorded as the book's index in its event data.
			item.setBookEventData("book",
					position, "书封样式", ShelfConstants.SHELF_TITLE);
			item.setKocEvent(item.mKocValue);
			view.setExposeEvent(item);

			// For type 12, a cover path equal to the one derived from the book file is cleared
			// before setCover.
			String bookCoverPath = PATH.getBookCoverPath(item.mBookPath);
			if (item.mBookType == 12
					&& bookCoverPath.equals(
							item.mCoverPath))
				item.mCoverPath = "";
			view.setCover(context, 10,
					BM.loadCover(item.mBookType), item.mCoverPath,
					item.mIsUpdateCover, false, item.mNewChapter,
					item.mIsPlayingVoice);
			Util.setContentDesc(view, "bookself_folder_ebook_cover");
		}

		// Visibility is set on every bind, so a recycled view that was hidden does not stay hidden
		// at another position.
		if (position == highlightPosition) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

		if (position == 0) {
			// Only the first cell on SDK level 15 gets an explicit invalidate.
			if (Build.VERSION.SDK_INT == 15) {
				view.invalidate();
			}
		}
		return view;
	}

	@Override
	public void unregisterDataSetObserver(
			DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
