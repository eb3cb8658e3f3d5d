/*
 * Keeps one comic's open state: its DBAdapter record, the chapter list parsed from paints.list,
 * the chapter and page position, and time spent reading. load fills the record, may adopt the
 * saved position, then reads the list from disk or downloads it and re-reads it. Chapter downloads
 * go through CartoonHeadManager keyed by the chapter file path, which getHead and
 * ChapterLoader.reset reuse. Page decodes run on BackgroundTaskExecutor and are stamped with
 * PageLoader tokens, so cancel drops late results. Position reaches the database only through
 * saveProgress, which pause, close and setReadPosition call.
 */
package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.SystemClock;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadTask;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.model.CartoonTaskInfo;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 一本打开中的漫画：书库记录、章节目录（paints.list）、当前位置，以及章节文件与页面图片的加载。
 * <p>
 * 章节文件经 CartoonHeadManager 下载，下好后发 910017（章节头）；页面图片从章节文件里解出，
 * 成功发 910015、失败发 910016（CartoonDownloadResult）。目录载入成功发 910008，失败发 910009。
 * 收费章节交给 AutoOrderManager 下单，未付费时不会下到章节文件。
 * </p>
 */
public class CartoonBookSession {

    /**
     * Each URL ends in "bookId=", so the id is appended directly; downloadChapter then adds
     * "&chapterId=N" and passes the result through URL.appendURLParam.
     */
    public static final String URL_PAINT_LIST = URL.URL_BASE_PHP + "/zyapi/cartoon/paints?bookId=";
    public static final String URL_CHAPTER = URL.URL_BASE_PHP + "/zyapi/cartoon/chapter?bookId=";
    public static final String URL_CHAPTER_ORDER = URL.URL_BASE_PHP + "/zyapi/cartoon/order?bookId=";

    private final String bookId;
    private BookItem bookItem;
    /**
     * Stays null until readPaintList parses a list; getChapter, getTitle, isLastChapter and the
     * percent math all fall back when it is null.
     */
    private ParserPaints paints;
    private boolean giftAvailable;
    private boolean opened;
    /**
     * Uptime in ms when the current reading stretch began; 0 means no stretch is being timed.
     */
    private long readStart;
    /**
     * Sum in ms of finished reading stretches, added to by onFocusLost.
     */
    private long readDuration;

    /** 当前章节 id（从 1 起，即章节序号） */
    public int chapterId;
    /** 当前页在章节里的序号（从 1 起） */
    public int pageIndex;
    /** 已读到本章第几页（与 pageIndex 同步） */
    public int pageCount;
    /** 正在下载的章节，0 表示没有 */
    public int loadingChapterId;

    public final ReadTipSetting readTipSetting = new ReadTipSetting();
    /**
     * ChapterLoader is an inner class because reset also clears this session's loadingChapterId.
     */
    public final ChapterLoader chapterLoader = new ChapterLoader();
    /**
     * PageLoader is shared by loadPage's background tasks and by cancel on the caller's thread.
     */
    public final PageLoader pageLoader = new PageLoader();
    public final PageState pageState = new PageState();
    public final PageViewState pageView = new PageViewState();

    public CartoonBookSession(String bookId, int chapterId, int pageIndex) {
        this.bookId = bookId;
        // Values below 1 are raised to 1, so (0, 0) starts at chapter 1, page 1; pageCount starts
        // equal to pageIndex.
        this.chapterId = chapterId < 1 ? 1 : chapterId;
        this.pageIndex = pageIndex < 1 ? 1 : pageIndex;
        this.pageCount = this.pageIndex;
    }

    // ------------------------------------------------------------------ 生命周期

    /** 读书库记录与本地目录；本地没有目录时向服务端取 */
    public void load() {
        // A non-numeric bookId or a failed query leaves bookItem null, which turns off
        // saveProgress and bookmarks.
        try {
            bookItem = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        } catch (Exception e) {
            bookItem = null;
        }
        // Only a stored position carrying the "$##" marker used by currentPosition is trusted;
        // pos[0] is taken as the chapter and pos[1] as the page.
        if (bookItem != null && !STR.isEmpty(bookItem.mReadPosition) && bookItem.mReadPosition.contains("$##")) {
            int[] pos = CartoonBookUtils.parsePageSize(bookItem.mReadPosition);
            // The saved position replaces only the default start (chapter ≤ 1 and page ≤ 1), so a
            // session created for chapter 5, page 3 keeps that spot.
            if (chapterId <= 1 && pageIndex <= 1) {
                chapterId = pos[0];
                pageIndex = pos[1];
                pageCount = pageIndex;
            }
        }
        // When the list is on disk, 910008 is posted at once on the calling thread; the network is
        // used only when the file is missing, empty or fails to parse.
        if (!readPaintList()) {
            fetchPaintList();
        } else {
            APP.sendEmptyMessage(910008);
        }
    }

