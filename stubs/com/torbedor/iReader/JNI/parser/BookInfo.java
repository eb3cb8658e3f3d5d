// Stand-in for the native reading engine: what the engine read from an opened book.
package com.torbedor.iReader.JNI.parser;

public class BookInfo {

    /** 书籍类型，1 为 txt */
    public int mBookType;
    public String mName;
    public String mAuthor;
    public int mBookID;

    public BookInfo(int bookType, String name, String author, int bookId) {
        mBookType = bookType;
        mName = name;
        mAuthor = author;
        mBookID = bookId;
    }
}
