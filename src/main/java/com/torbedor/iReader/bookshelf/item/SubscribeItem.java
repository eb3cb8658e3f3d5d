/*
 * Holds one row of the update-reminder list: a public status, row type and first-item flag, plus
 * private book details reached through getters and setters, with read progress kept in a nested
 * object.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 更新提醒（订阅）列表里的一本书。status：1 已开启提醒，2 已关闭。
 */
public class SubscribeItem {

    /**
     * 1 means the reminder is on, 2 means it is off.
     */
    public int status;
    /** 列表行类型，书为 2 */
    public int itemType;
    /** 第一页第一本 */
    public boolean isFirst;

    private int bookId;
    private String bookName;
    private String author;
    private int totalChapCount;
    private String coverPath;
    /** 完结状态 Y/N */
    private String overStatus;
    /**
     * May be null when no progress was set, so callers must check it before reading curChapIndex.
     */
    private ReadProgress readProgress;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getTotalChapCount() {
        return totalChapCount;
    }

    public void setTotalChapCount(int totalChapCount) {
        this.totalChapCount = totalChapCount;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getOverStatus() {
        return overStatus;
    }

    public void setOverStatus(String overStatus) {
        this.overStatus = overStatus;
    }

    public ReadProgress getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(ReadProgress readProgress) {
        this.readProgress = readProgress;
    }

    /**
     * 阅读进度：读到的章节序号
     */
    public static class ReadProgress {
        /**
         * Index of the chapter last read; it is 0 when never set.
         */
        private int curChapIndex;

        public int getCurChapIndex() {
            return curChapIndex;
        }

        public void setCurChapIndex(int curChapIndex) {
            this.curChapIndex = curChapIndex;
        }
    }
}
