/*
 * Delivers a BookListRunnable result on the main thread, and turns an empty list into a failure
 * only while the loader has not completed a sync.
 */
package com.dj.cihuai.cloud2;

import java.util.List;

class BookCallbackRunnable implements Runnable {
    final BookListRunnable runnable;
    final List books;

    BookCallbackRunnable(BookListRunnable runnable, List books) {
        this.runnable = runnable;
        this.books = books;
    }

    @Override
    public void run() {
        if (runnable.callback == null) {
            return;
        }
        // After a sync, an empty or null list is a real empty shelf and still goes to onSuccess;
        // before any sync it goes to onFail.
        if (!runnable.loader.synced && (books == null || books.size() <= 0)) {
            runnable.callback.onFail();
            return;
        }
        runnable.callback.onSuccess(books);
    }
}
