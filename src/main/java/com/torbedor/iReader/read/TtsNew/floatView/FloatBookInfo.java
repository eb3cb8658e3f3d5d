/*
 * Plain data holder for one book's floating-window state: its id, type, play status, page, float
 * type, file path, exposure flag and name. The fields are public and are not checked on
 * assignment, so readers must validate values such as floatType themselves.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

public class FloatBookInfo {
    public int bookId ;
    public int bookType;
    public int playStatus;
    public String page;
    public int floatType;
    public String filePath;
    public boolean hasExposed;
    public String bookName;

    public FloatBookInfo() {
        this.playStatus = 0; // 默认播放状态
    }

    /**
     * Only float types 1 and 2 pass; any other value, including the default 0, returns false.
     */
    public boolean isValidFloatType() {
        return this.floatType == 1 || this.floatType == 2;
    }

    @Override
    public String toString() {
        return "FloatBookInfo{" +
                "bookId=" + bookId +
                ", bookType=" + bookType +
                ", playStatus=" + playStatus +
                ", page='" + page + '\'' +
                ", floatType=" + floatType +
                ", filePath='" + filePath + '\'' +
                ", hasExposed=" + hasExposed +
                ", bookName='" + bookName + '\'' +
                '}';
    }
}
