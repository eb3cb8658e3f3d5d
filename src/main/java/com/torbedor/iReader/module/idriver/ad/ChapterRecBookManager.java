/*
 * Process-wide singleton holding the open recommended book id, the record book id to return to,
 * and a set of shelf-added book ids. Every method is synchronized on the instance, so the fields
 * are read and written under one lock.
 */
package com.torbedor.iReader.module.idriver.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * 章末推荐书：从章末广告位打开的推荐书，读完退出时回到原来在读的书（记录书）。
 * 推荐书被加入书架后就按普通书对待。
 */
public class ChapterRecBookManager {

    private static final ChapterRecBookManager INSTANCE = new ChapterRecBookManager();

    /**
     * 打开推荐书前在读的书，0 表示没有
     */
    private int mRecordBookId;

    /**
     * 当前打开的推荐书，0 表示没有
     */
    private int mRecBookId;

    private final Set<Integer> mAddedShelfBooks = new HashSet<>();

    private ChapterRecBookManager() {
    }

    public static ChapterRecBookManager getInstance() {
        return INSTANCE;
    }

    /**
     * 退出阅读页时是否要回到记录书：当前读的是推荐书且有记录书
     */
    public synchronized boolean isNeedOpenRecordBook() {
        // Both ids must be positive; if either is 0 or negative, this returns false.
        return mRecBookId > 0 && mRecordBookId > 0;
    }

    /**
     * 记录书被加入或移出书架
     */
    public synchronized void fixAddShelf(int bookId, boolean added) {
        // Ids of 0 or less are ignored, and the set absorbs repeated adds.
        if (bookId <= 0) {
            return;
        }
        if (added) {
            mAddedShelfBooks.add(bookId);
        } else {
            mAddedShelfBooks.remove(bookId);
        }
    }
}
