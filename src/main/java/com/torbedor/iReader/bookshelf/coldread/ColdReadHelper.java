/*
 * Decides, at cold start, whether to reopen the user's last-read book automatically, and supplies
 * the "continue reading" book for the welfare page and for TTS playback. Static flags shared
 * across the app gate this: canAutoOpen reads coldOpenBlocked and hasRealRead, and onBookOpened
 * sets hasRealRead. initColdOpenBook fetches the cold-open config over HTTP, and tryAutoOpen then
 * checks the latest history record against day, daily-duration, total-duration and shelf
 * thresholds before openBookFromHistory launches the reader. Other helpers read the history and
 * task databases to pick books by recent reading time, build signed config and book-list requests,
 * and set floating-view bounds from device insets.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.CacheFileUtils;
import com.dj.cihuai.file.FileUtils;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ColdStartOpenBookConfig;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.model.ReadHistoryWelfareModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static state and static methods, so every caller in the process shares the same
 * flags.
 */
public class ColdReadHelper {
    public static final int SOURCE_COLD_START = 1;

    /**
     * Tag for every log line written by this class.
     */
    public static final String LOG_TAG = "ContinueRead";
    /**
     * Combined with a day count and today's date, so each (days, date) pair gets its own
     * preference key and a new date starts unclicked.
     */
    public static final String TODAY_CLICKED_KEY_PREFIX = "SP_KEY_TODAY_CLICKED";
    public static final int ACTIVE_BOOK_LIMIT = 2;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int MIN_READ_SECONDS = 5 * 60;
    public static final int NONE = 0;
    public static final String CONTINUE_READ_AB_KEY = "continue_read_ab";
    public static int defaultLookbackDays = 2;
    /**
     * Value restored into openMode by resetOpenMode.
     */
    public static int defaultOpenMode = 1;
    /**
     * Written by onBookOpened; while true, canAutoOpen returns false.
     */
    public static boolean hasRealRead = false;
    /**
     * Set true only at the end of initDeviceParams, after the floating-layout bounds are written.
     */
    public static boolean initialized = false;
    public static boolean ttsAutoStart = false;
    public static int bottomInset = 0;
    public static String recBookType = "coldOpenRecBook";
    /**
     * Checked first by canAutoOpen; when true, it blocks auto-open whatever hasRealRead holds.
     */
    public static boolean coldOpenBlocked = false;
    /**
     * Set by requestColdOpen and cleared at the start of initColdOpenBook; volatile so a write on
     * one thread is visible to reads on another.
     */
    public static volatile boolean coldOpenPending = false;
    public static boolean hasReadAction = false; // 已有阅读行为时福利页不再返回继续阅读书籍
    public static int openMode;
    /**
     * True for about 500 ms after openBookFromHistory hands the book to the reader, then cleared
     * by a delayed runnable.
     */
    public static boolean openingBook = false;
    private static boolean coldReadActive = false;
    private static boolean floatViewHidden = false;
    private static boolean shortPlayMode = false;

    public static boolean isShortPlayMode() {
        return shortPlayMode;
    }

    public static void setShortPlayMode(boolean v) {
        shortPlayMode = v;
    }

    public static boolean isColdReadActive() {
        return coldReadActive;
    }

    public static void setColdReadActive(boolean active) {
        coldReadActive = active;
    }

    public static boolean isFloatViewHidden() {
        return floatViewHidden;
    }

    /**
     * Only hiding acts on the float view manager; passing false clears the flag but does not show
     * the view again.
     */
    public static void setFloatViewHidden(boolean hidden) {
        floatViewHidden = hidden;
        // 标记隐藏时同时隐藏浮窗
        if (hidden) {
            TtsFloatViewManager.getInstance().hideFloatView(false);
        }
    }

    public static void resetOpenMode() {
        openMode = defaultOpenMode;
    }


    /**
     * Returns true only when cold-open is not blocked and no real read has been recorded.
     */
    public static boolean canAutoOpen() {
        if (coldOpenBlocked) {
            return false;
        }
        if (hasRealRead) {
            return false;
        }
        return true;
    }

