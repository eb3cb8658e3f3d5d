// Stand-in for the native reading engine: one entry of a book's catalog.
package com.torbedor.iReader.JNI.parser;

public class ChapterItem {

    /** 章节序号，从 0 开始 */
    public int mId;
    public String mName;
    /** 目录层级，1 为顶层 */
    public int mLevel;
    /** 章节内容缺失 */
    public boolean mMissing;

    public ChapterItem() {
    }

    public ChapterItem(int id, String name, int level) {
        mId = id;
        mName = name;
        mLevel = level;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
