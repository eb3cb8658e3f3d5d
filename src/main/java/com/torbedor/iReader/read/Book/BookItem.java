package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.cartoon.CartoonBookUtils;

import java.io.Serializable;

/**
 * One row of the book list (table booklist plus book_ext): the book file, its shelf state and
 * where the reader left off. DBAdapter fills and stores it.
 */
public class BookItem implements Serializable {

    public long mID;                  // row id in booklist
    public String mFile;              // path of the book file
    public String mName;              // book name
    public int mType;                 // book type (see FileItem)
    public String mCoverPath;
    public boolean mIsUserDefCover;   // the user chose the cover himself
    public String mCharset;
    public String mPinYin;
    public String mPinYinAll;
    public String mReadPosition;      // engine position of the last read page
    public float mReadPercent;        // 0..1
    public long mReadTime;            // last read time, ms
    public int mReadTotalTime;
    public String mReadSumary;
    public int mReadZoom;
    public float mReadOffsetX;
    public float mReadOffsetY;
    public String mAuthor;
    public int mBookID;               // online book id, 0 for a local book
    public String mISBN;
    public String mPublisher;
    public String mDRMToken;
    public String mClass;             // shelf class (folder) the book is in
    public String mTags;
    public String mDownUrl;
    public int mDownTotalSize;
    public int mDownStatus;
    public int mShelfOrderWeight;
    public boolean mIsDeleteable = true;
    public boolean mShelfHide;
    public int mNewChapCount;
    public int mAutoOrder;            // 1: chapters are bought automatically
    public int mBookOverStatus;       // 0 serial, 1 finished
    public String mLastUploadDate;
    public String mLastRestoreDate;
    public long mLastUpdateDate;
    public int mBookSrc;              // where the book came from
    public int mCurChapIndex;
    public int mTotalChapCount;
    public int mChapterCount;         // chapters known to the engine (listening)
    public String mCurChapName;
    public int mHasRead;
    public int mResourceId;
    public String mResourceName;
    public int mResourceType;
    public int mResourceVersion;
    public String mPicUrl;            // cover url of an online book
    public String mLastPageTitle;     // title of the last read page (chm)
    public int playId;                // audio item last played (read history)
    public int playSourceType;

    public BookItem() {
    }

    /**
     * A new record for the book file at filename; the name is the file name without its
     * extension.
     */
    public BookItem(String filename) {
        mFile = filename;
        if (filename != null) {
            String name = filename.substring(filename.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            mName = dot > 0 ? name.substring(0, dot) : name;
        }
        mReadTime = System.currentTimeMillis();
    }

    /**
     * Marks the book as read now.
     */
    public void setLastDate() {
        mReadTime = System.currentTimeMillis();
    }

    public int getBookType() {
        return mType;
    }

    public int getBookId() {
        return mBookID;
    }

    public String getPinYin() {
        return mPinYin == null ? "" : mPinYin;
    }

    public String getPinYinALL() {
        return mPinYinAll == null ? "" : mPinYinAll;
    }

    /**
     * Comic rows are marked by their download size (see CartoonBookUtils.isCartoonFlag).
     */
    public boolean isCartoon() {
        return CartoonBookUtils.isCartoonFlag(mDownTotalSize);
    }
}
