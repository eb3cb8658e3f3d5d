/*
 * Holds the summary of one book as listed by the cloud: read progress plus the counts of
 * bookmarks, highlight notes and percent ideas. parser fills the fields from a server JSON object
 * and derives mTotalNoteNum from the two note counts.
 */
package com.torbedor.iReader.cloud3.vo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 云端笔记书本：一本书的笔记、书签数量与阅读进度
 */
public class NoteBook implements Serializable {
    /** 书本唯一标识（书籍ID或文件MD5） */
    public String mUnique;
    public String mBookName;
    public int mBookType;
    public String mReadpostion;
    public float mReadpercent;
    public long mLastUpdateTime;
    public int mMarknums;
    /** 划线笔记数 */
    public int mNotenums;
    /** 百分比想法数 */
    public int mScaleNotenums;
    public int mTotalNoteNum;
    /** 列表编辑状态下被选中 */
    public boolean mEdit;

    /**
     * 解析服务端返回的一本书，键与上传时的 bookbase 相同
     */
    public void parser(JSONObject obj) {
        if (obj == null) {
            return;
        }
        JSONObject base = obj.optJSONObject("bookbase");
        // Both a wrapper object with a bookbase entry and the bookbase object itself are accepted.
        if (base == null) {
            base = obj;
        }
        mUnique = base.optString("bookid", "");
        mBookName = base.optString("name", "");
        mBookType = base.optInt("type", 0);
        mReadpostion = base.optString("readpostion", "");
        mReadpercent = (float) base.optDouble("readpercent", 0);
        mLastUpdateTime = base.optLong("updatetime", 0);
        mMarknums = base.optInt("marknum", 0);
        mNotenums = base.optInt("notenum", 0);
        mScaleNotenums = base.optInt("noteScaleNum", 0);
        // For example notenum 5 and noteScaleNum 2 give a total of 7; bookmarks are not part of
        // the total.
        mTotalNoteNum = mNotenums + mScaleNotenums;
    }
}
