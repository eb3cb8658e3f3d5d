/*
 * Common base for books in cloud lists: subclasses must give a name and id, and may override the
 * time, file path and pinyin, which default to 0 and empty strings.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.adThird.BookEvent;

public abstract class BaseBook extends BookEvent {
    public boolean mIsInBookShelf;
    public boolean mSelect;

    public long getTime() {
        return 0;
    }

    public abstract String getBookName();

    public abstract String getBookId();

    public String getFilePath() {
        return "";
    }

    public String getPinYin() {
        return "";
    }
}
