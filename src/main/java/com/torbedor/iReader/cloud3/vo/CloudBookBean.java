/*
 * Holds one book restored from the cloud, with its progress, bookmarks, highlights and percent
 * ideas. Several public fields are aliases that the setters keep in step. setHighLights and
 * setPercentIdeas each recount only their own list and then recompute mTotalNoteNum as the sum of
 * both counts, so the total comes out right whichever of the two is called first.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * 从云端恢复的一本书：基本信息、进度、书签、划线与想法
 */
public class CloudBookBean {
    public String mUnique;
    public String mBookName;
    public String name;
    public String bookName;
    public int bookType;
    public long lastUpdateTime;
    public float readPercent;
    public String readPosition;
    /** 云端进度的更新时间（毫秒） */
    public long readTime;
    /** 上传这份进度的设备 */
    public String deviceName;

    public ArrayList<BookMark> markList;
    /** 划线（含笔记） */
    public ArrayList<BookHighLight> highLightList;
    public ArrayList<BookHighLight> highLights;
    /** 百分比想法 */
    public ArrayList<PercentIdeaBean> percentIdeas;

    public int mNotenums;
    public int mScaleNotenums;
    public int mTotalNoteNum;

    /** 书名与列表的几种叫法指向同一份数据 */
    public void setBookName(String bookName) {
        this.mBookName = bookName;
        this.name = bookName;
        this.bookName = bookName;
    }

    public void setHighLights(ArrayList<BookHighLight> list) {
        this.highLights = list;
        this.highLightList = list;
        this.mNotenums = list == null ? 0 : list.size();
        // A null list counts as zero; for example 4 highlights and 3 percent ideas give mNotenums
        // 4, mScaleNotenums 3 and mTotalNoteNum 7.
        this.mTotalNoteNum = mNotenums + mScaleNotenums;
    }

    public void setPercentIdeas(ArrayList<PercentIdeaBean> list) {
        this.percentIdeas = list;
        this.mScaleNotenums = list == null ? 0 : list.size();
        this.mTotalNoteNum = mNotenums + mScaleNotenums;
    }
}
