/*
 * Loads the bookshelf from the shelfitem table, left-joined with booklist and book_ext, and writes
 * it back. reload() drives the load: queryShelfItems() builds the top-level rows and resets the
 * counters, queryFolderBooks() groups the in-folder books and adds to the same counters, and
 * filterRecentReadItems() folds the top-level list using those groups. The loader keeps counters,
 * column-index caches and the voice-book list between calls, and the static column caches are
 * shared by every instance. saveShelfItems() rebuilds both tables in one transaction, giving each
 * row a fresh order slot.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.PlayerController2;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架数据的数据库读写：从数据库加载书架项目、文件夹内书籍及各类统计计数，
 * 并可将书架项目整体写回数据库。
 */
public class ShelfDataLoader {

    /** 已读取的书籍条目总数，由 {@link #queryShelfItems()} 与 {@link #queryFolderBooks()} 累计。 */
    private int totalCount;
    /** bookId &gt; 0 的书籍数，由 {@link #queryShelfItems()} 与 {@link #queryFolderBooks()} 累计。 */
    private int bookCount;
    /**
     * Top-level rows count as unfinished when getOverStatus() is false; in-folder rows count as
     * unfinished when mNewChapter is true.
     */
    private int unfinishedBookCount;
    /**
     * Counterpart of unfinishedBookCount. It is filled by the same two queries, and each book with
     * mBookId > 0 lands in exactly one of the two.
     */
    private int completedBookCount;
    /** 已读到最后一章的书籍数，由 {@link #queryShelfItems()} 与 {@link #queryFolderBooks()} 累计。 */
    private int finishedReadCount;
    /** 书架顶层项目（含文件夹），由 {@link #reload()} 填充。 */
    private CopyOnWriteArrayList<BookshelfManager.HistoryItem> shelfItems;
    /** 书架项目在查询结果中的游标索引，首次查询后缓存。 */
    private int shelfItemIdColumn = -1;
    /**
     * These four indices are filled only together with shelfItemIdColumn, so they keep their
     * default 0 until the first readShelfItemInfo call.
     */
    private int shelfItemClassColumn;
    private int shelfItemOrderColumn;
    private int shelfItemOrderInFolderColumn;
    private int shelfItemTypeColumn;
    /** 资源相关列索引，仅当遇到 mBookType == 5 的书籍时初始化。 */
    private int resourceTypeColumn = -1;
    /**
     * These are set in the same block as resourceTypeColumn, which acts as the "already looked up"
     * sentinel for all four.
     */
    private int resourceNameColumn;
    private int resourceIdColumn;
    private int resourceVersionColumn;
    /**
     * 包含 mBookType == 27 或 26（语音书）书籍的子列表，
     * 数据加载时由 {@link #readBookFromCursor} 填充。
     */
    private CopyOnWriteArrayList<ShelfBook> playingVoiceBooks = new CopyOnWriteArrayList<ShelfBook>();
    /** 文件夹项目在查询结果列表中的下标集合。 */
    private HashSet<Integer> folderIndexSet;
    /** 文件夹内书籍分组，组内书籍按 shelfItemOrderInFolder 排序。 */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> folderBooks;

    // ------------------------------------------------------------------
    // 数据库操作
    // ------------------------------------------------------------------

    /**
     * 只有非空字符串才绑定，否则该参数保持 NULL（绑定需先由 clearBindings() 重置）。
     */
    private void bindNullableString(SQLiteStatement statement, int index, String value) {
        // Null and "" are both skipped, so an empty string is stored as NULL, not as an empty
        // value.
        if (!TextUtils.isEmpty(value)) {
            statement.bindString(index, value);
        }
    }

    /**
     * Reads only the shelfitem columns of the current row; itemName comes from shelfItemClass,
     * which holds the folder name for folder rows. shelfItemIdColumn is looked up but serves only
     * as the -1 sentinel that marks the index cache as empty.
     */
    private ShelfItem readShelfItemInfo(Cursor cursor) {
        ShelfItem shelfitem = new ShelfItem();
        // The indices are cached on the instance after the first row. This assumes every later
        // cursor has the same column layout, which holds because all the queries use the same
        // select-star join.
        if (shelfItemIdColumn == -1) {
            shelfItemIdColumn = cursor.getColumnIndex("shelfItemId");
            shelfItemTypeColumn = cursor.getColumnIndex("shelfItemType");
            shelfItemOrderColumn = cursor.getColumnIndex("shelfItemOrder");
            shelfItemOrderInFolderColumn = cursor.getColumnIndex("shelfItemOrderInFolder");
            shelfItemClassColumn = cursor.getColumnIndex("shelfItemClass");
        }
        shelfitem.itemType = cursor.getInt(shelfItemTypeColumn);
        shelfitem.order = cursor.getInt(shelfItemOrderColumn);
        shelfitem.orderInFolder = cursor.getInt(shelfItemOrderInFolderColumn);
        shelfitem.itemName = cursor.getString(shelfItemClassColumn);
        return shelfitem;
    }