    public void open() {
        opened = true;
        CartoonHelper.setCurrentBook(this);
        CartoonHelper.setReaderActive(true);
        // load runs only while bookItem is null, so reopening a session already loaded keeps its
        // current list and position; reload forces a fresh read.
        if (bookItem == null) {
            load();
        }
    }

    /** 同一本书重新定位：重读记录与目录 */
    public void reload() {
        // Cancelling first drops page results for the old position, and reset detaches any chapter
        // download before the list and position are read again.
        pageLoader.cancel();
        chapterLoader.reset();
        load();
    }

    public void pause() {
        // The reading stretch is stopped before saving.
        onFocusLost();
        saveProgress();
    }

    public void release() {
        pageLoader.cancel();
        chapterLoader.reset();
    }

    public void close() {
        // Progress is saved before release; readerActive stays true until
        // CartoonHelper.resetState.
        saveProgress();
        release();
        opened = false;
        CartoonHelper.setCurrentBook(null);
    }

    public void onReadStart() {
        // Repeated calls while timing do not restart the stretch.
        if (readStart == 0) {
            readStart = SystemClock.uptimeMillis();
        }
    }

    public void onFocusLost() {
        if (readStart != 0) {
            // For example, a stretch from 10000 to 25000 ms adds 15000 ms.
            // SystemClock.uptimeMillis does not advance during deep sleep.
            readDuration += SystemClock.uptimeMillis() - readStart;
            readStart = 0;
        }
    }

    /** 本次打开累计的阅读时长（秒） */
    public int getReadDuration() {
        // Includes the stretch still running; the integer division truncates, so 15999 ms reports
        // 15 s.
        long total = readDuration + (readStart == 0 ? 0 : SystemClock.uptimeMillis() - readStart);
        return (int) (total / 1000);
    }

    // ------------------------------------------------------------------ 目录

