/*
 * Holds one book on the shelf, covering its identity, reading progress, download state and sort
 * order. It is mapped to JSON through fastjson: annotated names rename a few fields,
 * serialize=false leaves most local state out of the output, and unannotated public fields go out
 * under their own names. Pinyin keys and the book path are filled lazily on first read and cached.
 * Equality and hash use the same three fields, so the type works as a key in hash-based
 * collections.
 */
package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.api.IParamsExpand;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.util.UUID;

public class ShelfBook extends BookEvent implements IParamsExpand {
    @JSONField(name = "bId")
    public int mBookId;                 //书籍id
    @JSONField(name = "bType")
    public int mBookType;				//书籍类型
    @JSONField(name="bName")
    public String mBookName = "";     // 书名
    /**
     * No annotation, so it is serialized under its own field name.
     */
    public String mKocValue;
    @JSONField(serialize = false)
    public String mCoverPath = "";    // 封面路径
    @JSONField(serialize = false)
    public String mBookPath = "";     // 本地书路径
    @JSONField(name = "author")
    public String mAuthor = "";
    @JSONField(serialize = false)
    public String mPublisher;         // 出版者
    @JSONField(serialize = false)
    public String mISBN;              // 国际标准书号
    @JSONField(serialize = false)
    public String mTags;              // 标签
    @JSONField(serialize = false)
    public String mBookClass;
    @JSONField(serialize = false)
    public String mReadsummary = "";  // 阅读文案
    public int mTotalChapCount;       // 总章数
    /**
     * Zero means no chapter has been read yet, as isCurBookRead shows.
     */
    public int mCurChapIndex;         // 当前章数
    public String mCurChapName;       // 当前章节名
    public int mHasRead;           // 是否已读
    @JSONField(serialize = false)
    public boolean mIsShelfRecommend;            // 是否是书架推荐书籍
    @JSONField(serialize = false)
    public boolean mNewChapter;       // 是否有新章节
    @JSONField(serialize = false)
    public int mNewChapCount;         // 更新章节数
    @JSONField(serialize = false)
    public byte mBookEditType;        // 编辑类型:列表正常，选中状态，全选状态
    @JSONField(serialize = false)
    public long mLastUpdateDate;      // 详情页更新时间
    @JSONField(name = "rName")
    public String mResourceName;      // 资源名称
    @JSONField(serialize = false)
    public int mResourceId;       // 资源ID
    @JSONField(serialize = false)
    public int mResourceVersion;      // 资源版本
    @JSONField(serialize = false)
    public boolean mIsShowRemindTag;             // 是否显示连载提醒时的红点
    @JSONField(serialize = false)
    public boolean mShelfHide;        // 将本书移到隐藏书架
    @JSONField(serialize = false)
    public String mDownUrl;           // 本地下载链接
    @JSONField(serialize = false)
    public int mdownloadId;           // 下载Id
    @JSONField(serialize = false)
    public boolean mIsUpdateCover;    // 是否更新过封面
    @JSONField(serialize = false)
    public String mPinYin = "";
    @JSONField(serialize = false)
    public String mQuanPin = "";
    @JSONField(serialize = false)
    public String mCharset;           // 编码
    @JSONField(serialize = false)
    public int mBookSrc = 0;          // 书籍来源
    @JSONField(serialize = false)
    public String mReadPosition = "";       // 读到的位置 x, y
    @JSONField(serialize = false)
    public String mReadPercent = "";        // 读了百分之多少
    @JSONField(serialize = false)
    public long mShelfOrder = 100000000L;          // 书架排序，按照阅读时间
    @JSONField(serialize = false)
    public long mFolderOrder = 100000000;           // 书架排序，在文件夹中的顺序
    @JSONField(serialize = false)
    public int mAutoOrder;            // 书架排序，在我的书架中，是固定在“选集”之后，还是自动按照阅读时间排序
    @JSONField(serialize = false)
    public int mShelfOrderWeight;     // 按照书架中的摆放顺序，由1开始的整型，用于显示书的编辑状态时的书架摆放效果
    @JSONField(name = "totalSize")
    public int mDownTotalSize;  // 书籍总大小
    @JSONField(serialize = false)
    public int mDownStatus;           // 本地书下载状态
    @JSONField(serialize = false)
    public int mBookOverStatus;       // 书籍是否完结: 0-未完结，1-完结
    @JSONField(serialize = false)
    public int mReadZoom;
    @JSONField(serialize = false)
    public String mReadOffsetX;
    @JSONField(serialize = false)
    public String mReadOffsetY;
    @JSONField(serialize = false)
    public boolean mIsDeleteable;     // 是否可删除
    @JSONField(serialize = false)
    public boolean mIsPlayingVoice;   // 是否正在播放有声读物
    @JSONField(serialize = false)
    public String mDRMToken;
    @JSONField(name = "readTime")
    public String mReadTime;
    @JSONField(serialize = false)
    public int mResourceType;       // 资源类型  默认为0
    @JSONField(serialize = false)
    public String mLastUploadDate;
    @JSONField(serialize = false)
    public int mReadTotalTime;
    @JSONField(serialize = false)
    public String mLastRestoreDate;
    @JSONField(serialize = false)
    public long mID;
    @JSONField(serialize = false)
    public BookDownloadState bookStatus;

