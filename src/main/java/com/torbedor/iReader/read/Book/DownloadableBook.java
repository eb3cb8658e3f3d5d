package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * A serialized epub opened from its ".zyepub" file: chapters come down one by one, and the
 * catalog is complete once the book is finished and its chapter list is stored.
 */
public class DownloadableBook extends SerializedEpubBook {

    protected DownloadableBook(String bookPath) {
        super(bookPath);
    }

    public boolean isChapterDownloaded(int chapterId) {
        return !needDownload(chapterId);
    }

    public boolean isChapterNotDownloaded(int chapterId) {
        return needDownload(chapterId);
    }

    public boolean needDownloadChapter(int chapterIndex) {
        return needDownload(chapterIndex);
    }

    /**
     * All chapters are known: the book is finished and its chapter list is on the device.
     */
    public boolean isCatalogComplete() {
        return bookItem.mBookOverStatus == 1 && new File(PATH.getChapListPathName_New(bookItem.mBookID)).exists();
    }
}
