package com.torbedor.iReader.read.Book;

import java.io.Serializable;

/**
 * A bookmark: an engine position in a book, with the percent and a short text of the page.
 */
public class BookMark implements Serializable {

    public long mID;          // row id in the bookmark table
    public long mBookID;      // BookItem.mID of the book
    public String mPositon;   // engine position
    public float mPercent;    // 0..1
    public String mSummary;   // start of the page text
    public long mDate;        // time it was added, ms
    public int mStyle;        // mark style sent to the cloud
    public String mBookUnique; // book key used by cloud sync
}
