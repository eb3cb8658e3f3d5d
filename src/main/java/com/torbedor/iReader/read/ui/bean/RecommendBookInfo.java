/*
 * A plain holder whose public fields are filled directly by its user; the getters return the
 * fields as they are, so picUrl and bookName may be null.
 */
package com.torbedor.iReader.read.ui.bean;

/**
 * 退出阅读时推荐的一本书：封面、书名、评分、读完可得的金币
 */
public class RecommendBookInfo {
    public String picUrl;
    public String bookName;
    /** 评分，0 表示没有 */
    public Float bookRating = 0f;
    public int coinNum;

    public String getPicUrl() {
        return picUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public Float getBookRating() {
        return bookRating;
    }

    public int getCoinNum() {
        return coinNum;
    }
}
