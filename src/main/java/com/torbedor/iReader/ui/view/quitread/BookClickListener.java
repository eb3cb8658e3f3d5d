package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.QuitBookData;

/**
 * Called when a recommended book item is tapped.
 */
public interface BookClickListener {

    void onBookClick(QuitBookData.BookInfo2 bookInfo);
}
