/*
 * Limits the cached book folders kept in the book directory's zyepub folder. On the first
 * checkSizeAsync call of a process, and at most once a day, it sums the folder's size on a
 * background thread; a total of 200 MB or less marks today's delete attempt as done, so
 * tryDeleteBooks does nothing until the next day. Once the size is known, tryDeleteBooks lists
 * folders whose names match no shelf book id, taken from BookshelfManager's memory when ready or
 * else from a database query, and passes each folder's read-history record to
 * AbstractBook.deleteHistoryBook. Both daily flags are kept as timestamps through SPHelper and
 * restored in the constructor when they fall on today.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenBookCacheManager {

    private static OpenBookCacheManager instance = new OpenBookCacheManager();
    // 检查目录文件是否够了的标志位
    private volatile boolean homePageReached;
    /**
     * These flags are only ever set to true while the process runs; a new day is noticed only on
     * the next process start, when the constructor restores them.
     */
    private volatile boolean sizeComputed;
    private volatile boolean deleteAttempted;
    // 目录文件大小
    private float dirSizeMb = 0;
    // M为单位，200M
    private final static float MAX_SIZE_MB = 200;
    // 记录SP的key
    private final static String SP_COMPUTE_SIZE_RECORD = "city_open_book_compute_size_date";
    private final static String SP_DELETE_ATTEMPT_RECORD = "city_open_book_delete_date";

    private String bookDir;

    public static OpenBookCacheManager getInstance() {
        return instance;
    }

    private OpenBookCacheManager() {
        bookDir = PATH.getBookDir() + "zyepub";
        restoreSizeComputedFlag();
        restoreDeleteAttemptedFlag();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "今天已经检查过大小吗=" + isSizeComputed());
            LOG.I("OpenBookAgain", "今天已经尝试过删除吗=" + isDeleteAttempted());
        }
    }

    /**
     * Rebuilds the flag from the last recorded time, so a size check already done earlier today in
     * a previous process is not repeated.
     */
    private void restoreSizeComputedFlag() {
        long dateRecord = SPHelper.getInstance().getLong(SP_COMPUTE_SIZE_RECORD, 0L);
        boolean isToday = Util.isToday(dateRecord);
        // 是否在今天进行过尺寸检查
        if (isToday) {
            setSizeComputed();
        }
    }

    private void restoreDeleteAttemptedFlag() {
        long dateRecord = SPHelper.getInstance().getLong(SP_DELETE_ATTEMPT_RECORD, 0L);
        boolean isToday = Util.isToday(dateRecord);
        // 是否在今天尝试过删除
        if (isToday) {
            setDeleteAttempted();
        }
    }

    public void checkSizeAsync() {
        if (homePageReached) {
            // 一次进程启动只会进行一次或者压根差不到一次
            return;
        }
        // 进入过首页
        homePageReached = true;
        // 今天是否计算过尺寸
        if (!isSizeComputed()) {
            BackgroundTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // 将整个目录的文件大小计算出来
                    File file_dir = new File(bookDir);
                    // Converts bytes to megabytes: 314572800 bytes / 1048576 = 300 MB, which is
                    // over the 200 MB limit and leaves today's delete open.
                    dirSizeMb = FILE.getDirSize(file_dir) / (1024 * 1024F);
                    // 尺寸不足，记录今天为已经进行过尝试删除
                    if (!isOverSize()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.I("OpenBookAgain", "今天检查没超过，那也不用尝试删除了");
                        }
                        // 把今天删除了，标志一下
                        recordDeleteAttemptToday();
                    }
                    if (PluginRely.isDebuggable()) {
                        LOG.I("OpenBookAgain", "计算到size=" + dirSizeMb + "Mb");
                        LOG.I("OpenBookAgain", "check size time=" + (System.currentTimeMillis() - startTime));
                        LOG.I("OpenBookAgain", "是否超过大小isOverSize=" + isOverSize());
                    }
                    // The computed flag is set only after the size is known, so tryDeleteBooks
                    // cannot pass its size gate while the folder is still being measured.
                    markSizeComputedToday();
                }
            });
        }
    }

    private boolean isOverSize() {
        return dirSizeMb > MAX_SIZE_MB;
    }

    private synchronized boolean isSizeComputed() {
        return sizeComputed;
    }

    private void markSizeComputedToday() {
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "将今天已经检查大小设置成true");
        }
        setSizeComputed();
        SPHelper.getInstance().setLong(SP_COMPUTE_SIZE_RECORD, PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * Needs checkSizeAsync to have run earlier in this process and its background size pass to
     * have finished. The over-size case is implied, because an under-limit result has already
     * marked today's delete as attempted.
     */
    public void tryDeleteBooks() {
        // 今日是否已经进行过尝试删除
        if (isDeleteAttempted()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，今日已经进行过尝试删除");
            }
            return;
        }
        // 还未进入主页
        if (!homePageReached) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，还未进主页不开启删除");
            }
            return;
        }
        // 还没有计算过书籍尺寸
        if (!isSizeComputed()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，还未计算过size不开启删除");
            }
            return;
        }
        // Marked before the background task starts, so a second call made while deletion is still
        // running returns at the first check.
        recordDeleteAttemptToday();
        // Both branches end in deleteOverflowBooks, which checks readiness again at run time to
        // choose the list source.
        if (!isMemoryListReady()) {
            BackgroundTaskExecutor.execute(() -> runDeleteByQuery());
        } else {
            BackgroundTaskExecutor.execute(() -> runDeleteByMemory());
        }
    }

    private void recordDeleteAttemptToday() {
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "将今天已经尝试删除设置成true");
        }
        setDeleteAttempted();
        SPHelper.getInstance().setLong(SP_DELETE_ATTEMPT_RECORD, PluginRely.getServerTimeOrPhoneTime());
    }

    private synchronized void setSizeComputed() {
        sizeComputed = true;
    }

    private synchronized boolean isDeleteAttempted() {
        return deleteAttempted;
    }

    private synchronized void setDeleteAttempted() {
        this.deleteAttempted = true;
    }

    private void runDeleteByMemory() {
        deleteOverflowBooks();
    }

    private void runDeleteByQuery() {
        deleteOverflowBooks();
    }

    /**
     * Runs on the calling thread; a null or empty list deletes nothing.
     */
    private void deleteOverflowBooks() {
        long currentTimeMillis = System.currentTimeMillis();
        List<String> list;
        if (!isMemoryListReady()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "ByQuery");
            }
            // 未初始化，从数据库中查询的数据
            list = listBooksNotOnShelfByQuery();
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "ByMemory");
            }
            // 已经初始化，从内存中查询的数据
            list = listBooksNotOnShelfFromMemory();
        }
        deleteBooks(list);
        if (PluginRely.isDebuggable()) {
            if (list != null && list.size() > 0) {
                LOG.I("OpenBookAgain", "delete time=" + (System.currentTimeMillis() - currentTimeMillis));
            } else {
                LOG.I("OpenBookAgain", "没有需要删除的");
            }
        }
    }

    private void deleteBooks(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String bookId : list) {
                // Each folder name is used as the book id for the read-history lookup.
                ReadHistoryModel historyModel = ReadHistoryDB.getInstance().getHistoryByBookId(bookId + "");
                if (PluginRely.isDebuggable() && historyModel != null) {
                    LOG.I("OpenBookAgain", "删除的书的书籍信息=" + historyModel);
                }
                AbstractBook.deleteHistoryBook(historyModel);
            }
        }
    }

    /**
     * Skips the home-page and size gates of tryDeleteBooks and deletes on the calling thread. It
     * still runs at most once a day across both entry points, since they share the delete-attempt
     * flag.
     */
    public void tryDeleteOnceToday() {
        if (!isDeleteAttempted()) {
            recordDeleteAttemptToday();
            deleteOverflowBooks();
        }
    }

    private File[] listBookDirs() {
        File file_dir = new File(bookDir);
        // listFiles yields null when the folder does not exist or cannot be read, and it lists
        // plain files as well as folders.
        File[] files = file_dir.listFiles();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "文件夹书籍="+ Arrays.toString(files));
        }
        return files;
    }

    public List<String> listBooksNotOnShelfFromMemory() {
        // 所有的书籍文件夹
        File[] files = listBookDirs();
        List<String> list = BookshelfManager.getInstance().getBookIdsNotOnShelf(files);
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "不在书架上的id="+ Arrays.toString(list.toArray()));
        }
        return list;
    }

    /**
     * Returns null when the folder has no entries. Otherwise it returns every non-empty entry name
     * that equals no shelf id written in decimal: folder 123 is left off when the shelf ids
     * include 123, while folder 456 is listed. If the shelf id query returns null, every entry is
     * listed.
     */
    public List<String> listBooksNotOnShelfByQuery() {
        File[] files = listBookDirs();
        // 所有的书架书籍的id
        ArrayList<Integer> bookIds = DBAdapter.getInstance().queryALLShelfBookId();
        List<String> result = null;
        if (files == null || files.length == 0) {
            return result;
        }
        result = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String name = file.getName();
            if (!TextUtils.isEmpty(name) && bookIds != null) {
                for (Integer shelfId : bookIds) {
                    // 遇到同名，就赋值成为无效，不删除
                    if (TextUtils.equals(shelfId + "", name)) {
                        // Clearing the name ends the inner loop and also makes the emptiness check
                        // below skip this entry.
                        name = "";
                        break;
                    }
                }
            }
            // 空的不删除
            if (!TextUtils.isEmpty(name)) {
                result.add(name);
            }
        }
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "不在书架上的id="+ Arrays.toString(result.toArray()));
        }
        return result;
    }

    /**
     * The memory listing is used only once BookshelfManager reports ready; before that, the shelf
     * ids come from the database.
     */
    private boolean isMemoryListReady() {
        if (BookshelfManager.getInstance().isReady()) {
           return true;
        }
        return false;
    }

}
