/*
 * Serializable record of where listening stopped in one book, with a getter and setter for each
 * field.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import java.io.Serializable;

/**
 * 听书存档：哪本书、读到的位置和章节。以 JSON 存在 SP 里（sp_tts_all），也随 Intent 传递
 */
public class TTSSaveBean implements Serializable {

    /**
     * Fixed so a serialized copy passed in an Intent still reads back after recompiling, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int bookID;
    private String filePath;
    private String curPositon;
    private int curChapterIndex;
    private String curChapterName;
    private boolean forbid;
    private String bookCoverPath;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCurPositon() {
        return curPositon;
    }

    public void setCurPositon(String curPositon) {
        this.curPositon = curPositon;
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    @Override
    public String toString() {
        // Leaves out forbid and bookCoverPath, so log output does not show them.
        return "TTSSaveBean{bookID=" + bookID + ", filePath='" + filePath + "', curPositon='" + curPositon
                + "', curChapterIndex=" + curChapterIndex + ", curChapterName='" + curChapterName + "'}";
    }
}
