package com.torbedor.iReader.bookshelf.bean;

/**
 * 书城续读条的一本书（服务端 JSON）
 */
public class ContinueReadBook {
    public String bookId;
    public String bookName;
    public String author;
    public String pic;
    public int type;
    public int chapIndex;
    public String chapName;
    public String readPercent;
    public int playId;
}