    @Override
    @NonNull
    public String getName() {
        return mBookName;
    }

    @Override
    public int getBookSource() {
        return mBookSrc;
    }

    @Override
    public long getId() {
        // Widens the int mBookId to long; local books report 0.
        return mBookId;
    }

    @Override
    public boolean legal() {
        return true;
    }

    @Override
    public int getCurrentIndex() {
        return mCurChapIndex;
    }

    @Override
    public int getDramaSourceType() {
        return 0;
    }

    @Override
    public int getPlayId() {
        return 0;
    }

    @Override
    public int getType() {
        return mBookType;
    }

    @Override
    public long getWatchProgress() {
        return 0;
    }

    public boolean getOverStatus() {
        return mBookOverStatus == 1;
    }

    @NonNull
    @Override
    public String getLabel() {
        return "更新至251话";
    }


    public void setKocEvent(String content) {
        setContent(content);
    }


    public void setDramaEvent(String itemId, String content) {
        setItemId(itemId);
        setContent(content);
    }

    public void setBookEventData(String itemId, int itemType, String contentStyle, String posNumber) {
        // The event item id always comes from mBookId; the itemId argument is not used for it.
        setItemId(String.valueOf(mBookId));
        setItemType(itemId);
        setPosNumber(itemType);
        setContentStyle(contentStyle);
        setShowLocation(posNumber);
    }

    // 书名拼音
    public String getPinYin() {
        // Computed once through the native core and cached. A book with an empty name yields
        // whatever the core returns for "".
        if (TextUtils.isEmpty(mPinYin)) {
            mPinYin = core.getPinYinStr(mBookName);
        }
        return mPinYin;
    }

    public String getPinYinAll() {
        if (TextUtils.isEmpty(mQuanPin)) {
            mQuanPin = SearchLocalBookUtil.getPinYin(mBookName);
        }
        return mQuanPin;
    }

    public String getBookPath() {
        if (TextUtils.isEmpty(mBookPath)) {
            // A book with no path gets a random UUID, which then acts as its key. Because equals
            // and hashCode read mBookPath, calling this changes the identity of a book whose path
            // was empty.
            mBookPath = UUID.randomUUID().toString();
        }
        return mBookPath;
    }

    public void setBookPath(String path) {
        mBookPath = path;
    }

    // 本地添加的书->mBookId == 0
    public boolean isLocalBook() {
        return mBookId == 0;
    }

    // 当前书是否阅读过
    public boolean isCurBookRead() {
        // Chapter index 0 counts as not read, so a book opened at its first chapter still reports
        // false.
        return mCurChapIndex > 0;
    }

    //是否展示 最热阅读标签
    public boolean isShowHotRead() {
        // Shown only for books never marked read whose source is 1 or 3.
        boolean isShow = mHasRead == 0 && (mBookSrc == 1 || mBookSrc == 3);
        return isShow;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same three fields that equals compares. mID is folded by XOR of its upper
        // and lower 32 bits into an int.
        result = prime * result + ((mBookPath == null) ? 0 : mBookPath.hashCode());
        result = prime * result + mBookType;
        result = prime * result +  (int)(mID ^ (mID >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a ShelfBook.
        if (getClass() != obj.getClass())
            return false;
        ShelfBook other = (ShelfBook) obj;
        if (mBookPath == null) {
            if (other.mBookPath != null)
                return false;
        } else if (!mBookPath.equals(other.mBookPath))
            return false;
        if (mBookType != other.mBookType)
            return false;
        if (mID != other.mID)
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "BookHolder{" +
                "mBookName='" + mBookName + '\'' +
                ", mBookId=" + mBookId +
                ", mCurChapIndex=" + mCurChapIndex +
                ", mReadTime=" + mReadTime +
                '}';
    }
}