    /**
     * 将一本书的元数据和详情插入 booklist 表，返回自增 id。
     *
     * @param stmt          预编译的 INSERT 语句（booklist 表）
     * @param bookShelfItem 要保存的书籍对象
     * @param statement    所属文件夹名
     * @return 插入后的自增 id，失败时为 -1
     */
    private long insertBookRow(SQLiteStatement stmt, ShelfBook bookShelfItem,
            String statement) {
        // clearBindings() resets every parameter to NULL. Any parameter skipped below, including
        // index 1, which is never bound, is inserted as NULL.
        stmt.clearBindings();
        // The bound indices run from 2 to 36; the "1 +" offset keeps parameter 1 unbound.
        bindNullableString(stmt, 1 + 1, bookShelfItem.getBookPath());// path
        bindNullableString(stmt, 1 + 2, bookShelfItem.mBookName); // name
        // The type is bound through String.valueOf, so it is never empty and always bound.
        // readBookFromCursor reads it back with getInt.
        bindNullableString(stmt, 1 + 3, String.valueOf(bookShelfItem.mBookType)); // type
        bindNullableString(stmt, 1 + 4, bookShelfItem.mCoverPath); // coverpath
        stmt.bindLong(1 + 5, bookShelfItem.mIsUpdateCover ? 1 : 0); // coverusedef
        bindNullableString(stmt, 1 + 6, bookShelfItem.mCharset); // charset
        bindNullableString(stmt, 1 + 7, bookShelfItem.getPinYin()); // pinyin
        bindNullableString(stmt, 1 + 8, bookShelfItem.mReadPosition); // readposition
        bindNullableString(stmt, 1 + 9, bookShelfItem.mReadPercent); // readpercent
        bindNullableString(stmt, 1 + 10, bookShelfItem.mReadTime); // readlasttime
        stmt.bindLong(1 + 11, bookShelfItem.mReadTotalTime); // readtotaltime
        bindNullableString(stmt, 1 + 12, bookShelfItem.mReadsummary); // readsummary
        stmt.bindLong(1 + 13, bookShelfItem.mReadZoom); // readzoom
        bindNullableString(stmt, 1 + 14, bookShelfItem.mReadOffsetX); // readoffsetx
        bindNullableString(stmt, 1 + 15, bookShelfItem.mReadOffsetY); // readoffsety
        bindNullableString(stmt, 1 + 16, bookShelfItem.mAuthor); // author
        stmt.bindLong(1 + 17, bookShelfItem.mBookId); // bookid
        bindNullableString(stmt, 1 + 18, bookShelfItem.mISBN); // isbn
        bindNullableString(stmt, 1 + 19, bookShelfItem.mPublisher); // pubisher
        // mDRMToken goes into the publishdate column. readBookFromCursor reads publishdate back
        // into mDRMToken, so the value survives a save and reload.
        bindNullableString(stmt, 1 + 20, bookShelfItem.mDRMToken); // publishdate
        // The folder name passed in by the caller is stored in booklist.class. It is the shelfItem
        // itemName for both folder members and top-level books.
        bindNullableString(stmt, 1 + 21, statement); // class
        bindNullableString(stmt, 1 + 22, bookShelfItem.mTags); // tags
        bindNullableString(stmt, 1 + 23, bookShelfItem.mDownUrl); // downurl
        stmt.bindLong(1 + 24, bookShelfItem.mDownTotalSize); // downTotalSize
        stmt.bindLong(1 + 25, bookShelfItem.mShelfOrderWeight); //shelfweight
        stmt.bindLong(1 + 26, bookShelfItem.mIsDeleteable ? 1 : 0); // shelfcandel
        stmt.bindLong(1 + 27, bookShelfItem.mShelfHide ? 1 : 0);
        stmt.bindLong(1 + 28, bookShelfItem.mDownStatus); // downstatus
        stmt.bindLong(1 + 29, bookShelfItem.mNewChapCount); // newchapcount
        stmt.bindLong(1 + 30, bookShelfItem.mAutoOrder); // autoorder
        stmt.bindLong(1 + 31, bookShelfItem.mBookOverStatus); // bookstatus
        bindNullableString(stmt, 1 + 32, bookShelfItem.mLastUploadDate); // ext_txt1
        bindNullableString(stmt, 1 + 33, bookShelfItem.mLastRestoreDate); // ext_txt2
        bindNullableString(stmt, 1 + 34, bookShelfItem.getPinYinAll()); // ext_txt3
        stmt.bindLong(1 + 35, bookShelfItem.mBookSrc); // ext_int1
        // executeInsert returns the new row id, or -1 on failure. The caller stores that value as
        // the shelfitem row's book link without checking it.
        long rowId = stmt.executeInsert();
        return rowId;
    }

