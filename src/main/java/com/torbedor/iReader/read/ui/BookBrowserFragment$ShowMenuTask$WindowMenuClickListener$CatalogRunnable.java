/*
 * Opens the chapter list from the menu: it reports the catalog click, logs it through
 * ReadEventUtil and SensorsDataHelper, then calls showChapterList(false).
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ReadEventUtil;

class BookBrowserFragment$ShowMenuTask$WindowMenuClickListener$CatalogRunnable implements Runnable {
    final BookBrowserFragment$ShowMenuTask$WindowMenuClickListener listener;

    BookBrowserFragment$ShowMenuTask$WindowMenuClickListener$CatalogRunnable(BookBrowserFragment$ShowMenuTask$WindowMenuClickListener windowMenuClickListener) {
        this.listener = windowMenuClickListener;
    }

    public void run() {
        this.listener.task.fragment.reportClickItem("负一屏", "目录");
        ReadEventUtil.logEvent(this.listener.task.fragment.getBookIdString(), "directory");
        SensorsDataHelper.trackReadingOperationSimple(this.listener.task.fragment.getBookIdString(), "book", "阅读器操作", "目录");
        this.listener.task.fragment.showChapterList(false);
    }
}
