/*
 * Runs on the loader's work thread, loads one type of book from the repository and posts the list
 * to the main handler in a BookCallbackRunnable, so the callback does not run on the work thread.
 */
package com.dj.cihuai.cloud2;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.List;

class BookListRunnable implements Runnable {
    final CloudBookLoader loader;
    final int type;
    final CloudBookLoader.BookQueryCallback callback;

    BookListRunnable(CloudBookLoader loader, int type, CloudBookLoader.BookQueryCallback callback) {
        this.loader = loader;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Types 0 to 3 map to repository queries in loadBooksByType; any other type yields null,
        // which BookCallbackRunnable treats as empty.
        List<CloudBook> list = loader.loadBooksByType(type);
        loader.mainHandler.post(new BookCallbackRunnable(this, list));
    }
}