    /**
     * 遍历 shelfitem 中所有非文件夹内书籍的书架项目，填充 {@link #folderIndexSet}
     * 及各类统计计数器。
     *
     * @return 构建好的书架项目列表；查询失败时返回 null
     */
    private CopyOnWriteArrayList<BookshelfManager.HistoryItem> queryShelfItems() {
        // The counters start from zero here only. queryFolderBooks adds to them afterwards, so it
        // has to run after this method or the totals mix two loads.
        bookCount = 0;
        completedBookCount = 0;
        unfinishedBookCount = 0;
        totalCount = 0;
        finishedReadCount = 0;
        CopyOnWriteArrayList<BookshelfManager.HistoryItem> bookShelfItems = null;
        Cursor cursor = null;
        int index = 0;
        // folderIndexSet stays null when the result has no folder rows. Callers must treat null as
        // "no folders", not as an empty set.
        folderIndexSet = null;
        try {
            // Types 3 to 6 are excluded, which leaves top-level books and folders. The bare "and
            // shelfItemOrder" condition lets SQLite keep only rows whose order is non-zero and not
            // NULL.
            cursor = DBAdapter.getInstance().rawQuery(
                    "select * from shelfitem x "
                            + " left join booklist y "
                            + " on x.shelfItemId=y.id"
                            + " left join book_ext z "
                            + " on y.id= z.book_list_id"
                            + " where shelfItemType <> 3"
                            + " and shelfItemType <> 4"
                            + " and shelfItemType <> 5"
                            + " and shelfItemType <> 6"
                            + " and shelfItemOrder"
                            + " order by shelfItemOrder", null);
            bookShelfItems = new CopyOnWriteArrayList<BookshelfManager.HistoryItem>();
            // The null check on cursor skips the loop. In that case the method returns an empty
            // list, not null; null is returned only when rawQuery throws.
            while (cursor != null && cursor.moveToNext()) {
                BookshelfManager.HistoryItem shelfItem = new BookshelfManager.HistoryItem();
                shelfItem.shelfItem = readShelfItemInfo(cursor);
                // Folder rows get no book and no counter update. Only their position in the
                // unfiltered list is recorded, for example index 2 if a folder is the third row.
                if (shelfItem.shelfItem.itemType == 2) {
                    if (folderIndexSet == null)
                        folderIndexSet = new HashSet<Integer>();
                    folderIndexSet.add(index);
                } else {
                    shelfItem.book = readBookFromCursor(cursor);
                    // For mBookType 5 this overwrites the four resource fields already read by
                    // readBookFromCursor, using the separately cached indices.
                    readResourceColumns(shelfItem.book, cursor);
                    // Rows with mBookId 0 still reach the list and totalCount but not the per-book
                    // counters.
                    if (shelfItem.book.mBookId > 0) {
                        bookCount++;
                        if (shelfItem.book.getOverStatus()) {
                            completedBookCount++;
                        } else {
                            unfinishedBookCount++;
                        }
                        // Example: with 20 chapters and current index 20, the difference is 0.
                        // That row counts as finished only if mHasRead is 1 or the current index
                        // is above 0, so a row with 0 chapters, index 0 and mHasRead 0 is not
                        // counted.
                        if (shelfItem.book.mTotalChapCount
                                - shelfItem.book.mCurChapIndex == 0) {
                            LOG.I("记数:", shelfItem.book.mBookName + ","
                                    + shelfItem.book.mCurChapIndex + ",mHasRead=" + shelfItem.book.mHasRead);
                            // 到了最后一章，且确实读过才计入
                            if (shelfItem.book.mHasRead == 1 || shelfItem.book.mCurChapIndex > 0) {
                                finishedReadCount++;
                            }
                        }
                    }
                    // totalCount counts every non-folder row, including those with mBookId 0.
                    totalCount++;
                }
                bookShelfItems.add(shelfItem);
                index++;
            }
        } catch (Exception e) {
            // Any exception, from the query or from row mapping, is logged and swallowed. The rows
            // added so far are returned, or null if the list was never created.
            e.printStackTrace();
        }finally {
            Util.close(cursor);
        }

        return bookShelfItems;
    }

    /**
     * These static indices into the joined select-star cursor are shared by every instance. -1
     * means not yet looked up, and idIdx alone is the sentinel checked by initColumnIndices.
     */
    private static int idIdx = -1;

    private static int nameIdx = -1;

    private static int typeIdx = -1;

    private static int coverUsedefIdx = -1;

    private static int coverPathIdx = -1;

    private static int pathIdx = -1;

    private static int bookIdIdx = -1;

    private static int newChapCountIdx = -1;

    private static int authorIdx = -1;

    private static int readSummaryIdx = -1;

    private static int readPositionIdx = -1;

    private static int readPercentIdx = -1;

    private static int classIdx = -1;

    private static int shelfItemOrderIdx = -1;

    private static int shelfItemOrderInFolderIdx = -1;

    private static int downTotalSizeIdx = -1;

    private static int resourceIdIdx = -1;

    private static int resourceNameIdx = -1;

    private static int resourceTypeIdx = -1;

    private static int resourceVersionIdx = -1;

    private static int quanPinIdx = -1;

    private static int lastRestoreDateIdx = -1;

    private static int bookSrcIdx = -1;

    private static int charsetIdx = -1;

    private static int pinYinIdx = -1;

    private static int readLastTimeIdx = -1;

    private static int readZoomIdx = -1;

    private static int readOffsetXIdx = -1;

    private static int readOffsetYIdx = -1;

    private static int isbnIdx = -1;

    private static int publisherIdx = -1;

    private static int publishDateIdx = -1;

    private static int tagsIdx = -1;

    private static int downStatusIdx = -1;

    private static int downUrlIdx = -1;

    private static int canDelIdx = -1;

    private static int shelfWeightIdx = -1;

    private static int shelfHideIdx = -1;

    private static int autoOrderIdx = -1;

    private static int bookStatusIdx = -1;

    private static int readTotalTimeIdx = -1;

    private static int extTxt1Idx = -1;

    private static int extTxt2Idx = -1;

    private static int totalChapCountIdx = -1;

    private static int curChapIndexIdx = -1;

    private static int hasReadIdx = -1;

    private static int curChapNameIdx = -1;

    private static int kocValueIdx = -1;
    private static int hasChapShowFirstCoinIdx = -1;

