package com.torbedor.iReader.bookshelf.manager.model;

/**
 * 书架推荐弹窗里的一本书
 */
public class BookItem2 {
    public int bookId;
    public String bookName;
    public String author;
    public String bookPath;
    public String coverUrl;
    public String rating;
    public String description;
    /** 试读正文地址，空时不显示试读 */
    public String contentUrl;
}
