/*
 * Cloud e-book record whose name, file path and pinyin are derived lazily from its raw fields and
 * cached on first use. getBookName falls back to the file name without its extension. getFilePath
 * chooses a location from the resource type and the serial flag. Equality and hashCode use only
 * mBookId.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.tools.FILE;

import java.io.Serializable;

/**
 * 云 电子书实体类
 *
 */
public class CloudBook extends BaseBook implements Serializable
{
    public int mBookId;
    public String mAuthor;
    /**
     * Only the value 1 marks a serialized book; any other value takes the plain or cartoon path.
     */
    public int mEpubSerial;     //1表示分页
    private String mBookName;
    public String mFileName;
    public int mLastestCid;
    public int mResType;
    public int mStatus;
    public long mUpdateTime;
    public String mFilePath;
    public int mIsAsset;
    private String mPinYin;
    private String mPinYinAll;
    public int mRelEbkId;

    public int mDownStatus = 0;

    public boolean isEpubSerial()
    {
        return mEpubSerial == 1;
    }

    @Override
    public String getBookName()
    {
        // An empty name is rebuilt from mFileName; if that also comes out empty, it is rebuilt
        // again on the next call.
        if (mBookName == null || "".equals(mBookName))
            mBookName = PATH.getBookNameNoQuotation(FILE.getNameNoPostfix(mFileName));
        return mBookName;
    }

    @Override
    public String getBookId()
    {
        return String.valueOf(mBookId);
    }

    @Override
    public String getFilePath()
    {
        // The path is computed once and then reused; setFilePath replaces it, and setting it to ""
        // makes the next call compute it again.
        if (mFilePath == null || "".equals(mFilePath))
        {
            // Double-page types use the paint path built from the book id and latest chapter id,
            // and ignore mFileName.
            if (CartoonBookUtils.isDoublePageType(mResType))
            {
                mFilePath = PATH.getPaintPath(String.valueOf(mBookId), String.valueOf(mLastestCid));
            } else if (isEpubSerial())
            {
                mFilePath = PATH.getSerializedEpubBookDir(mBookId) + mFileName;
                // A serialized book's .epub or .ebk3 suffix becomes .zyepub. String.replace
                // changes every occurrence of the text, not only the suffix.
                if (mFilePath.endsWith(".epub"))
                {
                    mFilePath = mFilePath.replace(".epub", ".zyepub");
                }
                if (mFilePath.endsWith(".ebk3"))
                {
                    mFilePath = mFilePath.replace(".ebk3", ".zyepub");
                }
            } else
            {
                mFilePath = PATH.getBookDir() + mFileName;
            }
        }
        return mFilePath;
    }

    @Override
    public String getPinYin()
    {
        if (mPinYin == null || mPinYin.equals(""))
        {
            mPinYin = core.getPinYinStr(getBookName());
        }

        return mPinYin;
    }

    public String getPinYinALL()
    {
        // Any exception is swallowed, so the method then returns null or the value cached earlier.
        try {
            if (mPinYinAll == null || mPinYinAll.equals(""))
            {
                mPinYinAll = SearchLocalBookUtil.getPinYin(getBookName());
            }
        }
        catch (Exception e){

        }


        return mPinYinAll;
    }

    public void setPinYinAll(String pinYinALL)
    {
        mPinYinAll = pinYinALL;
    }

    public void setBookName(String bookName)
    {
        mBookName = bookName;
    }

    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }

    @Override
    public int hashCode()
    {
        // Matches equals, which compares only mBookId, so two records with one id hash alike.
        return mBookId;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals a CloudBook with the same
        // id.
        if (getClass() != other.getClass())
        {
            return false;
        }
        CloudBook book = (CloudBook) other;
        if (mBookId != book.mBookId)
        {
            return false;
        }
        return true;
    }
}