    /**
     * Only called inside {@link #readBookFromCursor}; the column indices are
     * looked up once and then cached statically until {@link #idIdx} is reset.
     */
    private static void initColumnIndices(Cursor cursor) {
        // All the indices are set together, so once idIdx is set the others are assumed to be
        // valid for any later cursor. queryBooksByClass sets idIdx back to -1 to force a fresh
        // lookup.
        if (idIdx != -1)
            return;
        idIdx = cursor.getColumnIndex("id");
        nameIdx = cursor.getColumnIndex("name");
        typeIdx = cursor.getColumnIndex("type");
        coverUsedefIdx = cursor.getColumnIndex("coverusedef");
        coverPathIdx = cursor.getColumnIndex("coverpath");
        pathIdx = cursor.getColumnIndex("path");
        bookIdIdx = cursor.getColumnIndex("bookid");
        newChapCountIdx = cursor.getColumnIndex("newchapcount");
        authorIdx = cursor.getColumnIndex("author");
        readSummaryIdx = cursor.getColumnIndex("readsummary");
        readPositionIdx = cursor.getColumnIndex("readposition");
        readPercentIdx = cursor.getColumnIndex("readpercent");
        classIdx = cursor.getColumnIndex("class");
        shelfItemOrderIdx = cursor.getColumnIndex("shelfItemOrder");
        shelfItemOrderInFolderIdx = cursor.getColumnIndex("shelfItemOrderInFolder");
        downTotalSizeIdx = cursor.getColumnIndex("downtotalsize");
        resourceIdIdx = cursor.getColumnIndex("resource_id");
        resourceNameIdx = cursor.getColumnIndex("resource_name");
        resourceTypeIdx = cursor.getColumnIndex("resource_type");
        resourceVersionIdx = cursor.getColumnIndex("resource_version");
        // These three extension columns mirror insertBookRow: ext_txt3 carries getPinYinAll(),
        // ext_txt2 mLastRestoreDate and ext_int1 mBookSrc. ext_txt1 is mapped further down to
        // mLastUploadDate.
        quanPinIdx = cursor.getColumnIndex("ext_txt3");
        lastRestoreDateIdx = cursor.getColumnIndex("ext_txt2");
        bookSrcIdx = cursor.getColumnIndex("ext_int1");
        charsetIdx = cursor.getColumnIndex("charset");
        pinYinIdx = cursor.getColumnIndex("pinyin");
        readLastTimeIdx = cursor.getColumnIndex("readlasttime");
        readZoomIdx = cursor.getColumnIndex("readzoom");
        readOffsetXIdx = cursor.getColumnIndex("readoffsetx");
        readOffsetYIdx = cursor.getColumnIndex("readoffsety");
        isbnIdx = cursor.getColumnIndex("isbn");
        publisherIdx = cursor.getColumnIndex("pubisher");
        publishDateIdx = cursor.getColumnIndex("publishdate");
        tagsIdx = cursor.getColumnIndex("tags");
        downStatusIdx = cursor.getColumnIndex("downstatus");
        downUrlIdx = cursor.getColumnIndex("downurl");
        canDelIdx = cursor.getColumnIndex("shelfcandel");
        shelfWeightIdx = cursor.getColumnIndex("shelfweight");
        shelfHideIdx = cursor.getColumnIndex("shelfhide");
        autoOrderIdx = cursor.getColumnIndex("autoorder");
        bookStatusIdx = cursor.getColumnIndex("bookstatus");
        readTotalTimeIdx = cursor.getColumnIndex("readtotaltime");
        extTxt1Idx = cursor.getColumnIndex("ext_txt1");
        totalChapCountIdx = cursor.getColumnIndex("tatalChapCount");
        curChapIndexIdx = cursor.getColumnIndex("curChapIndex");
        hasReadIdx = cursor.getColumnIndex("hasRead");
        hasChapShowFirstCoinIdx = cursor.getColumnIndex("hasChapShowFirstCoin");
        curChapNameIdx = cursor.getColumnIndex("curChapName");
        kocValueIdx = cursor.getColumnIndex("kocValue");
    }

    /**
     * 将一条书架项目记录（非书籍本身）插入 shelfitem 表。
     *
     * @param stmt                      预编译的 INSERT 语句（shelfitem 表）
     * @param bookId                    关联的 booklist.id；-1 表示无书籍（如文件夹）
     * @param shelfItemType             项目类型（1 书籍、2 文件夹、3 文件夹内书籍）
     * @param shelfItemOrder            书架顶层排序位置
     * @param shelfItemOrderInFolder    文件夹内排序位置；非文件夹内为 -1
     * @param shelfItemClass            文件夹名或子项分类；无分类时为 null
     * @return 插入后的自增 id，失败时为 -1
     */
    private long insertShelfItemRow(SQLiteStatement stmt, long bookId,
            int shelfItemType, int shelfItemOrder, int shelfItemOrderInFolder,
            String shelfItemClass, String shelfItemClassPinYin) {
        // Only parameters 1 to 6 are bound. Every other placeholder of the twelve-column shelfitem
        // insert is inserted as NULL.
        stmt.clearBindings();
        // Folder rows pass -1 here because they have no booklist row. In-folder and top-level book
        // rows pass the id returned by insertBookRow.
        stmt.bindLong(1, bookId);
        stmt.bindLong(1 + 1, shelfItemType);
        stmt.bindLong(1 + 2, shelfItemOrder);
        stmt.bindLong(1 + 3, shelfItemOrderInFolder);
        bindNullableString(stmt, 1 + 4, shelfItemClass);
        // shelfItemClassPinYin is not in the method's javadoc. It is stored in the sixth parameter
        // and skipped when empty.
        bindNullableString(stmt, 1 + 5, shelfItemClassPinYin);
        return stmt.executeInsert();
    }
    // ------------------------------------------------------------------
    // 查询逻辑（30 天过滤、退化处理）
    // ------------------------------------------------------------------

