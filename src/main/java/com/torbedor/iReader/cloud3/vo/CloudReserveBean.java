/*
 * Holds a list of reserved books and a tip message. ReserveBook exposes its string id and name
 * through the BaseBook getters.
 */
package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;
import java.util.List;

public class CloudReserveBean implements Serializable {
    public List<ReserveBook> mBookList;//预约图书列表
    public String mTipMessage;//提示语

    public static class ReserveBook extends BaseBook {
        public String bookId;//图书ID
        public String bookName;// 图书名称
        public String author;// 作者
        public String cover;//封面
        public String publisher;// 出版社
        public String reserveTime;// 预约更新时间
        public String tip;
        public String remark;//预约后跳转文案
        public String category;//分类
        public boolean reserved;

        @Override
        public String getBookId() {
            // String.valueOf on a null String returns the text "null", so a missing bookId never
            // returns null here.
            return String.valueOf(bookId);
        }

        @Override
        public String getBookName() {
            return bookName;
        }
    }
}
