/*
 * Maps the cold-start open-book settings from JSON onto public fields, with an empty book id and
 * zeros as defaults, and exposes the minute fields as seconds.
 */
package com.torbedor.iReader.bookshelf.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ColdStartOpenBookConfig {
    /**
     * 服务器书籍Id
     */
    @JSONField(name = "id")
    public String bookId = "";
    /**
     * 无书加架，值为1时需要加入书架。
     */
    @JSONField(name = "needAddBookshelf")
    public int needAddBookshelf = 0;
    /**
     * 单位：分钟
     */
    @JSONField(name = "lastReadingSumTime")
    public int lastReadingSumTime = 0;
    /**
     * 单位：分钟
     */
    @JSONField(name = "lastReadingTime")
    public int lastReadingTime = 0;
    @JSONField(name = "lastReadingDayNum")
    public int lastReadingDayNum = 0;

    public int getLastReadingDayNum() {
        return lastReadingDayNum;
    }

    /**
     * Converts minutes to seconds; for example, lastReadingSumTime 5 gives 300.
     */
    public int getLastReadingSumSeconds() {
        return lastReadingSumTime * 60;
    }

    public int getLastReadingSeconds() {
        return lastReadingTime * 60;
    }

    /**
     * Only 1 means the book must be added to the shelf; 0, the default, and any other value mean
     * it need not.
     */
    public boolean isNeedAddBookshelf() {
        return needAddBookshelf == 1;
    }

    @Override
    public String toString() {
        return "ColdStartOpenBookConfig{" +
                "id='" + bookId + '\'' +
                ", needAddBookshelf=" + needAddBookshelf +
                ", lastReadingSumTime=" + lastReadingSumTime +
                ", lastReadingTime=" + lastReadingTime +
                ", lastReadingDayNum=" + lastReadingDayNum +
                '}';
    }
}
