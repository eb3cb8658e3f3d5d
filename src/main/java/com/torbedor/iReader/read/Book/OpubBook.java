package com.torbedor.iReader.read.Book;

/**
 * An opub file (the store's packed epub) on the device.
 */
public class OpubBook extends EpubBook {

    protected OpubBook(String bookPath) {
        super(bookPath);
    }
}
