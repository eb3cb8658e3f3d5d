/*
 * Moves the books in BookShelfManager's item map either back to the shelf or into the target
 * folder, updating each book's class and order in the database, then posts the moved count to the
 * view. The fragment's mIsLoading flag is set true first and checked before each book, so clearing
 * it elsewhere stops the loop early; books already moved are still counted. After the loop, the
 * loading indicator is dismissed and the former class names collected along the way are passed to
 * clearInvalidClass.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfBook;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

	//移动分类后向前提前
	class BaseFAVFragment$ClassMoveTask implements Runnable {
		final BaseFAVFragment fragment;
		final String targetClass;
		final BookImageView view;
		final Runnable callback;
		BaseFAVFragment$ClassMoveTask(BaseFAVFragment fragment, String targetClass, BookImageView view, Runnable callback) {
			this.fragment = fragment;
			this.targetClass = targetClass;
			this.view = view;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Choosing the all-class entry means returning books to the shelf; any other name is
			// the folder to move them into.
			if (APP.getString(R.string.bksh_all_class).equals(targetClass)) {
				//将所有书籍分配到书架
				ConcurrentHashMap<Long, ShelfBook> mapData = BookShelfManager.getInstance().getItemMap();
				Iterator<Map.Entry<Long, ShelfBook>> it = mapData.entrySet().iterator();
				// New orders start one below the current first order and count down, so with a
				// first order of 10 the moved books get 9, 8, 7 in iteration order.
				int _order = DBAdapter.getInstance().queryFirstOrder() - 1;
				int count = 0;
				LinkedList<String> clsList = new LinkedList<String>();
				fragment.mIsLoading = true;
				while (it.hasNext() && fragment.mIsLoading) {
					Map.Entry<Long, ShelfBook> entry = it.next();
					Long bookId = entry.getKey();
					ShelfBook file = mapData.get(bookId);
					String clsName = DBAdapter.getInstance().queryShelfItemClassById(bookId);
					// Class names for which isFolderTypeBookShelf is true are not recorded for
					// clearing here.
					if (!DBAdapter.isFolderTypeBookShelf(clsName)) {
						if (!clsList.contains(clsName)) {
							clsList.add(clsName);
						}
					}
					file.mBookClass = "书架";
					BookShelfManager.getInstance().addItem(file);
					DBAdapter.getInstance().updateBookClass(bookId, "书架");
					DBAdapter.getInstance().updateShelfItemAll(bookId, "书架", -1, _order--, 1);
					count++;
				}
				fragment.dissmissLoad();
				DBAdapter.getInstance().clearInvalidClass(clsList);
				fragment.getHandler().post(new BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnable(this, count));
			} else {
				ConcurrentHashMap<Long, ShelfBook> mapData = BookShelfManager.getInstance().getItemMap();
				Iterator<Map.Entry<Long, ShelfBook>> it = mapData.entrySet().iterator();
				// Uses the same countdown, but starting from the target folder's first order, so
				// an order of 5 gives 4, 3, 2.
				int _order = DBAdapter.getInstance().queryFirstInFolderOrder(targetClass) - 1;
				int count = 0;
				LinkedList<String> clsList = new LinkedList<String>();
				//将普通文件移动到目录中
				fragment.mIsLoading = true;
				while (it.hasNext() && fragment.mIsLoading) {
					Map.Entry<Long, ShelfBook> entry = it.next();
					Long bookId = entry.getKey();
					ShelfBook file = mapData.get(bookId);
					String clsName = DBAdapter.getInstance().queryShelfItemClassById(bookId);
					if (!clsList.contains(clsName)) {
						clsList.add(clsName);
					}
					BookShelfManager.getInstance().removeFolder(bookId);
					DBAdapter.getInstance().updateBookClass(bookId, targetClass);
					DBAdapter.getInstance().updateShelfItemAll(bookId, targetClass, _order--, -1, 3);
					count++;
				}
				fragment.dissmissLoad();
				DBAdapter.getInstance().clearInvalidClass(clsList);
				DBAdapter.getInstance().pushFolderToFirstOrder(targetClass);
				fragment.getHandler().post(new BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnableCopy(this, count));
			}
		}
	}
