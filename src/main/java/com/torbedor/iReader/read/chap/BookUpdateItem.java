package com.torbedor.iReader.read.chap;

/**
 * A shelf book to check for new chapters: its online id, name and count of unread new chapters.
 */
public class BookUpdateItem {

    public int mBookId;
    public String mBookName;
    public int mNewChapCount;
}