    private boolean readPaintList() {
        try {
            // Any failure here returns false, including a missing file or bad JSON, and load then
            // falls back to fetchPaintList.
            String text = CartoonBookUtils.readFileToString(PATH.getPaintListPath(bookId));
            if (STR.isEmpty(text)) {
                return false;
            }
            // The same text is parsed twice: once into ParserPaints and once as raw JSON for the
            // attribute object. If this line succeeds and the JSON parse below throws, paints
            // keeps the new list even though false is returned.
            paints = CartoonBookUtils.parseParserPaints(text);
            JSONObject attr = new JSONObject(text).optJSONObject(CartoonBookUtils.ATTR_KEY);
            // A missing attribute object or a missing "gift" key gives false.
            giftAvailable = attr != null && attr.optBoolean("gift");
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private void fetchPaintList() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                // event 0 reports an error, event 5 delivers the list text
                if (event == 0) {
                    APP.sendEmptyMessage(910009);
                } else if (event == 5) {
                    // Downloaded text is written to disk and then read back through readPaintList,
                    // so both sources share one parser; a failed write reports 910009 even when
                    // the text itself was valid.
                    if (savePaintList((String) data) && readPaintList()) {
                        APP.sendEmptyMessage(910008);
                    } else {
                        APP.sendEmptyMessage(910009);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_PAINT_LIST + bookId));
    }

    private boolean savePaintList(String text) {
        // Empty text is rejected, so an empty list file is never written.
        if (STR.isEmpty(text)) {
            return false;
        }
        String path = PATH.getPaintListPath(bookId);
        FILE.createDir(new File(path).getParent());
        FileOutputStream out = null;
        // Overwrites any previous list file with the UTF-8 bytes; true is returned before finally
        // runs, so an error on close is ignored and does not change the result.
        try {
            out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** index 从 0 起 */
    public CartoonPaint getChapter(int index) {
        // chapterId is 1-based, so callers pass chapterId - 1, as downloadChapter does.
        return paints == null ? null : paints.get(index);
    }

    public String getChapterName(int index) {
        CartoonPaint paint = getChapter(index);
        return paint == null ? "" : paint.mPaintName;
    }

    public boolean isLastChapter() {
        // The larger of the loaded entries and the declared total is used, so a partial list does
        // not mark the end early; for example, with 20 entries, a total of 50 and chapter 20, the
        // result is false. A total of 0 always gives false.
        int total = paints == null ? 0 : Math.max(paints.getSize(), paints.mCartoonTotalPaint);
        return total > 0 && chapterId >= total;
    }

    /** 连载状态 cs 为 "1" 表示已完结 */
    public boolean isBookFinished() {
        return paints != null && "1".equals(paints.mCartoonStatus);
    }

    public boolean isGiftAvailable() {
        return giftAvailable;
    }

    // ------------------------------------------------------------------ 书本信息

    public String getBookId() {
        return bookId;
    }

    public String getCartoonId() {
        return bookId;
    }

    public long getNumericBookId() {
        try {
            // A non-numeric id yields 0, which isSubscribed treats as not subscribed.
            return Long.parseLong(bookId);
        } catch (Exception e) {
            return 0;
        }
    }

    public BookItem getBookItem() {
        return bookItem;
    }

    public BookItem getBook() {
        return bookItem;
    }

    public BookItem getBookInfo() {
        return bookItem;
    }

    public String getTitle() {
        if (paints != null && !STR.isEmpty(paints.mCartoonName)) {
            return paints.mCartoonName;
        }
        return bookItem == null ? "" : bookItem.mName;
    }

    public String getCategory() {
        return paints == null ? "" : paints.mCartoonAuthor;
    }

    public String getCartoonPath() {
        return bookId;
    }

    /** 来源：书库记录里的 mBookSrc */
    public int getSrc() {
        return bookItem == null ? 0 : bookItem.mBookSrc;
    }

    public int getSourceType() {
        return getSrc();
    }

    /** 在书架上：书库里有、且不是打开时临时插入的 */
    public boolean isInBookshelf() {
        // mID > 0 means the record has a database row; the book still counts as off the shelf
        // while CartoonHelper's newBookAdded flag is set.
        return bookItem != null && bookItem.mID > 0 && !CartoonHelper.isAddShelfEnabled();
    }

    /** 设了自动订阅（自动购买下一章） */
    public boolean isSubscribed() {
        // The long id is narrowed to int before AutoOrderManager is asked.
        int bid = (int) getNumericBookId();
        return bid != 0 && AutoOrderManager.isAutoOrderBook(bid);
    }

    /** 开启这本漫画的更新提醒 */
    public void enableNotification() {
        // The key is per book, so each comic keeps its own reminder flag.
        SPHelper.getInstance().setBoolean("cartoon_update_notify_" + bookId, true);
    }

    // ------------------------------------------------------------------ 位置

    public int getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterId;
    }

    public int getCurrentChapterId() {
        return chapterId;
    }

    public int getCurrentChapter() {
        return chapterId;
    }

    public int getPaintId() {
        return chapterId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageId() {
        return pageIndex;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public int getReadProgress() {
        return pageIndex;
    }

    /** 形如 "章-页" */
    public String getChapterKey() {
        return chapterId + "-" + pageIndex;
    }

    public int getChapterIndexOfKey(String key) {
        return parseKey(key, 0);
    }

    public int getPageIndexOfKey(String key) {
        return parseKey(key, 1);
    }

    /**
     * For example, "3-12" gives chapter 3 and page 12; a null key, a missing part or a non-number
     * gives 1.
     */
    private static int parseKey(String key, int part) {
        try {
            return Integer.parseInt(key.split("-")[part]);
        } catch (Exception e) {
            return 1;
        }
    }

    public void setCurrentPosition(int chapterId, int pageIndex) {
        // Unlike the constructor, no values are clamped and nothing is saved.
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.pageCount = pageIndex;
    }

    public void setCurrentIndex(int chapterId, int pageIndex) {
        setCurrentPosition(chapterId, pageIndex);
    }

    public void setReadPosition(int chapterId, int pageIndex) {
        setCurrentPosition(chapterId, pageIndex);
        saveProgress();
    }

    /** 位置写回书库 */
    public void saveProgress() {
        // Without a record nothing is written, including the in-memory position.
        if (bookItem == null) {
            return;
        }
        CartoonBookUtils.setReadPosition(bookItem, chapterId, pageIndex);
        int total = paints == null ? 0 : paints.getSize();
        if (total > 0) {
            // The percent counts chapters only and is capped at 1; for example, chapter 5 of 20
            // gives 0.25. Without a list, the old percent is kept.
            bookItem.mReadPercent = Math.min(1f, chapterId / (float) total);
        }
        bookItem.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(bookItem);
    }

    /** 云端进度比本地的新（靠后） */
    public boolean isNewerProgress(String readPosition) {
        // Compares the chapter first, then the page: "$##3-10##$" against a local 3-5 is newer,
        // 2-99 against 3-1 is not, and an equal position is not newer.
        if (STR.isEmpty(readPosition) || !readPosition.contains("$##")) {
            return false;
        }
        int[] pos = CartoonBookUtils.parsePageSize(readPosition);
        return pos[0] > chapterId || (pos[0] == chapterId && pos[1] > pageIndex);
    }

    /** 记下看到的页（已下载的章节在本地，可离线看） */
    public void recordPaint(CartoonPaintHead head, String cartoonId, int paintId, int pageId) {
        // Reports for other books are ignored.
        if (!bookId.equals(cartoonId)) {
            return;
        }
        setCurrentPosition(paintId, pageId);
        // The chapter header's book name only fills a record name that is empty; it never
        // overwrites one.
        if (head != null && bookItem != null && !STR.isEmpty(head.mBookName) && STR.isEmpty(bookItem.mName)) {
            bookItem.mName = head.mBookName;
        }
    }

    // ------------------------------------------------------------------ 书签

    private String currentPosition() {
        // Same "$##chapter-page##$" form that load checks for and that bookmarks store.
        return "$##" + chapterId + "-" + pageIndex + "##$";
    }

    public boolean isBookmarkEnabled() {
        return bookItem != null && bookItem.mID > 0;
    }

    public boolean isBookmarkExist() {
        return hasBookmark(currentPosition());
    }

    public boolean hasBookmark(String position) {
        if (bookItem == null || STR.isEmpty(position)) {
            return false;
        }
        // The position is parsed and rebuilt so the lookup string has the stored form, whatever
        // spacing the input had.
        int[] pos = CartoonBookUtils.parsePageSize(position);
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookItem.mID, "$##" + pos[0] + "-" + pos[1] + "##$");
    }

    public boolean addBookmark(String chapterName) {
        // Refused for books without a database row and for a position already bookmarked; true
        // only when the insert returns a positive id.
        if (!isBookmarkEnabled() || isBookmarkExist()) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = bookItem.mID;
        mark.mPositon = currentPosition();
        mark.mSummary = (chapterName == null ? "" : chapterName) + " " + pageIndex;
        mark.mDate = System.currentTimeMillis();
        int total = paints == null ? 0 : paints.getSize();
        // Same chapter-only percent as saveProgress; 0 when no list is loaded.
        mark.mPercent = total > 0 ? Math.min(1f, chapterId / (float) total) : 0f;
        return DBAdapter.getInstance().insertBookMark(mark) > 0;
    }

    // ------------------------------------------------------------------ 章节与页面

    /**
     * 下载一章的章节文件；已在本地时直接报已下好。免费章节直接下，收费章节交给 AutoOrderManager 下单。
     */
    public void downloadChapter(String paintPath, int chapterIndex, int type, int eventType) {
        if (chapterIndex < 1) {
            return;
        }
        String filePath = CartoonHelper.getChapterFilePath(bookId, chapterIndex);
        CartoonTaskInfo info = new CartoonTaskInfo(bookId, chapterIndex, filePath, eventType);
        CartoonPaint paint = getChapter(chapterIndex - 1);
        // A chapter counts as free when its file already exists, when the list has no entry for
        // it, or when it is free or bought; then requestUrl is empty and only the chapter URL set
        // below is used.
        boolean free = FILE.isExist(filePath) || paint == null || paint.isFree || paint.isBuy;
        String requestUrl = free ? "" : URL.appendURLParam(URL_CHAPTER_ORDER + bookId + "&chapterId=" + chapterIndex + "&save_assets=0");
        CartoonDownloadTask task = new CartoonDownloadTask(requestUrl, info);
        task.setUrl(URL.appendURLParam(URL_CHAPTER + bookId + "&chapterId=" + chapterIndex));
        FILE.createDir(paintPath);
        // Both markers are set before the task starts so ChapterLoader.reset can detach it by the
        // same chapter id.
        loadingChapterId = chapterIndex;
        chapterLoader.loading = chapterIndex;
        CartoonHeadManager.getInstance().addTask(task);
        // The task is started by file path, the same key that getHead and ChapterLoader.reset use.
        CartoonHeadManager.getInstance().startTask(filePath);
    }

    /** 章节头已在内存或本地时直接取 */
    public CartoonPaintHead getHead(int chapterIndex) {
        // May return null, which CartoonHelper.isChapterReady reads as the chapter not being
        // ready.
        return CartoonHeadManager.getInstance().loadHead(CartoonHelper.getChapterFilePath(bookId, chapterIndex));
    }

    public void onPageShown(CartoonPaintHead.Page page, int eventType) {
        loadPage(page, eventType);
    }

    /**
     * 从章节文件解出一页图片（后台线程），结果以 910015 / 910016 发出
     */
    public void loadPage(final CartoonPaintHead.Page page, int eventType) {
        // Pages without an owning header are ignored, since the chapter id comes from the owner.
        if (page == null || page.owner == null) {
            return;
        }
        final int chapId = page.owner.mChapID;
        final String filePath = CartoonHelper.getChapterFilePath(bookId, chapId);
        // The token is taken on the calling thread before the task is queued, so a cancel issued
        // after this call also covers this request.
        final int token = pageLoader.next();
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodePage(filePath, page);
                // The check comes after decoding, so a cancelled request still decodes but posts
                // nothing.
                if (pageLoader.isCancelled(token)) {
                    return;
                }
                CartoonDownloadResult result = new CartoonDownloadResult(bookId, chapId, page.index, bitmap);
                // A failed decode still posts a result, carrying a null bitmap with 910016.
                APP.sendMessage(bitmap != null ? 910015 : 910016, result);
            }
        });
    }

