/*
 * Flattened copy of a ReadHistoryModel that adds a resolved cover path, a ttsState number and a
 * free remark field. The copy constructor takes the fields it shares with ReadHistoryModel.
 * kocValue, isColdOpen, playId, playSourceType, isRecommend and mTotalChapterCount are not carried
 * over, and remark is never set here.
 */
package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.tools.LOG;

//扭转福利界面数据
public class ReadHistoryWelfareModel extends BookEvent {

    public String userId;
    public String bookId;
    public String bookName;
    public String bookPinYin;
    public String bookPinYinAll;
    public String bookPath;
    public String bookAuthor;
    public int type;
    public long updateTime;
    public boolean isDowning;
    public String chapterName;
    public int uiType;
    public int chapIndex;

    public float percent;
    public String readposition;
    public String isLastReadStatusTTS ="false";
    public int mBookSrc;
    public String position;
    public int mDbPosition;
    public String cover;//封面
    public int ttsState;
    public String remark;//备注

    public ReadHistoryWelfareModel() {

    }

    public ReadHistoryWelfareModel(ReadHistoryModel readHistoryModel){
        // A null source leaves every field at its default, with isLastReadStatusTTS "false" and
        // cover null.
        if(readHistoryModel==null){
            return;
        }
        userId=readHistoryModel.userId;
        bookId=readHistoryModel.bookId;
        bookName=readHistoryModel.bookName;
        bookPinYin=readHistoryModel.bookPinYin;
        bookPinYinAll=readHistoryModel.bookPinYinAll;
        bookPath=readHistoryModel.bookPath;
        bookAuthor=readHistoryModel.bookAuthor;
        type=readHistoryModel.type;
        updateTime=readHistoryModel.updateTime;
        isDowning=readHistoryModel.isDowning;
        chapterName=readHistoryModel.chapterName;
        uiType=readHistoryModel.uiType;
        chapIndex=readHistoryModel.chapIndex;
        percent=readHistoryModel.percent;
        readposition=readHistoryModel.readposition;
        isLastReadStatusTTS=readHistoryModel.isLastReadStatusTTS;
        mBookSrc=readHistoryModel.mBookSrc;
        position=readHistoryModel.position;
        mDbPosition=readHistoryModel.mDbPosition;
        // The cover comes from the numeric id, so a non-numeric bookId resolves with id 0. Short
        // plays also go through the book cover path, not the playId one.
        cover= BookshelfManager.getBookCoverPath(type, readHistoryModel.getBookIdInt());
        // Example: type 26 gives 1 whatever the flag, while type 27 with "false" gives 0, since
        // only 26 counts here even though isTingOrAlbum also accepts 27.
        ttsState=26==readHistoryModel.type || "true".equals(readHistoryModel.isLastReadStatusTTS)?1:0;
    }

    @Override
    public String toString() {
        // Leaves out cover, ttsState and remark.
        return "ReadHistoryForWelfareModel{" +
                "userId='" + userId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookPinYin='" + bookPinYin + '\'' +
                ", bookPinYinAll='" + bookPinYinAll + '\'' +
                ", bookPath='" + bookPath + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", type=" + type +
                ", updateTime=" + updateTime +
                ", isDowning=" + isDowning +
                ", chapterName='" + chapterName + '\'' +
                ", uiType=" + uiType +
                ", chapIndex=" + chapIndex +
                ", percent=" + percent +
                ", readposition='" + readposition + '\'' +
                ", isLastReadStatusTTS='" + isLastReadStatusTTS + '\'' +
                ", mBookSrc=" + mBookSrc +
                ", position='" + position + '\'' +
                ", mDbPosition=" + mDbPosition +
                '}';
    }

    public int getBookIdInt(){
        // Same parse as ReadHistoryModel.getBookIdInt: a null or non-numeric id logs the error and
        // returns 0.
        int id;
        try {
            id = Integer.parseInt(bookId);
        }catch (Exception e){
            id=0;
            LOG.e(e);
        }
        return id;
    }

}
