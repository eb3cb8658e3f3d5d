/*
 * Moves every book in the shelf manager's item map into one class, writes each move to the
 * database and reports how many moved. The all-books class sends books back to the plain shelf
 * class "书架", and any other name puts them into that folder. A result runnable posted to the
 * fragment's handler then calls refreshItem on the view.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BookClassMoveTask implements Runnable {
  final ToolsShelfFragment fragment;

  final String className;

  final BookImageView v;

  /**
   * Callback passed on to refreshItem once the moves finish.
   */
  final Runnable r;

  BookClassMoveTask(ToolsShelfFragment fragment, String className, BookImageView v, Runnable r) {
    this.fragment = fragment;
    this.className = className;
    this.v = v;
    this.r = r;
  }

  @Override
  public void run() {
    if (APP.getString(R.string.bksh_all_class).equals(className)) {
      ConcurrentHashMap<Long, ShelfBook> shelfList = BookShelfManager.getInstance().getItemMap();
      Iterator<Map.Entry<Long, ShelfBook>> iterator = shelfList.entrySet().iterator();
      // Orders count down from just below the current first order: a first order of 10 gives the
      // moved books 9, 8, 7 in iteration order.
      int temp = DBAdapter.getInstance().queryFirstOrder() - 1;
      int j = 0;
      LinkedList<String> oldClassName = new LinkedList<>();
      long id;
      ShelfBook book;
      String bookClass;
      // Set before the loop, so clearing it elsewhere stops the loop after the current book; the
      // count still covers books already moved.
      this.fragment.isItemClickHandled = true;
      while (iterator.hasNext() && this.fragment.isItemClickHandled) {
         id = iterator.next().getKey();
         book = shelfList.get(id);
         bookClass = DBAdapter.getInstance().queryShelfItemClassById(id);
         // Folder classes are left out of the cleanup list, and each ordinary source class is
         // added once.
         if (!DBAdapter.isFolderTypeBookShelf(bookClass) && !oldClassName.contains(bookClass))
            oldClassName.add(bookClass);
         book.mBookClass = "书架";
         BookShelfManager.getInstance().addFolder(book);
         DBAdapter.getInstance().updateBookClass(id, "书架");
         DBAdapter.getInstance().updateShelfItemAll(id, "书架", -1, temp--, 1);
         j++;
      }
      this.fragment.dissmissLoad();
      DBAdapter.getInstance().clearInvalidClass(oldClassName);
      this.fragment.getHandler().post(new ClassResetResultRunnable(this, j));
    } else {
      ConcurrentHashMap<Long, ShelfBook> shelfList = BookShelfManager.getInstance().getItemMap();
      Iterator<Map.Entry<Long, ShelfBook>> iterator = shelfList.entrySet().iterator();
      // Here the countdown starts below the first order inside the target folder.
      int temp = DBAdapter.getInstance().queryFirstInFolderOrder(className) - 1;
      int j = 0;
      LinkedList<String> oldClassName = new LinkedList<>();
      long id;
      ShelfBook book;
      this.fragment.isItemClickHandled = true;
      while (iterator.hasNext() && this.fragment.isItemClickHandled) {
        id = iterator.next().getKey();
        book = shelfList.get(id);
        String bookClass = DBAdapter.getInstance().queryShelfItemClassById(id);
        // Unlike the reset branch, every source class is collected, folders included.
        if (!oldClassName.contains(bookClass)) oldClassName.add(bookClass);
        BookShelfManager.getInstance().removeFolder(id);
        DBAdapter.getInstance().updateBookClass(id, className);
        // The order goes in the third argument here and the fourth in the reset branch, with -1 in
        // the other slot.
        DBAdapter.getInstance().updateShelfItemAll(id, className, temp--, -1, 3);
        j++;
      }
      this.fragment.dissmissLoad();
      DBAdapter.getInstance().clearInvalidClass(oldClassName);
      DBAdapter.getInstance().pushFolderToFirstOrder(className);
      this.fragment.getHandler().post(new FolderMoveResultRunnable(this, j));
    }
  }
}
