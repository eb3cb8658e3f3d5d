/*
 * Copies a BookItem's fields into a new ShelfBook, one group at a time, through the private copy
 * helpers. Null strings become empty strings, and some numeric read values become strings. convert
 * handles a single item and returns null on null input or on any exception, and convertAll calls
 * it for each element. isValid and summarize are separate checks: isValid tests a converted
 * ShelfBook for a non-empty name and a positive book ID, while summarize counts source items that
 * have a non-empty name.
 */
package com.dj.cihuai.bookholder;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

/**
 * 书籍对象转换工具类
 * 将BookItem对象转换为BookHolder对象
 */
public class BookHolderConverter {
    
    private static final String TAG = "BookItemConverter";
    
    /**
     * 将BookItem转换为BookHolder
     * @param bookItem 原始的BookItem对象
     * @return 转换后的BookHolder对象
     */
    public static ShelfBook convert(BookItem bookItem) {
        // A null item is logged and gives null instead of throwing, so callers must check the
        // result.
        if (bookItem == null) {
            LOG.W(TAG, "BookItem is null, cannot convert to BookHolder");
            return null;
        }
        
        // Any exception thrown while copying is caught below and turns into a null return, so a
        // partly filled ShelfBook is never handed back.
        try {
            ShelfBook bookHolder = new ShelfBook();
            
            // 复制基本信息
            copyBaseFields(bookItem, bookHolder);
            
            // 复制阅读信息
            copyReadFields(bookItem, bookHolder);
            
            // 复制资源信息
            copyResourceFields(bookItem, bookHolder);
            
            // 复制下载信息
            copyDownloadFields(bookItem, bookHolder);
            
            // 复制书架相关信息
            copyShelfFields(bookItem, bookHolder);
            
            // 复制上传和修改信息
            copyUploadFields(bookItem, bookHolder);
            
            LOG.D(TAG, "Successfully converted BookItem to BookHolder: " + bookHolder.mBookName);
            return bookHolder;
            
        } catch (Exception e) {
            LOG.E(TAG, "Error converting BookItem to BookHolder: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 批量转换BookItem数组到BookHolder数组
     * @param bookItems BookItem数组
     * @return BookHolder数组
     */
    public static ShelfBook[] convertAll(BookItem[] bookItems) {
        // Null input and empty input both give a zero-length array, never null.
        if (bookItems == null || bookItems.length == 0) {
            LOG.W(TAG, "BookItem array is null or empty");
            return new ShelfBook[0];
        }
        
        // The result keeps the input's length and indexes, and a slot whose item failed to convert
        // stays null. For three items with a null in the middle, the result is [book, null, book]
        // and the log reads Converted 2/3.
        ShelfBook[] bookHolders = new ShelfBook[bookItems.length];
        int successCount = 0;
        
        for (int i = 0; i < bookItems.length; i++) {
            ShelfBook converted = convert(bookItems[i]);
            if (converted != null) {
                bookHolders[i] = converted;
                successCount++;
            } else {
                LOG.W(TAG, "Failed to convert BookItem at index " + i);
            }
        }
        
        LOG.D(TAG, "Converted " + successCount + "/" + bookItems.length + " BookItems successfully");
        return bookHolders;
    }
    
    /**
     * 复制基本字段
     */
    private static void copyBaseFields(BookItem source, ShelfBook target) {
        target.mID = source.mID;
        target.mBookId = source.mBookID;
        // orEmpty makes every string copied this way non-null, while mBookID, mType and the other
        // non-string values are copied unchanged.
        target.mBookName = orEmpty(source.mName);
        target.mAuthor = orEmpty(source.mAuthor);
        target.mBookType = source.mType;
        target.mBookPath = orEmpty(source.mFile);
        target.mCoverPath = orEmpty(source.mCoverPath);
        target.mBookSrc = source.mBookSrc;
        target.mBookClass = orEmpty(source.mClass);
        target.mISBN = orEmpty(source.mISBN);
        target.mPublisher = orEmpty(source.mPublisher);
        target.mDRMToken = orEmpty(source.mDRMToken);
        target.mTags = orEmpty(source.mTags);
        target.mCharset = orEmpty(source.mCharset);
    }
    
    /**
     * 复制阅读相关字段
     */
    private static void copyReadFields(BookItem source, ShelfBook target) {
        target.mReadPosition = orEmpty(source.mReadPosition);
        // String.valueOf renders the number as text, so a float value of 0.25f would become
        // "0.25".
        target.mReadPercent = String.valueOf(source.mReadPercent);
        target.mReadsummary = orEmpty(source.mReadSumary);
        target.mReadTime = String.valueOf(source.mReadTime);
        target.mReadTotalTime = source.mReadTotalTime;
        target.mTotalChapCount = source.mTotalChapCount;
        target.mCurChapIndex = source.mCurChapIndex;
        target.mCurChapName = orEmpty(source.mCurChapName);
        target.mHasRead = source.mHasRead;
        target.mReadZoom = source.mReadZoom;
        target.mReadOffsetX = String.valueOf(source.mReadOffsetX);
        target.mReadOffsetY =String.valueOf( source.mReadOffsetY);
        target.mPinYin = orEmpty(source.mPinYin);
        target.mQuanPin = orEmpty(source.mPinYinAll);
    }
    
    /**
     * 复制资源相关字段
     */
    private static void copyResourceFields(BookItem source, ShelfBook target) {
        target.mResourceName = orEmpty(source.mResourceName);
        target.mResourceType = source.mResourceType;
        target.mResourceId = source.mResourceId;
        target.mResourceVersion = source.mResourceVersion;
    }
    
    /**
     * 复制下载相关字段
     */
    private static void copyDownloadFields(BookItem source, ShelfBook target) {
        target.mDownTotalSize = source.mDownTotalSize;
        target.mDownStatus = source.mDownStatus;
        target.mDownUrl = orEmpty(source.mDownUrl);
        target.mIsDeleteable = source.mIsDeleteable;
    }
    
    /**
     * 复制书架相关字段
     */
    private static void copyShelfFields(BookItem source, ShelfBook target) {
        target.mShelfOrderWeight = source.mShelfOrderWeight;
        // Both order fields get the same fixed value whatever the source holds, because nothing
        // from BookItem is read for them.
        target.mShelfOrder = 100000000L;  // 默认值
        target.mFolderOrder = 100000000L; // 默认值
        target.mShelfHide = source.mShelfHide;
        // The flag is inverted: a user-defined cover gives false, and any other cover gives true.
        target.mIsUpdateCover = !source.mIsUserDefCover; // 注意：BookItem用IsUserDefCover，BookHolder用IsUpdateCover
        target.mNewChapCount = source.mNewChapCount;
        // This line reads the target field set on the line above, so the two lines must stay in
        // this order. A count of 3 gives true, and a count of 0 or below gives false.
        target.mNewChapter = target.mNewChapCount > 0;
        target.mAutoOrder = source.mAutoOrder;
        target.mBookOverStatus = source.mBookOverStatus;
    }
    
    /**
     * 复制上传和修改相关字段
     */
    private static void copyUploadFields(BookItem source, ShelfBook target) {
        target.mLastUploadDate = orEmpty(source.mLastUploadDate);
        target.mLastRestoreDate = orEmpty(source.mLastRestoreDate);
        target.mLastUpdateDate = source.mLastUpdateDate;
    }
    
    /**
     * 处理null字符串，返回空字符串
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
    
    /**
     * 验证BookHolder对象的完整性
     */
    public static boolean isValid(ShelfBook bookHolder) {
        if (bookHolder == null) {
            return false;
        }
        
        // 检查必要字段
        if (TextUtils.isEmpty(bookHolder.mBookName)) {
            // convert turns a null name into "", so a book converted from an item without a name
            // fails here.
            LOG.W(TAG, "BookHolder has empty book name");
            return false;
        }
        
        // An ID of zero or below fails. convert copies mBookID unchanged, so a successfully
        // converted book can still be rejected by this check.
        if (bookHolder.mBookId <= 0) {
            LOG.W(TAG, "BookHolder has invalid book ID: " + bookHolder.mBookId);
            return false;
        }
        
        return true;
    }
    
    /**
     * 批量转换时的统计信息
     */
    public static String summarize(BookItem[] bookItems) {
        if (bookItems == null) {
            return "No items to convert";
        }
        
        // An item counts as valid when it is non-null and has a non-empty name. The book ID is not
        // checked, so this can count more items as valid than isValid would accept after
        // conversion. For {A, null, ""} the result is Total: 3, Valid: 1, Invalid: 2.
        int total = bookItems.length;
        int valid = 0;
        int invalid = 0;
        
        for (BookItem item : bookItems) {
            if (item != null && !TextUtils.isEmpty(item.mName)) {
                valid++;
            } else {
                invalid++;
            }
        }
        
        return String.format("Total: %d, Valid: %d, Invalid: %d", total, valid, invalid);
    }
}
