package com.torbedor.iReader.ui.view.quitread;

import com.torbedor.iReader.read.task.QuitBookData;

/**
 * Called when a recommended book is bound to its item (exposure).
 */
public interface BookBindListener {

    void onBind(QuitBookData.BookInfo2 bookInfo);
}
