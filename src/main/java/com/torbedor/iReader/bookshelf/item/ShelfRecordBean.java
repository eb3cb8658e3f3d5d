/*
 * One page of the cloud shelf download, with paging totals, the server shelf version time and the
 * books keyed by bookId.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.HashMap;

/**
 * 云书架下载的分页结果：服务端书架上的书，按 bookId 存放。
 */
public class ShelfRecordBean {
    public int page;
    public int totalPages;
    public int total;
    /** 服务端书架的版本时间 */
    public long updateTime;
    public HashMap<Integer, ServerBook> bookMap;

    /**
     * 服务端书架上的一本书。type 1 在书架上，2 已从书架删除。
     */
    public static class ServerBook {
        public int bookId;
        public String bookName;
        public int readChapter;
        public String readPosition;
        public float readPercent;
        public long updateTime;
        public int bookFileType;
        public int bookType;
        public int type;
        public int chapterCnt;
        /** 完结状态，Y 已完结 */
        public String completeState;
        public String pic;

        public boolean isFinished() {
            // Counts as finished for "Y" in any letter case or the literal "1"; null or any other
            // value is unfinished, and calling equals on the constant avoids a null dereference.
            return "Y".equalsIgnoreCase(completeState) || "1".equals(completeState);
        }
    }
}