    /**
     * 折叠书架项目：30 天内读过的项目保留；遇到其它项目时，
     * 只在结果数量不是 3 的倍数时补入，凑满 3 的倍数后停止。
     *
     * <p>以下情况直接返回原 list，不折叠：
     * <ul>
     *   <li>list 为空或总数 &le; 3。</li>
     *   <li>{@link BookshelfManager#needFold} 为 false。</li>
     *   <li>没有任何项目被保留。</li>
     * </ul>
     *
     * @param list 数据库返回的原始列表（由 {@link #queryShelfItems()} 构建）
     * @return 折叠后的列表；若退化则返回原 list
     */
    private CopyOnWriteArrayList<BookshelfManager.HistoryItem> filterRecentReadItems(CopyOnWriteArrayList<BookshelfManager.HistoryItem> list) {
        LOG.D(TAG, "获取数据库中书架书籍数据");

        CopyOnWriteArrayList<BookshelfManager.HistoryItem> newList = new CopyOnWriteArrayList<BookshelfManager.HistoryItem>();

        // With three or fewer items, folding is switched off globally by resetting the shared
        // needFold flag, and the input is returned unchanged. This includes a null input.
        if (list == null || list.size() <= 3) {
            LOG.D(TAG, "获取数据库中书架书籍数据 没有书籍");
            BookshelfManager.needFold = false;
            return list;
        }

        // When folding is already off, no per-item work is done.
        if (!BookshelfManager.needFold) {
            LOG.D(TAG,
                    "获取数据库中书架书籍数据 不需要折叠");
            return list;
        }

        /*
         * 30 天前的时间点
         */
        Date d = new Date(DATE.getFixedTimeStamp());
        d = DATE.getDateOffsetDay(d, -30);// 获取30天前的日期
        long dateFlag = d.getTime();
        for (BookshelfManager.HistoryItem historyItem : list) {
            if (historyItem.shelfItem == null) {
                continue;
            }
            long lastReadTime = 0;
            boolean isRead = false;
            // A folder is judged by its first book, which is the lowest shelfItemOrderInFolder
            // because queryFolderBooks sorts by that. A folder with no group, or an empty group,
            // is skipped and never enters the result.
            if (historyItem.shelfItem.itemType == 2) {
                if (folderBooks == null) {
                    continue;
                }
                CopyOnWriteArrayList<ShelfBook> folderBookList = folderBooks
                        .get(historyItem.shelfItem.itemName);
                if (folderBookList == null || folderBookList.size() == 0) {
                    continue;
                }
                ShelfBook book = folderBookList.get(0);
                if (book == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(book.mReadTime)) {
                    lastReadTime = Long.parseLong(book.mReadTime);
                }
                if (book.isCurBookRead()) {
                    isRead = true;
                } else {
                    isRead = false;
                }
            } else {

                ShelfBook book = historyItem.book;
                if (book != null) {
                    if (!TextUtils.isEmpty(book.mReadTime)) {
                        lastReadTime = Long.parseLong(book.mReadTime);
                    }
                    if (book.isCurBookRead()) {
                        isRead = true;
                    } else {
                        isRead = false;
                    }
                }
            }
            // 30 天内读过的保留
            if (lastReadTime > dateFlag && isRead) {
                newList.add(historyItem);
                continue;
            }
            // 其它项目只用于补齐到 3 的倍数
            if (newList.size() % 3 == 0) {
                break;
            }
            newList.add(historyItem);
        }

        int size = newList.size();
        LOG.D(TAG,
                "获取数据库中书架书籍数据 30天内阅读过的书总数 size:" + size + ", list.size():" + list.size());

        // When every item was kept, folding is switched off, but the copied list is still
        // returned.
        if (list.size() == size) {
            LOG.D(TAG,
                    "获取数据库中书架书籍数据 所有书籍30天内都阅读过");
            BookshelfManager.needFold = false;
        }

        // Nothing was kept, typically because the first item was old, so the unfolded list is
        // returned and folding is switched off.
        if (size == 0) {
            LOG.D(TAG,
                    "获取数据库中书架书籍数据 没有30天内阅读过的书");
            BookshelfManager.needFold = false;
            return list;
        }
        return newList;
    }