    /**
     * page.height 为图片在章节文件里的序号；切片页（sortOrder..width 为纵向范围）只解那一段
     */
    private static Bitmap decodePage(String filePath, CartoonPaintHead.Page page) {
        try {
            byte[] data = cartcore.decodePage(filePath, page.height);
            if (data == null) {
                return null;
            }
            // A page is a slice when it starts below the top (sortOrder > 0) or when width is set
            // and differs from pageLimit. For example, sortOrder 0 with width equal to pageLimit
            // at 1200 decodes the whole image, while sortOrder 1200 with width 2400 decodes rows
            // 1200 to 2400.
            boolean slice = page.sortOrder > 0 || (page.width > 0 && page.width != page.pageLimit);
            if (!slice) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, CartoonBookUtils.getDecodeOptions());
            }
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
            try {
                // The bottom is clamped to the real image height, so a range past the image end
                // stops at its last row.
                int bottom = Math.min(page.width, decoder.getHeight());
                return decoder.decodeRegion(new Rect(0, page.sortOrder, decoder.getWidth(), bottom), CartoonBookUtils.getDecodeOptions());
            } finally {
                // Recycled in finally so the decoder's native memory is freed even when
                // decodeRegion throws.
                decoder.recycle();
            }
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    /** 阅读提示（如“下一话”提示）的开关 */
    public static class ReadTipSetting {
        private boolean displayTip = true;