    /**
     * Negative insets are clamped to zero before use; for example bottom -10 and status bar 60
     * give a bottom inset of 0 and a top boundary of 60 plus 96 dp converted to pixels.
     */
    public static void initDeviceParams(int bottom, int topStatusBarHeight) {
        int deviceBottomInset = bottom; //底部导航高度
        int statusBarHeight = topStatusBarHeight; //顶部状态栏高度

        if (deviceBottomInset < 0) deviceBottomInset = 0;
        if (statusBarHeight < 0) statusBarHeight = 0;

        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "冷启动初始化设备参数：底部导航高度是：" + deviceBottomInset + "--顶部状态栏高度是：" + statusBarHeight);
        }

        // The floating layout may not move above the status bar plus a 96 dp margin.
        FloatingLayout.topBoundary = statusBarHeight + Util.dipToPixel2(96);
        // The bottom offset is the navigation inset plus the layout's default offset, so the view
        // stays clear of the navigation bar.
        FloatingLayout.bottomOffset = deviceBottomInset + FloatingLayout.defaultBottomOffset;

        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG,
                    "冷启动初始化设备参数：顶部边界：" + FloatingLayout.topBoundary + "--底部边界：" + FloatingLayout.getBottomBoundary());
        }

        initialized = true;
        // Passes the value of isShortViewEnabled, which is currently the constant false.
        TtsFloatViewManager.getInstance().setShortViewEnabled(isShortViewEnabled());
    }

    // 本地配置：是否展示 tts 悬浮窗
    public static boolean isFloatViewEnabled() {
        // Returns the constant false, so showFloatForBook returns at its first check.
        return false;
    }

    /**
     * 本地配置：开书成功后是否切换为短组件
     */
    public static boolean isShortViewEnabled() {
        // Returns the constant false, so onBookOpened never takes its switch-to-short-view branch
        // and initDeviceParams passes false.
        return false;
    }

    /**
     * 当书籍打开成功后，如满足条件展示悬浮窗
     */
    public static void showFloatForBook(BookItem bookItem) {
        // Guards run in order: feature switch, null book, then cartoon books, which never get the
        // float view.
        if (!isFloatViewEnabled()) return;
        if (bookItem == null) return;
        if (bookItem.isCartoon()) return;
        TtsFloatViewManager.getInstance().showFloatView(bookItem);
    }

    /**
     * 请求冷启动开书
     */
    public static void requestColdOpen() {
        // The pending flag is set before the message is posted; initColdOpenBook clears it when it
        // runs.
        coldOpenPending = true;
        APP.sendEmptyMessage(920054);
    }

    /**
     * Builds the reader Bundle from a history record (book id, optional path, chapter index,
     * position, source tag) and asks the reader to start TTS on open.
     */
    private static void openBookFromHistory(ReadHistoryModel historyModel, String readFrom) {

        if (historyModel == null) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // A non-numeric bookId throws NumberFormatException here; the catch below logs it and
            // nothing is opened.
            bundle.putInt("BookId", Integer.parseInt(historyModel.bookId));

            // The path is added only when it passes FileUtils.isBookPathValid; otherwise only the
            // id identifies the book.
            if (FileUtils.isBookPathValid(historyModel.bookPath)) {
                bundle.putString(Activity_BookBrowser_TXT.BOOK_PATH, historyModel.bookPath);
            }

            bundle.putString(Activity_BookBrowser_TXT.RESOURCETYPE, BookEntrance.DEFAULT_RESOURCE_TYPE);
            bundle.putInt(Activity_BookBrowser_TXT.CHAP_ID, historyModel.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.CHAP_POS, historyModel.readposition);
            bundle.putString(Activity_BookBrowser_TXT.FROM, readFrom);
            bundle.putBoolean(Activity_BookBrowser_TXT.TTS_BEGIN, true);

            // 当前不在阅读页时才打开书籍
            if (APP.getCurrActivity() != null && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
                APP.mCurOpenReadFrom = "冷启动自动开书";
                PluginRely.openBook(bundle, true);
                // Marks the open as in progress; the runnable posted next resets it after 500 ms.
                openingBook = true;
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openingBook = false;
                    }
                }, 500L);
            } else {
                LOG.D(LOG_TAG, "abTestOpenBook:当前在阅读页不打开书籍");
            }


        } catch (Exception e) {
            LOG.E(LOG_TAG, "abTestOpenBook:打开书籍异常:" + e.getMessage());
        }
    }

    /**
     * With needOpenTTS, a book whose file exists and whose BookItem is known goes straight to
     * openTts; otherwise the book is opened by id and WidgetUtil.needOpenTTSOnOpenBookSuccess asks
     * for playback after a successful open. Without needOpenTTS, playback starts only in the first
     * case, and nothing happens otherwise.
     */
    public static void openHistoryBook(ReadHistoryModel model, BookItem curBook, boolean needOpenTTS) {

        if (needOpenTTS) {
            if (curBook != null && FILE.isExist(model.bookPath)) {
                // 书籍文件存在，直接打开tts
                openTts(model, curBook);
            } else {
                // 书籍文件不存在，打开书成功后再播放
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                // Same chapter and position keys as openBookFromHistory, but no TTS_BEGIN key; the
                // WidgetUtil flag set above requests TTS instead.
                Bundle bundle = new Bundle();
                if (FileUtils.isBookPathValid(model.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.BOOK_PATH, model.bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.CHAP_ID, model.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.CHAP_POS, model.readposition);
                // 打开书籍
                BookEntrance.openBookById(model.getBookIdInt(), bundle);

            }
        } else {
            if (curBook != null && FILE.isExist(model.bookPath)) {
                openTts(model, curBook);
            }
        }
    }

    /**
     * 记录一次开书事件，为 true 时广播 action_has_real_read
     */
    public static void onBookOpened(boolean hasRealRead) {
        // The argument overwrites the static flag, so a call with false clears an earlier true and
        // lets canAutoOpen pass again unless coldOpenBlocked is set.
        ColdReadHelper.hasRealRead = hasRealRead;
        if (hasRealRead) {
            Intent intent = new Intent();
            intent.setAction("action_has_real_read");
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "开书成功，准备关闭继续阅读");
            }
            // The broadcast goes through LocalBroadcastManager, so only receivers inside this app
            // process get action_has_real_read.
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);

            if (isShortViewEnabled()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(LOG_TAG, "开书成功，切换为短组件");
                }
                TtsFloatViewManager.getInstance().switchToShortView();
            }
        }
    }

    // 数值不为空且大于等于要求值
    private static boolean isAtLeast(Integer actual, Integer required) {
        // A null value counts as not reached; the comparison is inclusive, so 30 against 30 is
        // true.
        return actual != null && actual >= required;
    }

    /**
     * Counts as enough when at least 30 seconds were read; null means no data and fails.
     */
    private static boolean hasReadEnough(Integer seconds) {
        return isAtLeast(seconds, 30);
    }

    /**
     * Opens the book only when the record passes every gate in order: not TTS, listening, album,
     * short play or cartoon; not finished; read within the allowed days; the last reading date's
     * duration above the threshold; total time above the threshold; and on the shelf if the config
     * requires it. Any failed gate returns without opening.
     */
    private static void tryAutoOpen(String readFrom, ReadHistoryModel lastReadModel, ColdStartOpenBookConfig config) {

        // 跳过听书、专辑、短剧和漫画
        if (!"true".equals(lastReadModel.isLastReadStatusTTS)
                && !lastReadModel.isTingOrAlbum()
                && !lastReadModel.isShortPlay()
                && !lastReadModel.isCartoon()
        ) {
            // 跳过已读完的书籍
            BookItem book = DBAdapter.getInstance().queryBookID2String(lastReadModel.bookId);
            // isBookFinished returns false for a null BookItem, so a book missing from the local
            // book table is not rejected here.
            if (isBookFinished(book)) {
                return;
            }

            // Without a non-empty bookId, every threshold falls back to its default, even if the
            // other config fields are set.
            boolean configValid = config != null && !TextUtils.isEmpty(config.bookId);

            // 判断条件1：距离上次阅读的时间天数在x天内（默认7天）
            int lastReadDays = configValid ? config.lastReadingDayNum : 7;
            // 判断条件2：上次阅读日期内，阅读时长超过x分钟（默认0分钟）
            int readingTime = configValid ? (config.lastReadingTime * 60) : 0;
            // 判断条件3：总阅读时长超过x分钟（默认60分钟）
            int totalReadingTime = configValid ? config.lastReadingSumTime : 60;
            // 判断条件4：是否要求书籍在书架中（默认不要求）
            boolean inShelfRequired = configValid && config.needAddBookshelf == 1;


            // Integer division floors the day count: a gap of 7 days 23 hours gives 7, which
            // passes the default limit of 7, while 8 full days is rejected.
            long currentTime = System.currentTimeMillis();
            long lastReadTime = lastReadModel.updateTime;
            long daysDiff = (currentTime - lastReadTime) / (24 * 60 * 60 * 1000);

            // 判断条件1：距离上次阅读的时间天数在x天内
            if (daysDiff > lastReadDays) {
                return;
            }

            // 获取上次阅读日期
            String lastReadDate = formatLastReadDate(lastReadTime);
            // A date-format failure yields null and stops the auto-open.
            if (TextUtils.isEmpty(lastReadDate)) {
                return;
            }

            // 判断条件2：上次阅读日期内，阅读时长超过x分钟
            int lastReadDuration = queryReadDuration(lastReadModel.bookId, lastReadDate);
            // The threshold is config minutes times 60, compared as seconds and strictly: with 5
            // minutes, 300 fails and 301 passes. With the default 0, any positive duration passes,
            // but the 0 returned on a query error fails.
            if (lastReadDuration <= readingTime) {
                return;
            }

            // Total time for this user and book, compared strictly against the configured minutes
            // times 60; the default 60 requires more than 3600.
            int total = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(
                    Account.getInstance().getUserName(), lastReadModel.bookId);
            // 判断条件3：总阅读时长超过x分钟
            if (total <= totalReadingTime * 60) {
                return;
            }

            // 判断条件4：书籍必须在书架上（若配置要求）
            boolean inShelf = !inShelfRequired || lastReadModel.isExistInBookshelf();
            if (!inShelf) {
                LOG.D(LOG_TAG, "自动开书失败: 配置要求书籍在书架中，，bookName:" + lastReadModel.bookName);
                return;
            }

            // 执行自动开书
            openBookFromHistory(lastReadModel, "冷启动自动开书");
        }
    }

    /**
     * 查询书籍在指定日期的阅读时长
     *
     * @param bookId 书籍ID
     * @param date   日期，格式：yyyy-MM-dd
     * @return 阅读时长，查询异常时返回0
     */
    private static int queryReadDuration(String bookId, String date) {
        // Any exception from the task database becomes 0, which can never pass the strict duration
        // check in tryAutoOpen.
        try {
            return TaskDBAdapter.getInstance().queryBookReadDurationForSpecificDate(
                    Account.getInstance().getUserName(),
                    date, bookId);
        } catch (Exception e) {
            LOG.E(LOG_TAG, "getBookReadDurationForSpecificDate: 查询阅读时长异常:" + e.getMessage());
            return 0;
        }
    }

    public static ReadHistoryModel getLastReadModel() {
        // Latest reading-history record for the current account's user name.
        return ReadHistoryDB.getInstance().getLatestBook(Account.getInstance().getUserName());
    }

    public static ReadHistoryModel getRecentReadModel(boolean skipFinished) {
        // skipFinished is passed as filterFinishedBook, so true returns the newest record with no
        // finished-book check; useInsertTime is false, so the plain recent-reads list is used.
        return getReadHistoryModel(skipFinished, false);
    }

    /**
     * @param historyList 最近阅读的书籍列表
     * @return 书籍ID列表，type 为 31 的记录使用 playId
     */
    private static List<String> collectBookIds(List<ReadHistoryModel> historyList) {
        // Keeps list order and duplicates, and skips null entries; records of type 31 contribute
        // playId instead of bookId, matching the lookup key in getRecentlyReadBooks.
        List<String> bookIds = new ArrayList<>();
        for (ReadHistoryModel model : historyList) {
            if (model == null) continue;
            if (model.type == 31) {
                bookIds.add(String.valueOf(model.playId));
            } else {
                bookIds.add(model.bookId);
            }
        }
        return bookIds;
    }

    public static ReadHistoryModel getLatestBookshelfModel() {
        // Newest history record of any kind for the current user; initColdOpenBook uses it as the
        // auto-open candidate.
        return ReadHistoryDB.getInstance()
                .getLatestAnyHistory(Account.getInstance().getUserName());
    }

    public static ReadHistoryModel getLastReadBookModel() {
        // Newest history record for the current user from getLatestAudioOrBook.
        return ReadHistoryDB.getInstance()
                .getLatestAudioOrBook(Account.getInstance().getUserName());
    }

    /**
     * 获取最近阅读的书籍history
     *
     * @param filterFinishedBook true 时直接返回最近一条记录，不检查是否读完
     * @param useInsertTime      为 true 且开启短剧时，使用包含听书的历史列表
     */
    public static ReadHistoryModel getReadHistoryModel(boolean filterFinishedBook, boolean useInsertTime) {
        // Uses the list that includes audio only when useInsertTime is true and short play is
        // enabled; otherwise it uses the recent reads. Only the first two entries are ever
        // examined.
        List<ReadHistoryModel> model;
        if (useInsertTime && ABTestUtil.isShowShortPlay()) {
            model = ReadHistoryDB.getInstance().getRecentBooksIncludingAudio(Account.getInstance().getUserName());
        } else {
            model = ReadHistoryDB.getInstance().getRecentReadBooks(Account.getInstance().getUserName());
        }

        if (model == null || model.size() == 0) {
            return null;
        }
        ReadHistoryModel lastModel = model.get(0);
        if (lastModel == null) {
            return null;
        }

        // When true, the newest entry is returned with no finished-book check.
        if (filterFinishedBook) {
            return lastModel;
        }
        // 听书或专辑记录直接返回
        if ("true".equals(lastModel.isLastReadStatusTTS) || lastModel.isTingOrAlbum()) {
            return lastModel;
        }
        BookItem bookItem = DBAdapter.getInstance().queryBookID2String(lastModel.bookId);
        // If the newest book is finished, only the second entry is tried: it is returned if it is
        // a TTS or album record or its book is unfinished, and otherwise null. A third entry is
        // never considered.
        if (isBookFinished(bookItem)) {
            // 当前阅读书籍已读完，尝试返回第二本书籍
            if (model.size() >= 2) {
                ReadHistoryModel secondModel = model.get(1);
                if (secondModel == null) return null;
                // The second book is looked up by numeric id via queryBookID, while the first uses
                // queryBookID2String with the string id.
                if ("true".equals(secondModel.isLastReadStatusTTS) || secondModel.isTingOrAlbum() || !isBookFinished(DBAdapter.getInstance().queryBookID(Integer.parseInt(secondModel.bookId)))) {
                    return secondModel;
                }
            }
            return null;
        }
        // 如果阅读的书籍未读完，正常返回
        return lastModel;
    }

    /**
     * 判断书籍是否已读完
     * 读完条件：mBookOverStatus 不为0，当前章节等于总章节，且已读过或当前章节大于0
     *
     * @param bookItem 书籍对象
     * @return true-已读完，false-未读完
     */
    private static boolean isBookFinished(BookItem bookItem) {
        // A null book counts as unfinished. Example: over status 1, 20 total chapters, current
        // chapter 20, hasRead 0 gives 0 chapters remaining and a current chapter above 0, so
        // finished. Over status 0 is always unfinished.
        if (bookItem == null) return false;
        int hasOver = bookItem.mBookOverStatus;
        if (hasOver == 0) {
            return false;
        }
        int totalChap = bookItem.mTotalChapCount;
        int curChap = bookItem.mCurChapIndex;
        int hasRead = bookItem.mHasRead;
        int remainChap = totalChap - curChap;
        return remainChap == 0 && (hasRead == 1 || curChap > 0);
    }

    /**
     * 格式化日期为字符串
     * 用于格式化上次阅读日期，
     *
     * @param time 时间戳
     */
    private static String formatLastReadDate(long time) {
        // Day-level string used as the date key for the per-day duration query; any formatting
        // exception gives null.
        String formatStr = "yyyy-MM-dd";
        try {
            return Util.getTimeFormatStr(time, formatStr);
        } catch (Exception e) {
            LOG.E(LOG_TAG, "getLastReadDate: 日期格式化异常:" + e.getMessage());
        }
        return null;
    }

    public static ReadHistoryModel getContinueReadModel() {
        // findBookToOpen is used only when the continue-read test value is "test2" and
        // ABTestUtil.isTimeEnough holds; otherwise the plain latest record is returned.
        if ("test2".equals(ABTestUtil.getContinueReadTest()) && ABTestUtil.isTimeEnough()) {
            return findBookToOpen();
        }
        return getLastReadModel();
    }

    public static ReadHistoryWelfareModel getWelfareReadBook() {
        // After a reading action, the welfare page gets null even when history exists.
        if (hasReadAction) {
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "福利页获取继续阅读书籍:已有阅读行为不再返回书籍");
            }
            return null;
        }
        ReadHistoryModel book = getContinueReadModel();
        if (book == null) return null;

        return new ReadHistoryWelfareModel(book);
    }


    /**
     * 检查今天是否已点击过指定天数的展示
     *
     * @param days 天数
     * @return true-今天已点击过，false-今天未点击过
     */
    public static boolean isClickedToday(int days) {
        // The date comes from server time, or phone time when that is unavailable; a key never
        // written reads as false.
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        return SPHelperTemp.getInstance().getBoolean(TODAY_CLICKED_KEY_PREFIX + days + today, false);
    }

    /**
     * 标记今天已点击过指定天数的展示
     *
     * @param days 天数
     */
    public static void markTodayClicked(int days) {
        String today = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setBoolean(TODAY_CLICKED_KEY_PREFIX + days + today, true);
    }

    /**
     * 获取指定days内，阅读时长不少于historyReadTime秒的书
     *
     * @param historyReadTime 阅读时长阈值（秒）
     * @param days            天数
     * @return
     */
    public static List<ReadHistoryModel> getRecentlyReadBooks(int historyReadTime, int days) {
        // Filters the recent history to books whose reading time over the last days is at least
        // historyReadTime seconds, with the bound inclusive, and returns a fresh record for each
        // one from the history database.
        List<ReadHistoryModel> validBooks = new ArrayList<>();

        List<ReadHistoryModel> recentBooks = ReadHistoryDB.getInstance().getRecentHistoryList();

        if (recentBooks != null && recentBooks.size() > 0) {
            // 收集所有书籍ID
            List<String> bookIds = collectBookIds(recentBooks);
            // 查询每本书籍在过去days天内的总阅读时长
            HashMap<String, Integer> bookReadTimeMap =
                    TaskDBAdapter.getInstance().queryEachBookLastDaysReadTime(days, bookIds);
            // 循环筛选符合条件的书籍
            for (ReadHistoryModel book : recentBooks) {
                String queryId = book.bookId;
                // Type 31 records are looked up by playId, the same key collectBookIds used.
                if (book.type == 31) {
                    queryId = String.valueOf(book.playId);
                }
                Integer totalReadTime = bookReadTimeMap.get(queryId);
                // 检查总阅读时长是否达到阈值
                if (isAtLeast(totalReadTime, historyReadTime)) {
                    // The fresh record is fetched by bookId even for type 31 entries; a null
                    // result is skipped, so the output can be shorter than the matches.
                    ReadHistoryModel freshModel = ReadHistoryDB.getInstance().queryByBookId(book.bookId);
                    if (freshModel != null) {
                        validBooks.add(freshModel);
                    }
                }
            }
        }

        LOG.D(LOG_TAG, String.format("获取%d日内 阅读超过%d秒的书籍：", days, historyReadTime) + validBooks);
        return validBooks;
    }

    /**
     * Sign parameters are added to the map before it is URL-encoded, so the position and
     * comma-joined book_ids are included in what is signed.
     */
    public static void fetchContinueReadBooks(List<String> bookIds, PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("position", "welfare_recommend_v2");
        params.put("book_ids", StringUtils.INSTANCE.appendSplit(",", bookIds));
        BaseAccountHandler.addSignParams(params);
        PluginRely.getUrlString(false,
                PluginRely.appendURLParam(URL.URL_CONTINUE_READ_BOOKS + Util.getUrledParamStr(params)), listener, null);
    }

    /**
     * The URL is built from an empty map first; appendSignParams is then given that URL and the
     * map, and the map is serialized with QueryStringBuilder.ciHchN33 and appended after "&".
     * appendURLParam runs on the URL both times.
     */
    public static void fetchContinueReadConfig(PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        String url = PluginRely.appendURLParam(URL.URL_CONTINUE_READ_CONFIG + Util.getUrledParamStr(params));
        BaseAccountHandler.appendSignParams(url, params);
        url = PluginRely.appendURLParam(url + "&" + QueryStringBuilder.ciHchN33(params, ""));
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Same signed-URL sequence as fetchContinueReadConfig, against the cold-start open-book config
     * endpoint; initColdOpenBook is its caller.
     */
    public static void fetchColdOpenConfig(PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        String url = PluginRely.appendURLParam(URL.URL_COLD_START_OPEN_BOOK_CONFIG + Util.getUrledParamStr(params));
        BaseAccountHandler.appendSignParams(url, params);
        url = PluginRely.appendURLParam(url + "&" + QueryStringBuilder.ciHchN33(params, ""));
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Returns null unless code is 0; optInt gives 0 when "code" is absent, so a response without
     * it is treated as success. The config is read from body.coldStartOpenBookInfo when present,
     * otherwise from body itself, and any parse exception, including a null response, also yields
     * null.
     */
    private static ColdStartOpenBookConfig parseConfig(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // 检查返回码，只有code为0时才是成功
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject body = json.optJSONObject("body");
                if (body != null) {
                    JSONObject config = body.optJSONObject("coldStartOpenBookInfo");
                    if (config != null) {
                        return JSON.parseObject(config.toString(), ColdStartOpenBookConfig.class);
                    } else { // 兼容直接返回的body结构
                        return JSON.parseObject(body.toString(), ColdStartOpenBookConfig.class);

                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void initColdOpenBook() {
        // Clears the flag that requestColdOpen set before doing any work.
        coldOpenPending = false;
        LOG.D(LOG_TAG, "initColdOpenBook 开始执行");

        LOG.D(LOG_TAG, "自动开书功能已改为配置驱动");

        // Without any history record there is nothing to reopen, and no config request is made.
        ReadHistoryModel readHistoryModel = getLatestBookshelfModel();
        if (readHistoryModel == null) {
            LOG.D(LOG_TAG, "abTestOpenBook: readHistoryModel is null");
            return;
        }
        LOG.D(LOG_TAG, "上次阅读书籍: " + readHistoryModel.bookName + " (ID: " + readHistoryModel.bookId + ")");


        // The check runs in the HTTP callback, after the config request completes.
        fetchColdOpenConfig(new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... args) {
                switch (event) {
                    // Event 0 is handled as a failed request: tryAutoOpen runs with a null config,
                    // so every default threshold applies.
                    case 0:
                        // 请求失败时使用默认配置
                        LOG.E(LOG_TAG, "配置接口请求失败，使用默认值");
                        tryAutoOpen("", readHistoryModel, null);
                        break;

                    // Event 5 carries the response string; a null parse result still reaches
                    // tryAutoOpen, which falls back to defaults. Other event codes are ignored and
                    // nothing opens.
                    case 5:
                        try {
                            // A non-String payload throws ClassCastException here, which the catch
                            // turns into a default-config attempt.
                            String response = (String) obj;
                            ColdStartOpenBookConfig config = parseConfig(response);
                            if (config != null) {
                                LOG.D(LOG_TAG, "配置解析成功: " + config.toString());
                            } else {
                                LOG.E(LOG_TAG, "配置解析失败，使用默认值");
                            }
                            tryAutoOpen("", readHistoryModel, config);
                        } catch (Exception e) {
                            LOG.E(LOG_TAG, "配置处理异常，使用默认值: " + e.getMessage());
                            tryAutoOpen("", readHistoryModel, null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Picks the first recent book with at least 30 seconds of reading in the last 3 days and
     * stores its list index in mDbPosition. Example: ids [a, b, c] with times a=10 and b=45 give b
     * at position 1. If none qualifies, or the time map is empty, a at position 0 is used.
     */
    public static ReadHistoryModel findBookToOpen() {
        String targetBookId = null;
        int targetDbPosition = -1;
        // 1. 获取最近阅读的书籍ID列表
        List<String> bookIds = ReadHistoryDB.getInstance().getRecentBookIds();
        if (bookIds != null && bookIds.size() > 0) {
            // 2. 检查最近3天的阅读时长
            HashMap<String, Integer> readTimeMap = TaskDBAdapter.getInstance()
                    .queryEachBookLastDaysReadTime(3, bookIds);
            if (readTimeMap != null && readTimeMap.size() > 0) {
                // 先检查数据库第一本书
                Integer firstBookTime = readTimeMap.get(bookIds.get(0));
                if (hasReadEnough(firstBookTime)) {
                    // 第一本就达标，直接用
                    targetBookId = bookIds.get(0);
                    targetDbPosition = 0;
                } else {
                    // 第一本未达标，从第二本开始查找
                    for (int i = 1; i < bookIds.size(); i++) {
                        Integer readTime = readTimeMap.get(bookIds.get(i));
                        if (hasReadEnough(readTime)) {
                            targetBookId = bookIds.get(i);
                            targetDbPosition = i;
                            break;
                        }
                    }
                    if (targetBookId == null) {
                        // 没找到达标的，就直接用第一本
                        targetBookId = bookIds.get(0);
                        targetDbPosition = 0;
                    }
                }
            } else {
                // readTimeMap为空，用第一本
                targetBookId = bookIds.get(0);
                targetDbPosition = 0;
            }
        }
        if (targetBookId != null) {
            ReadHistoryModel tempModel = ReadHistoryDB.getInstance().queryByBookId(targetBookId);
            tempModel.mDbPosition = targetDbPosition;
            return tempModel;
        }
        return null;
    }

    public static boolean isTtsActive() {
        // Active when TTS is playing or PlayerController2 reports play state 3.
        return TtsEntryUtils.isPlaying() ||
                PlayerController2.getInstance().getPlayState() == 3;
    }

    public static void openTts(ReadHistoryModel model, BookItem curBook) {
        // 获取封面路径
        String path = PATH.getBookCoverPath(model.bookPath);
        // Falls back to the shelf cover path, looked up by record type and numeric id, when the
        // path derived from the book file is empty or fails CacheFileUtils.isFileValid.
        if (TextUtils.isEmpty(path) || !CacheFileUtils.isFileValid(path)) {
            path = BookshelfManager.getCoverPath(model.type, Integer.parseInt(model.bookId));
        }

        // 创建保存数据
        TTSSaveBean tttsSaveBean = TtsUtils.createSaveBean(
                Integer.parseInt(model.bookId), model.bookPath, model.readposition,
                model.chapIndex, model.chapterName, false, path
        );

        // 创建Bundle
        Bundle bundle = new Bundle();
        // Marks the open as not first and asks for the server read position to be synced before
        // playback.
        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);

        // The open timestamp is added only when a BookItem is supplied; otherwise the key is
        // absent from the bundle.
        if (curBook != null) {
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, curBook.mReadTime);
        }

        // 播放音频
        TtsEntryUtils.showPlayerFragment(tttsSaveBean, true, true, bundle);
    }

    /**
     * 计算埋点参数
     *
     * @return 包含days和readingTime的TrackingParams对象
     */
    public static TrackingParams buildTrackingParams(String bookId, long lastReadTime) {

        int days = 0;
        int readingTime = 0; // 阅读时长（秒）

        try {
            // 1. 计算距离上次阅读的时间天数
            long currentTime = System.currentTimeMillis();

            if (lastReadTime > 0) {
                long timeDiff = currentTime - lastReadTime;
                // 确保天数不为负数
                days = (int) Math.max(0L, timeDiff / (24 * 60 * 60 * 1000L));
            } else {
                LOG.D(LOG_TAG, "calculateTrackingParams: lastReadTime为0，跳过天数计算");
            }

            // 2. 查询总阅读时长
            String userName = Account.getInstance().getUserName();
            // Total read time for this user and book from the task database; the result goes into
            // TrackingParams.readDuration.
            readingTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(userName, bookId);

        } catch (Exception e) {
            LOG.E(LOG_TAG, "calculateTrackingParams: 计算埋点参数异常:" + e.getMessage());
        }

        return new TrackingParams(days, readingTime);
    }

    /**
     * 埋点参数结果类
     */
    public static class TrackingParams {
        public int days;
        public int readDuration;

        public TrackingParams(int days, int readDuration) {
            this.days = days;
            this.readDuration = readDuration;
        }
    }

}