    /**
     * 查询文件夹内的书籍并分组，同时更新 {@link #bookCount}、{@link #completedBookCount}、
     * {@link #unfinishedBookCount}、{@link #finishedReadCount}、{@link #totalCount} 等统计计数器。
     *
     * @return 分组结果；查询失败时返回 null
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> queryFolderBooks() {
        // The local variable shadows the field; reload() assigns the returned map to the field.
        ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> folderBooks = null;
        Cursor cursor = null;
        try {
            // Only in-folder rows (type 3) are read, in folder order, so each group keeps that
            // order. Rows whose shelfItemOrder equals 100000000 are excluded.
            cursor = DBAdapter.getInstance().rawQuery(
                    "select * from shelfitem x "
                            + " left join booklist y "
                            + " on x.shelfItemId= y.id"
                            + " left join book_ext z "
                            + " on y.id= z.book_list_id"
                            + " where shelfItemType = 3"
                            + " and shelfItemType <> 4"
                            + " and shelfItemOrder <> 100000000"
                            + " order by shelfItemOrderInFolder", null);
            folderBooks = new ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>>();
            while (cursor != null && cursor.moveToNext()) {
                // The column index is looked up here only when the cached value is -1. Otherwise
                // the index cached by readShelfItemInfo is reused as the group key column.
                if (shelfItemClassColumn == -1)
                    shelfItemClassColumn = cursor
                            .getColumnIndex("shelfItemId");
                // Rows sharing a key go into one list. The first row seen for a key creates that
                // list, so a folder appears as a key only if it has at least one book.
                String key = cursor.getString(shelfItemClassColumn);
                CopyOnWriteArrayList<ShelfBook> folderBookList = folderBooks.get(key);
                if (folderBookList == null) {
                    folderBookList = new CopyOnWriteArrayList<ShelfBook>();
                    folderBooks.put(key, folderBookList);
                }
                // readBookFromCursor always returns a new object, so the null check below never
                // skips a row.
                ShelfBook book = readBookFromCursor(cursor);
                readResourceColumns(book, cursor);
                if (book != null) {
                    folderBookList.add(book);
                    if (book.mBookId > 0) {
                        bookCount++;
                        // Here, having new chapters counts a book as unfinished, whereas top-level
                        // rows use getOverStatus().
                        if (book.mNewChapter) {
                            unfinishedBookCount++;
                        } else {
                            completedBookCount++;
                        }
                        // Unlike the top-level count, a zero difference alone is enough here;
                        // mHasRead is not consulted.
                        if (book.mTotalChapCount - book.mCurChapIndex == 0) {
                            finishedReadCount++;
                        }
                    }
                    // totalCount ends up as top-level books plus in-folder books, folders
                    // excluded.
                    totalCount++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            Util.close(cursor);
        }
        return folderBooks;
    }

    /**
     * 当且仅当 {@code book.mBookType == 5} 时，
     * 读取资源类型、名称、ID 与版本号列，赋值到 {@link ShelfBook} 对应字段。
     * 列索引仅在首次调用时初始化一次，避免每行重复查列名。
     */
    private void readResourceColumns(ShelfBook book, Cursor cursor) {
        // Null books and non-type-5 books keep whatever resource fields readBookFromCursor already
        // set.
        if (book == null || book.mBookType != 5) {
            return;
        }
        // 首次调用时一次性初始化所有列索引，后续直接复用
        if (resourceTypeColumn == -1) {
            resourceTypeColumn = cursor.getColumnIndex("resource_type");
            resourceNameColumn = cursor.getColumnIndex("resource_name");
            resourceIdColumn = cursor.getColumnIndex("resource_id");
            resourceVersionColumn = cursor.getColumnIndex("resource_version");
        }
        book.mResourceType = cursor.getInt(resourceTypeColumn);
        book.mResourceName = cursor.getString(resourceNameColumn);
        book.mResourceId = cursor.getInt(resourceIdColumn);
        book.mResourceVersion = cursor.getInt(resourceVersionColumn);
    }


    // ------------------------------------------------------------------
    // 加载入口
    // ------------------------------------------------------------------

    private static final String TAG = "shelf_data";

    /**
     * 返回最近一次 {@link #reload()} 得到的书架顶层项目（书籍 + 文件夹）列表。
     *
     * @return 书架所有顶层项目列表
     */
    public CopyOnWriteArrayList<BookshelfManager.HistoryItem> getShelfItems() {
        return shelfItems;
    }

    /**
     * 返回已读取的书籍条目总数减 1。
     *
     * @return 书籍条目总数减 1
     */
    public int getTotalCountMinusOne() {
        // Example: with 4 non-folder rows loaded this returns 3; with none loaded it returns -1.
        return totalCount - 1;
    }

    /**
     * 获取文件夹内书籍分组；调用前需确保已调用 {@link #reload()}。
     *
     * @return 文件夹内书籍分组的并发 Map
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> getFolderBooks() {
        return folderBooks;
    }

    /**
     * 查询 shelfItemClass 等于指定值的所有文件夹内书籍。
     *
     * @param folderName 文件夹名称
     * @return 该文件夹下的所有书籍列表
     */
    public CopyOnWriteArrayList<ShelfBook> queryBooksByClass(String folderName) {
        // The query uses the same joined select as the others but is limited to one folder's books
        // via the bound shelfItemClass. Rows are returned in folder order.
        Cursor cursor = DBAdapter.getInstance().rawQuery(
                "select * from shelfitem x "
                        + " left join booklist y "
                        + " on x.shelfItemId= y.id"
                        + " left join book_ext z "
                        + " on y.id= z.book_list_id"
                        + " where shelfItemType = 3"
                        + " and shelfItemType = 3"
                        + " and shelfItemOrder <> 100000000"
                        + " and shelfItemClass=? order by shelfItemOrderInFolder", new String[] {
                        folderName
                });
        CopyOnWriteArrayList<ShelfBook> list = new CopyOnWriteArrayList<ShelfBook>();
        // Resetting the static sentinel makes readBookFromCursor look up every column index again
        // for this cursor.
        idIdx = -1;
        // A null cursor yields an empty list, never null.
        if (cursor == null) {
            return list;
        }
        // Each row is mapped with readBookFromCursor only; readResourceColumns is not applied.
        // Voice books found here are also appended to playingVoiceBooks, which is not cleared
        // first.
        while (cursor.moveToNext()) {
            ShelfBook book = readBookFromCursor(cursor);
            list.add(book);
        }
        Util.close(cursor);
        return list;
    }