        public void setDisplayTip(boolean display) {
            displayTip = display;
        }

        public boolean isDisplayTip() {
            return displayTip;
        }
    }

    /** 章节加载状态 */
    public class ChapterLoader {
        int loading;

        /**
         * If a chapter is loading, its CartoonHeadManager task is detached by file path; both
         * loading markers then return to 0.
         */
        public void reset() {
            if (loading > 0) {
                CartoonHeadManager.getInstance().detachTask(CartoonHelper.getChapterFilePath(bookId, loading));
            }
            loading = 0;
            loadingChapterId = 0;
        }
    }

    /** 页面图片加载：cancel 之后，已发出的加载结果被丢弃 */
    public static class PageLoader {
        /**
         * generation counts issued requests, and cancelledBefore holds the generation at the last
         * cancel. For example, loads 1, 2 and 3 followed by cancel set cancelledBefore to 3, so
         * all three are dropped, while the next load gets 4 and is kept.
         */
        private int generation;
        private int cancelledBefore;

        /**
         * Synchronized because next and cancel run on the caller's thread while isCancelled runs
         * on background threads.
         */
        synchronized int next() {
            return ++generation;
        }

        synchronized boolean isCancelled(int token) {
            return token <= cancelledBefore;
        }

        public synchronized void cancel() {
            cancelledBefore = generation;
        }
    }

    /** 翻页状态：是否已翻过页、最后看的页 */
    public static class PageState {
        public int lastChapterId;
        public int lastPageIndex;
        public boolean turned;

        public void reset() {
            lastChapterId = 0;
            lastPageIndex = 0;
            turned = false;
        }
    }

    /** 页面视图的加载状态 */
    public static class PageViewState {
        public boolean loading;

        public void resetLoading() {
            loading = false;
        }
    }
}
