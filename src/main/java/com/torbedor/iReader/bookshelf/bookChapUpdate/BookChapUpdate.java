/*
 * Holds one book's update: its id, name, file path and count of new chapters, all mutable through
 * setters. Equality and hash use bookId alone. Two records of one book with different names or
 * counts are therefore equal, and they collapse to one in a HashSet or as map keys.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

/**
 * 订阅了更新提醒的一本书的更新信息。bookId 与更新章数来自服务端，书名和路径在书架数据库中补全。
 * 以 bookId 判断是否同一本书。
 */
public class BookChapUpdate {

    private int bookId;
    private String bookName;
    private String filePath;
    private int updatedChapterNum;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUpdatedChapterNum() {
        return updatedChapterNum;
    }

    public void setUpdatedChapterNum(int updatedChapterNum) {
        this.updatedChapterNum = updatedChapterNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookChapUpdate)) {
            return false;
        }
        return bookId == ((BookChapUpdate) o).bookId;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps it consistent with equals: equal ids give
        // equal hashes.
        return bookId;
    }

    @Override
    public String toString() {
        return "BookChapUpdate{bookId=" + bookId + ", bookName='" + bookName + "', updatedChapterNum=" + updatedChapterNum + "}";
    }
}
