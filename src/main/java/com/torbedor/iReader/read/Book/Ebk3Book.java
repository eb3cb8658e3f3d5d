package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * An online book in ebk3 form: the catalog comes with the book, each chapter is a file of its
 * own in the chapter cache (PATH.getChapPathName) once it is downloaded.
 */
public class Ebk3Book extends BookCommentManager {

    protected Ebk3Book(String bookPath) {
        super(bookPath);
    }

    /**
     * Whether the chapter (one-based chapterIndex) still has to be downloaded before it can be
     * read.
     */
    public boolean needDownload(int chapterIndex) {
        return !new File(PATH.getChapPathName(bookItem.mBookID, chapterIndex)).exists();
    }

    @Override
    public int getFormatType() {
        return 5;
    }
}
