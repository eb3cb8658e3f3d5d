/*
 * Runs on its own thread to add a new BookItem to the database for each selected cloud book that
 * is not on the shelf yet. Each insert is a separate DBAdapter call with no enclosing transaction.
 * The optional listener receives state 0 at the start, 1 when cancel() is seen between books, and
 * 2 after the last book.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.List;
import java.util.UUID;

public class BookShelfAddThread extends Thread
{
    private boolean                cancelled = false;
    protected List<CloudBook>      books;
    private CloudFragment.ShelfAddListener callback  = null;

    public BookShelfAddThread(CloudFragment.ShelfAddListener call, List<CloudBook> books)
    {
        this.callback = call;
        this.books = books;
        cancelled = false;
    }

    /**
     * Checked only before each book, so inserts that have already run stay in place after a
     * cancel.
     */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        super.run();
        // states: 0 started, 1 cancelled, 2 finished
        if (callback != null)
            callback.onStateChange(0);
        // A null list is treated as empty, and state 2 is still reported.
        int size = books == null ? 0 : books.size();
        for (int i = 0; i < size; i++) {
            if (cancelled) {
                if (callback != null) {
                    callback.onStateChange(1);
                }
                return;
            }
            CloudBook book = books.get(i);
            if (book.mSelect && !book.mIsInBookShelf) {
                BookItem newBook = new BookItem();
                newBook.mBookID = book.mBookId;
                newBook.mName = book.getBookName();
                // A fresh random UUID is used as mFile, so each inserted row gets a distinct file
                // value that is never empty.
                newBook.mFile = UUID.randomUUID().toString();
                DBAdapter.getInstance().insertBook(newBook);
            }
        }
        if (callback != null)
            callback.onStateChange(2);
    }

}
