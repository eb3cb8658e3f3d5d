/*
 * Hands the real chapter id to the fragment's checkAccountAndRun to start a chapter review, then
 * records the top-menu action through SensorsDataHelper.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$WriteReviewRunnable implements Runnable {
    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener this$2;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$WriteReviewRunnable(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.this$2 = bookBrowserMenuBarListener;
    }

    public void run() {
        // The tracking call runs right after this one, whatever checkAccountAndRun does.
        this.this$2.task.fragment.checkAccountAndRun(this.this$2.task.fragment.getRealChapterId());
        SensorsDataHelper.trackReadingOperationSimple(this.this$2.task.fragment.getBookIdString(), "book", "顶部菜单操作", "写章评");
    }
}
