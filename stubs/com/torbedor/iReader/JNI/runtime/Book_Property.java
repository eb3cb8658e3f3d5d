// Stand-in for the native reading engine: the properties the engine reads from a book file.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.parser.BookInfo;

public class Book_Property {

    /** 精品书（不是来自 ebk 的），引擎不为它的第 0 章排章尾 */
    public boolean isFineBookNotFromEbk;

    private final int bookId;
    private final String bookName;
    private final String bookAuthor;
    private final int bookType;

    public Book_Property(BookInfo info) {
        bookId = info.mBookID;
        bookName = info.mName;
        bookAuthor = info.mAuthor;
        bookType = info.mBookType;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public int getBookType() {
        return bookType;
    }

    /** 0 按用户设置，1 只能横排，2 只能竖排；txt 由用户决定 */
    public int getLayoutType() {
        return 0;
    }

    /** 杂志资源 id；txt 不是杂志 */
    public int getBookMagazineId() {
        return 0;
    }

    public String getBookMagazineName() {
        return null;
    }

    public int getZYBookType() {
        return 0;
    }

    /** 掌阅 epub 试读本；本引擎只读 txt */
    public boolean isZYEpubTrail() {
        return false;
    }

    /** 书籍是否允许朗读 */
    public boolean canTextToSpeach() {
        return true;
    }

    /** 书籍是否允许繁简转换 */
    public boolean canFanjianConversion() {
        return true;
    }

    public boolean isZYCartoon() {
        return false;
    }

    public int getCartoonPaintId() {
        return 0;
    }
}
