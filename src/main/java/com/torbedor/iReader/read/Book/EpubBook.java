package com.torbedor.iReader.read.Book;

/**
 * An epub file on the device. It is laid out by the engine like any reflowable book.
 */
public class EpubBook extends BookCommentManager {

    protected EpubBook(String bookPath) {
        super(bookPath);
    }

    /**
     * Format type code 3: epub.
     */
    @Override
    public int getFormatType() {
        return 3;
    }
}
