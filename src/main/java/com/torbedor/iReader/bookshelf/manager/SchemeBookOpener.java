package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookEntrance;

/**
 * 外部 scheme（投放链接）打开书籍：需要时先加入书架，再打开阅读页
 */
public class SchemeBookOpener {

    /**
     * @param bookId   书籍 id
     * @param bookName 书名（链接里带的，阅读页以书籍文件为准）
     * @param type     书籍类型
     * @param openUrl  按钮信息地址（buttonInfo），附带来源与追踪参数
     * @param addShelf 是否加入书架
     * @param bundle   阅读页参数
     */
    public static void openBook(int bookId, String bookName, int type, String openUrl, boolean addShelf, Bundle bundle) {
        if (bookId <= 0) {
            return;
        }
        if (addShelf) {
            BookEntrance.addToBookShelf(bookId);
        }
        BookEntrance.openBookById(bookId, bundle);
    }
}
