/*
 * Holds one user's history entry for a title, built either from a BookItem through the create
 * factories or from an audio ChapterBean. The numeric type field selects behaviour: isTingOrAlbum
 * means 26 or 27, isCartoon means 28, and isShortPlay means 31. Short plays use playId instead of
 * bookId for covers and use a separate shelf check. Identity is userId plus bookId, both in equals
 * and in the unique id that ReadHistoryFetcher uses to delete rows.
 */
package com.torbedor.iReader.read.history.model;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class ReadHistoryModel extends BookEvent {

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
    public String readposition;
    public int chapIndex;
    public int mBookSrc;
    public int mTotalChapterCount;
    public float percent;
    /**
     * String flag; only the exact value "true" counts in isListenAndRead.
     */
    public String isLastReadStatusTTS = "false";
    public String position;
    public boolean isRecommend;
    public int mDbPosition;
    public String kocValue;
    public boolean isColdOpen;
    /**
     * A positive playId also triggers drama-history deletion in ReadHistoryFetcher.delete.
     */
    public int playId;
    public int playSourceType;

    public ReadHistoryModel() {

    }

    public static ReadHistoryModel test() {
        ReadHistoryModel model = new ReadHistoryModel();
        model.bookName = "bookName";
        model.updateTime = System.currentTimeMillis();
        return model;
    }


    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when userId and bookId match, regardless of type or progress.
        if (obj instanceof ReadHistoryModel) {
            ReadHistoryModel model = (ReadHistoryModel) obj;
            return model.userId.equals(userId) && model.bookId.equals(bookId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getHistoryDesc() {
        if (isShortPlay()) {
            // Short play example: chapIndex 3 gives "已看到第3集", and 0 or less gives "未开始观看". Other
            // types fall back to "未开始阅读" when chapterName is empty or is the text "null" in any
            // case.
            return chapIndex > 0 ? "已看到第" + chapIndex + "集" : "未开始观看";
        }
        return (TextUtils.isEmpty(chapterName) || "null".equalsIgnoreCase(chapterName)) ? "未开始阅读" : chapterName;
    }

    public static ReadHistoryModel create(BookItem book) {
        // Uses the book's mResourceType as the history type.
        return create(book, book.mResourceType);
    }

    public static ReadHistoryModel create(BookItem book, int index) {
        return new ReadHistoryModel(book, index);
    }

    public static ReadHistoryModel create(BookItem book, int index, String istts) {
        ReadHistoryModel model = new ReadHistoryModel(book, index);
        model.isLastReadStatusTTS = istts;
        return model;
    }

    /**
     * Copies the book's fields, sets userId from the current account and updateTime to now; index
     * becomes type.
     */
    private ReadHistoryModel(BookItem book, int index) {
        userId = Account.getInstance().getUserName();
        bookId = String.valueOf(book.mBookID);
        playId = book.playId;
        this.playSourceType = book.playSourceType;
        bookName = book.mName;
        bookPinYin = book.getPinYin();
        bookPinYinAll = book.getPinYinALL();
        bookPath = book.mFile;
        bookAuthor = book.mAuthor;
        type = index;
        chapterName = book.mCurChapName;
        updateTime = System.currentTimeMillis();
        readposition = book.mReadPosition;
        chapIndex = book.mCurChapIndex;
        percent = book.mReadPercent;
        mBookSrc = book.mBookSrc;
        mTotalChapterCount = book.mTotalChapCount;
    }

    /**
     * Audio chapters are always stored as type 26, so isTingOrAlbum is true; playId, bookPath and
     * the author stay unset.
     */
    public ReadHistoryModel(ChapterBean chapterBean, String albumName) {
        userId = Account.getInstance().getUserName();
        bookId = String.valueOf(chapterBean.mBookId);
        bookName = albumName;
        type = 26;
        chapterName = chapterBean.mChapterName;
        updateTime = System.currentTimeMillis();
        chapIndex = chapterBean.mChapterId;
        percent = chapterBean.percent;
        readposition = getTingPosition(chapterBean);
    }

    @Override
    public String toString() {
        return "ReadHistoryModel{" +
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
                ", readposition='" + readposition + '\'' +
                ", chapIndex=" + chapIndex +
                ", mTotalChapterCount=" + mTotalChapterCount +
                ", percent=" + percent +
                ", isLastReadStatusTTS='" + isLastReadStatusTTS + '\'' +
                '}';
    }

    /**
     * Uses the same "user_bookId" format as makeUniqueId, but takes the user from PluginRely
     * instead of the stored userId.
     */
    public static String makeUniqueIdByBookId(String bookId) {
        return PluginRely.getUserName() + "_" + bookId;
    }

    public String makeUniqueId() {
        // For example, userId "u1" and bookId "100" give "u1_100", the key that
        // ReadHistoryDB.deleteByUniqueId receives.
        return userId + "_" + bookId;
    }

    public void makePinYin() {
        // Does nothing without a book name, and fills each pinyin field only while it is still
        // empty, so existing values are kept.
        if (TextUtils.isEmpty(this.bookName))
            return;
        if (TextUtils.isEmpty(this.bookPinYin))
            this.bookPinYin = core.getPinYinStr(this.bookName);
        if (TextUtils.isEmpty(this.bookPinYinAll))
            this.bookPinYinAll = SearchLocalBookUtil.getPinYin(this.bookName);
    }

    @Override
    public String getPosition() {
        return position;
    }

    private String getTingPosition(ChapterBean tingChapter) {
        // Example: chapter 5 at position 1200 with duration 3600 gives "5_1200_3600".
        return tingChapter.mChapterId + "_" + tingChapter.mPosition + "_" + tingChapter.mDuration;
    }

    public boolean isTingOrAlbum() {
        return type == 26 || type == 27;
    }

    public boolean isListenAndRead() {
        // Example: type 10 with the flag "true" is true; types 26 and above are never counted.
        return type <= 25 && "true".equals(isLastReadStatusTTS);
    }

    public boolean isCartoon() {
        return type == 28;
    }

    public boolean isShortPlay() {
        return type == 31;
    }

    public boolean isDouyinPlay() {
        return playSourceType == 2;
    }

    public String getBookCover() {
        if (isShortPlay()) {
            // Short plays look up the cover by playId. Other types parse bookId with
            // Integer.valueOf, which throws NumberFormatException for a non-numeric id, unlike
            // getBookIdInt.
            return BookshelfManager.getShortPlayCoverPath(type, Long.valueOf(playId));
        }
        return BookshelfManager.getBookCoverPath(type, Integer.valueOf(bookId));
    }

    public int getBookIdInt() {
        int id;
        try {
            // A null or non-numeric bookId is logged and read as 0.
            id = Integer.parseInt(bookId);
        } catch (Exception e) {
            id = 0;
            LOG.e(e);
        }
        return id;
    }

    public boolean isExistInBookshelf() {
        if (isShortPlay()) {
            // Short plays are checked by the string bookId; other types parse it, so a non-numeric
            // id throws here.
            return ShortPlayUtil.INSTANCE.isExistInShortPlayShelf(bookId);
        } else {
            return PluginRely.isExistInBookshelf(Integer.parseInt(bookId));
        }
    }
}
