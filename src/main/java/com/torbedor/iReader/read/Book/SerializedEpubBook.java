package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * An online epub delivered chapter by chapter (type 24): each chapter is a file under the book's
 * folder (PATH.getSerializedEpubChapPathName) once it is downloaded.
 */
public class SerializedEpubBook extends BookCommentManager {

    protected SerializedEpubBook(String bookPath) {
        super(bookPath);
    }

    /**
     * Whether the chapter (one-based chapterIndex) still has to be downloaded.
     */
    public boolean needDownload(int chapterIndex) {
        return !new File(PATH.getSerializedEpubChapPathName(bookItem.mBookID, chapterIndex)).exists();
    }

    @Override
    public int getFormatType() {
        return 24;
    }
}
