package com.torbedor.iReader.read.chap;

/**
 * Plain data holder for one book's listing details, with public fields.
 */
public class BookInfo2 {
    public String id;       // 书本ID
    public String name;     // 书名
    public String author;   // 作者
    public String cover;    // 封面
    public String summary;  // 简介
    public String url;      // 书本URL
    public boolean completed;    // 是否完结
}