    /**
     * 获取文件夹在查询结果列表中的下标集合。
     *
     * @return 文件夹下标集合
     */
    public HashSet<Integer> getFolderIndexSet() {
        return folderIndexSet;
    }

    /**
     * 返回已完结书籍的计数。
     */
    public int getCompletedBookCount() {
        return completedBookCount;
    }

    /**
     * 返回已读到最后一章的书籍数。
     */
    public int getFinishedReadCount() {
        return finishedReadCount;
    }

    /**
     * 返回未完结书籍的计数。
     */
    public int getUnfinishedBookCount() {
        return unfinishedBookCount;
    }

    /**
     * 返回书架上 bookId &gt; 0 的书籍总数。
     */
    public int getBookCount() {
        return bookCount;
    }

    /**
     * 清空语音书籍子列表，应在每次重新加载书架数据前调用。
     */
    public void clearPlayingVoiceBooks() {
        playingVoiceBooks.clear();
    }

    /**
     * 将当前 Cursor 行映射为 {@link ShelfBook}，并初始化书籍状态。
     * 若书籍类型为语音书（mBookType 27 或 26），同时在 UI 线程将其加入语音书籍子列表。
     *
     * @param cursor 查询结果集，调用方需保证 moveToNext 时调用
     * @return 构建好的书籍对象，包含完整的元数据和下载状态
     */
    public ShelfBook readBookFromCursor(Cursor cursor) {

        final ShelfBook book = new ShelfBook();
        // The index lookup happens only on the first call after a reset, so the per-row cost is
        // just the getters.
        initColumnIndices(cursor);
        book.mID = cursor.getInt(idIdx);
        book.mBookId = cursor.getInt(bookIdIdx);
        book.mBookName = cursor.getString(nameIdx);
        book.mBookType = cursor.getInt(typeIdx);
        // A stored coverusedef of 0 maps to true and any other value to false.
        book.mIsUpdateCover = cursor.getInt(coverUsedefIdx) == 0;
        book.mCoverPath = cursor.getString(coverPathIdx);
        book.mBookPath = cursor.getString(pathIdx);
        book.mNewChapCount = cursor.getInt(newChapCountIdx);
        // mNewChapter is derived rather than stored; any positive newchapcount makes it true.
        book.mNewChapter = (book.mNewChapCount > 0);
        book.mAuthor = cursor.getString(authorIdx);
        book.mReadsummary = cursor.getString(readSummaryIdx);
        book.mReadPosition = cursor.getString(readPositionIdx);
        book.mReadPercent = cursor.getString(readPercentIdx);
        book.mBookClass = cursor.getString(classIdx);
        // Both orders are read as longs. In-folder rows saved by saveShelfItems have a top-level
        // order of -1.
        book.mShelfOrder = cursor.getLong(shelfItemOrderIdx);
        book.mFolderOrder = cursor.getLong(shelfItemOrderInFolderIdx);
        book.mDownTotalSize = cursor.getInt(downTotalSizeIdx);
        book.mResourceId = cursor.getInt(resourceIdIdx);
        book.mResourceName = cursor.getString(resourceNameIdx);
        book.mResourceType = cursor.getInt(resourceTypeIdx);
        book.mResourceVersion = cursor.getInt(resourceVersionIdx);
        book.mQuanPin = cursor.getString(quanPinIdx);
        book.mBookSrc = cursor.getInt(bookSrcIdx);
        book.mCharset = cursor.getString(charsetIdx);
        book.mPinYin = cursor.getString(pinYinIdx);
        book.mReadTime = cursor.getString(readLastTimeIdx);
        book.mReadZoom = cursor.getInt(readZoomIdx);
        book.mReadOffsetX = cursor.getString(readOffsetXIdx);
        book.mReadOffsetY = cursor.getString(readOffsetYIdx);
        book.mISBN = cursor.getString(isbnIdx);
        book.mPublisher = cursor.getString(publisherIdx);
        book.mDRMToken = cursor.getString(publishDateIdx);
        book.mTags = cursor.getString(tagsIdx);
        book.mDownStatus = cursor.getInt(downStatusIdx);
        book.mDownUrl = cursor.getString(downUrlIdx);
        book.mIsDeleteable = cursor.getInt(canDelIdx) > 0;
        book.mShelfOrderWeight = cursor.getInt(shelfWeightIdx);
        book.mShelfHide = cursor.getInt(shelfHideIdx) > 0;
        book.mAutoOrder = cursor.getInt(autoOrderIdx);
        book.mBookOverStatus = cursor.getInt(bookStatusIdx);
        book.mReadTotalTime = cursor.getInt(readTotalTimeIdx);
        book.mLastUploadDate = cursor.getString(extTxt1Idx);
        book.mLastRestoreDate = cursor.getString(lastRestoreDateIdx);
        book.mTotalChapCount = cursor.getInt(totalChapCountIdx);
        book.mCurChapIndex = cursor.getInt(curChapIndexIdx);
        book.mHasRead = cursor.getInt(hasReadIdx);
        book.mCurChapName = cursor.getString(curChapNameIdx);
        book.mKocValue = cursor.getString(kocValueIdx);
        // Only rows with mBookId 0, other than type 29, get an empty BookDownloadState. Every
        // other row, including type-29 rows with mBookId 0, asks DBAdapter.initState for the state
        // by book path.
        if (book.mBookId == 0 && book.mBookType != 29) {
            BookDownloadState bookstatus = new BookDownloadState();
            book.bookStatus = bookstatus;
        } else {
            BookDownloadState bookstatus = DBAdapter.getInstance().initState(
                    book.mBookPath);
            book.bookStatus = bookstatus;
        }

        // For these two types the playing flag and the list append happen inside the Runnable
        // handed to runOnUiThread, not on the calling thread. A caller that reads the list right
        // after loading may therefore not see them yet.
        if (book.mBookType == 27 || book.mBookType == 26) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The book is marked as playing only when the player reports state 3 for its
                    // mBookId.
                    book.mIsPlayingVoice = PlayerController2.getInstance().getStateForBook(book.mBookId) == 3;
                    playingVoiceBooks.add(book);
                }
            });
        }
        return book;
    }

    /**
     * 返回语音书籍子列表。
     */
    public CopyOnWriteArrayList<ShelfBook> getPlayingVoiceBooks() {
        return playingVoiceBooks;
    }

    /**
     * Rebuilds the loaded state in a fixed order. The voice list is cleared first so it reflects
     * only this load. queryShelfItems resets the counters before queryFolderBooks adds to them.
     * folderBooks must be set before filterRecentReadItems, which reads it to judge folders.
     */
    public void reload() {
        clearPlayingVoiceBooks();
        CopyOnWriteArrayList<BookshelfManager.HistoryItem> items = queryShelfItems();
        folderBooks = queryFolderBooks();
        shelfItems = filterRecentReadItems(items);
    }

    /**
     * 先清空书架表，再把全部顶层书架项目（含文件夹内书籍）重新写入。
     *
     * <p>排序槽位：顶层项目从 1000001 起依次编号；文件夹内书籍从 1000001 起依次编号，
     * 其顶层位置为 -1。列表为空时不提交事务。
     *
     * @param shelfItems 当前全部顶层书架项目列表，包含文件夹和书籍
     */
    public void saveShelfItems(List<BookshelfManager.HistoryItem> shelfItems) {
        final DBAdapter db = DBAdapter.getInstance();
        // Clearing and all inserts run in one transaction, so a failure part-way leaves the
        // earlier contents in place.
        db.beginTransaction();
        try {
            db.clearBookShelfTable();
            // An empty or null list returns before setTransactionSuccessful. endTransaction in the
            // finally block then rolls the clear back, and initRecordBean below is not reached.
            if (shelfItems == null || shelfItems.size() == 0) {
                return;
            }

            // Both statements are compiled once and reused for every row. The insert helpers clear
            // their bindings before each use.
            final String shelfItemSql = "insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement shelfItemStatement = db.compileStatement(shelfItemSql);

            final String bookListSql = "insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            SQLiteStatement booklistStatement = db.compileStatement(bookListSql);

            int itemCount;
            int inFolderCount;

            // The top-level counter is incremented before each item, so the first item gets slot
            // 1000001, the next 1000002, and so on.
            itemCount = 1000000;
            Iterator<BookshelfManager.HistoryItem> iterator = shelfItems.iterator();
            while (iterator.hasNext()) {
                BookshelfManager.HistoryItem historyItem = iterator.next();
                itemCount++;
                if (historyItem.shelfItem.itemType == 2) {
                    // Each folder restarts its in-folder numbering. Example: [book, folder with 2
                    // books, book] gives top-level slots 1000001, 1000002 and 1000003, while the
                    // folder's books get in-folder slots 1000001 and 1000002.
                    inFolderCount = 1000000;
                    for (ShelfBook book : historyItem.bookList) {
                        // shelfItemOrderInFolder
                        long mBookID = insertBookRow(booklistStatement, book, historyItem.shelfItem.itemName);
                        insertShelfItemRow(shelfItemStatement,
                                mBookID,
                                3, -1,
                                inFolderCount++,
                                historyItem.shelfItem.itemName,
                                historyItem.shelfItem.getPinyin());
                    }
                    // shelfItemOrder
                    insertShelfItemRow(shelfItemStatement,
                            -1,
                            2,
                            itemCount,
                            -1,
                            historyItem.shelfItem.itemName,
                            historyItem.shelfItem.getPinyin());
                } else {
                    // A top-level book is stored as a type-1 row whose class is the item's
                    // itemName.
                    long mBookID = insertBookRow(booklistStatement, historyItem.book, historyItem.shelfItem.itemName);
                    insertShelfItemRow(shelfItemStatement,
                            mBookID,
                            1,
                            itemCount, -1,
                            historyItem.shelfItem.itemName,
                            historyItem.shelfItem.getPinyin());

                }
            }
            // Only reached when every insert ran without throwing. An exception is logged and the
            // whole rewrite, including the clear, is rolled back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always closes the transaction, committing only if it was marked successful above.
            db.endTransaction();
        }
        // Runs after a completed or a failed rewrite, but not after the early return for an empty
        // list.
        BookshelfManager.getRecordManager().initRecordBean();
    }

}
