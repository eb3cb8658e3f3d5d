/*
 * Queues and starts chapter downloads, and pairs most of them with a fee request handed to
 * AutoOrderManager. Paid requests from requestChap wait in an insertion-ordered map.
 * startNextWaitingTask2 drains that map one entry per call while fewer tasks are registered than
 * the concurrency limit of one; it skips chapters already on disk or already registered, and
 * clears waiting type-1 tasks of a book once a chapter reaches that book's limit. Every task is
 * keyed by the chapter file path from PATH.getChapPathName, so each entry point returns that path
 * and treats an existing file or task as already handled. The static helpers post open-chapter
 * messages and a cancellable progress dialog through APP.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChapDownloadManager extends DownloadManager {

    /**
     * As the feetype of requestChap, TYPE_NONE means download now; any other value puts the
     * chapter in the waiting map.
     */
    public static final int TYPE_NONE = 0;
    private static final int EBK3_TYPE = 1;

    public static final int DEFAULT_MAX_RUNNING = 1;
    private static ChapDownloadManager sInstance;

    /**
     * Set to true by requestChap and to false by the three downloadChap methods, so it reflects
     * only the most recent call.
     */
    private boolean mIsManualStart = false;

    /**
     * Paid chapter requests not yet started, keyed by chapter file path. LinkedHashMap keeps
     * insertion order, so the oldest request starts first. Every access happens inside a
     * synchronized method.
     */
    private Map<String, PendingTask> mWaitingTasks = new LinkedHashMap<>();

    /**
     * Highest allowed chapter index per book id; a missing entry or a value of 0 means no limit.
     */
    private SparseIntArray mChapLimits = new SparseIntArray();

    private ChapDownloadManager() {
        initDownloadMap();
    }

    /**
     * Creates the single instance lazily under the class lock; the constructor loads the inherited
     * download map once.
     */
    public static ChapDownloadManager getInstance() {
        synchronized (ChapDownloadManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new ChapDownloadManager();
            return sInstance;
        }
    }

    /**
     * Posts message 110 through APP with the book path, book id, chapter id and online flag in its
     * bundle, with FromWeb set to true.
     */
    public static void sendOpenChapterById(String bookPathName, int bookId,
                                           int chapId, boolean isOnlineRead) {
        Message message = new Message();
        message.what = 110;
        Bundle bundle = new Bundle();
        bundle.putString("BookPathName", bookPathName);
        bundle.putInt("BookId", bookId);
        bundle.putInt("ChapID", chapId);
        bundle.putBoolean("OnlineRead", isOnlineRead);
        bundle.putBoolean("FromWeb", true);
        message.setData(bundle);
        APP.sendMessage(message);
    }

    /**
     * Same message as sendOpenChapterById, but the bundle has no BookId entry.
     */
    public static void sendOpenChapter(String bookPathName, int chapId,
                                       boolean isOnlineRead) {
        Message message = new Message();
        message.what = 110;
        Bundle bundle = new Bundle();
        bundle.putString("BookPathName", bookPathName);
        bundle.putInt("ChapID", chapId);
        bundle.putBoolean("OnlineRead", isOnlineRead);
        bundle.putBoolean("FromWeb", true);
        message.setData(bundle);
        APP.sendMessage(message);
    }

    /**
     * Sends ChapID -1 and leaves out the OnlineRead and FromWeb entries.
     */
    public static void sendOpenBook(String bookPathName) {
        Message message = new Message();
        message.what = 110;
        Bundle bundle = new Bundle();
        bundle.putString("BookPathName", bookPathName);
        bundle.putInt("ChapID", -1);
        message.setData(bundle);
        APP.sendMessage(message);
    }

    /**
     * Cancelling the dialog removes the download task whose key comes back as the listener's
     * object.
     */
    public static void showOpeningDialog(String fileName, String url) {
        APP.showProgressDialog(fileName,
                new APP.OnDialogEventListener() {
                    @Override
                    public void onCancel(Object obj) {
                        getInstance().removeTask((String) obj);
                    }
                }, url);
    }

    @Override
    public int getMaxConcurrentCount() {
        return 1;
    }

    /**
     * Returns 0 for a book with no stored limit, which startNextWaitingTask2 treats as unlimited.
     */
    public int getChapLimit(int bookId) {
        if (mChapLimits.indexOfKey(bookId) >= 0) {
            return mChapLimits.get(bookId);
        } else {
            return 0;
        }
    }

    public synchronized void startNextWaitingTask2() {
        LOG.I("chap", "waiting count:" + mWaitingTasks.size());
        if (mWaitingTasks.isEmpty()) {
            return;
        } else if (getTaskCount() >= getMaxConcurrentCount()) {
            LOG.I("chap", "runing count:" + getTaskCount());
            return;
        }
        LOG.I("chap", "waiting start");
        // Takes the oldest entry and removes it before any check, so a chapter that then fails a
        // check is dropped rather than kept for later.
        String filePath = mWaitingTasks.keySet().iterator().next();
        PendingTask task = mWaitingTasks.get(filePath);
        mWaitingTasks.remove(filePath);
        // A chapter that is already on disk or already registered ends this call; the next waiting
        // entry waits for another call.
        if (FILE.isExist(filePath)) {
            return;
        } else if (hasTask(filePath)) {
            LOG.E("chap", "startNextWaitingTask:"
                    + describeTask(filePath));
            return;
        }

        int bookId = task.bookId;
        int chapIndex = task.chapIndex;
        int limit = getChapLimit(bookId);
        // With a limit of 20, chapter index 20 or higher is not fetched, and every waiting type-1
        // task of that book is removed along with it.
        if (limit > 0 && chapIndex >= limit) {
            removeWaitingTasksOfBook(bookId, 1);
            return;
        }
        // The fee url goes to AutoOrderManager with type 3 only when startDownload registered a
        // new task.
        if (startDownload(bookId, chapIndex, "", null, task.callback)) {
            String url = buildChapFeeUrl(bookId, chapIndex);
            AutoOrderManager.getInstance().addTask(url, filePath, 3);
        }
    }

    /**
     * Same as requestChap with no callback.
     */
    public synchronized String openChapter(int bookId, int chapIndex, int feetype) {
        return requestChap(bookId, chapIndex, feetype, null);
    }

    /**
     * Stores the new limit when none exists or when it is smaller. For example, an old limit of 50
     * becomes 30 when 30 is passed, but stays 50 when 80 is passed. Passing 0 over an existing
     * limit stores 0, which removes the limit.
     */
    public void setChapLimit(int bookId, int limit) {
        int oldLimit = getChapLimit(bookId);
        if (oldLimit == 0 || limit < oldLimit) {
            mChapLimits.put(bookId, limit);
        }
    }

    /**
     * Registers and starts a chapter download at once, with no fee request, and returns the
     * chapter path.
     */
    public synchronized String downloadChap(int bookId, int chapIndex,
                                            String title,
                                            String params, ChapDownload.Callback2 callback) {
        mIsManualStart = false;
        String filePath = PATH.getChapPathName(bookId, chapIndex);
        if (FILE.isExist(filePath)) {
            return filePath;
        } else if (hasTask(filePath)) {
            LOG.E("chap", "startTask:" + describeTask(filePath));
            return filePath;
        }
        // Fee state for this path is reset before the new task is built.
        BookFeeManager.getInstance().clearFeeState(filePath);
        ChapDownload task = new ChapDownload();
        task.init(bookId, chapIndex, params, title, filePath, callback);
        // closeOpen is applied before the task is registered.
        task.closeOpen();
        addDownload(task);
        startTask(filePath);
        return filePath;
    }

    public synchronized String downloadChapWithUrl(int bookId, int chapIndex, String name,
                                                   String feeUrl, String params, ChapDownload.Callback2 callback) {
        mIsManualStart = false;
        String filePath = PATH.getChapPathName(bookId, chapIndex);
        if (FILE.isExist(filePath)) {
            return filePath;
        } else if (hasTask(filePath)) {
            LOG.E("chap", "startTask:" + describeTask(filePath));
            return filePath;
        }
        BookFeeManager.getInstance().clearFeeState(filePath);

        // Same call as filePath, so both name the same file.
        String chapPath = PATH.getChapPathName(bookId, chapIndex);
        if (startDownload(bookId, chapIndex, params, name, callback)) {
            // With a fee url, the task is only registered and AutoOrderManager gets the url with
            // type 2. Without one, the task starts directly.
            if (feeUrl != null && feeUrl.length() > 0) {
                feeUrl = URL.appendURLParam(feeUrl);
                AutoOrderManager.getInstance().addTask(feeUrl, chapPath, 2);
            } else {
                startTask(chapPath);
            }
        }
        return chapPath;
    }

    /**
     * Sets the manual flag, then returns the chapter path right away if the file exists, a task is
     * registered, or a request is already waiting. Otherwise a paid request is queued and a free
     * one is registered with a type-4 fee request. Either way the queue is then drained.
     */
    public synchronized String requestChap(int bookId, int chapIndex, int feetype, ChapDownload.Callback2 callback) {
        mIsManualStart = true;
        String filePath = PATH.getChapPathName(bookId, chapIndex);
        // A free request clears fee state even when the chapter turns out to exist already.
        if (feetype == TYPE_NONE) {
            BookFeeManager.getInstance().clearFeeState(filePath);
        }

        if (FILE.isExist(filePath)) {
            return filePath;
        } else if (hasTask(filePath)) {
            return filePath;
        } else if (mWaitingTasks.containsKey(filePath)) {
            if (feetype == TYPE_NONE) {
                retryWaitingTask(filePath);
            }
            LOG.I("chap", "isHaveTask:" + filePath);
            return filePath;
        }

        if (feetype != TYPE_NONE) {
            PendingTask task = new PendingTask();
            task.bookId = bookId;
            task.chapIndex = chapIndex;
            task.type = feetype;
            task.callback = callback;
            mWaitingTasks.put(filePath, task);
        } else {
            if (startDownload(bookId, chapIndex, "", null, callback)) {
                String url = buildChapFeeUrl(bookId, chapIndex);
                AutoOrderManager.getInstance().addTask(url, filePath, 4);
            }
        }

        // Runs for both branches, so a request that was just queued can start in this same call.
        startNextWaitingTask2();
        return filePath;
    }

    /**
     * Moves a waiting request out of the map and registers it with a type-4 fee request; does
     * nothing if no entry exists for the path.
     */
    private void retryWaitingTask(String filePath) {
        PendingTask task = mWaitingTasks.get(filePath);
        if (task == null) {
            return;
        }

        mWaitingTasks.remove(filePath);

        int bookId = task.bookId;
        int chapIndex = task.chapIndex;
        if (startDownload(bookId, chapIndex, "", null, task.callback)) {
            String url = buildChapFeeUrl(bookId, chapIndex);
            AutoOrderManager.getInstance().addTask(url, filePath, 4);
        }
    }

    /**
     * Returns true only when the chapter file is absent, no task holds the path, and addDownload
     * accepts the new task. It registers the task without starting it.
     */
    private boolean startDownload(int bookId, int chapIndex, String params,
                                  String name, ChapDownload.Callback2 callback) {
        String filePath = PATH.getChapPathName(bookId, chapIndex);
        if (!FILE.isExist(filePath)) {
            ChapDownload task = new ChapDownload();
            task.init(bookId, chapIndex, params, name, filePath, callback);
            if (!hasTask(filePath)) {
                return addDownload(task);
            }
        }
        return false;
    }

    public boolean isManualStart() {
        return mIsManualStart;
    }

    /**
     * The cp parameter is one-based: chapter index 0 sends cp=1. Shared URL parameters are
     * appended before save_assets, which is 1 for auto-order books and 0 otherwise.
     */
    public String buildChapFeeUrl(int bookId, int chapIndex) {
        String url = URL.appendURLParam(URL.URL_CHAP_FEE + bookId + "&cp=" + (chapIndex + 1)
                + "&rt=3" + AutoOrderManager.getInstance().buildPkPcaParams());
        if (AutoOrderManager.isAutoOrderBook(bookId)) {
            url += "&save_assets=1";
        } else {
            url += "&save_assets=0";
        }
        return url;
    }

    /**
     * Removes at most one entry; a null path matches nothing.
     */
    public synchronized void removeWaitingTask(String filePath) {
        Iterator<Map.Entry<String, PendingTask>> iterator = mWaitingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PendingTask> entry = iterator.next();
            String key = entry.getKey();
            if (key != null && key.equals(filePath)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Removes every waiting entry whose path maps to bookId and whose stored feetype equals type.
     */
    public synchronized void removeWaitingTasksOfBook(int bookId, int type) {
        Iterator<Map.Entry<String, PendingTask>> iterator = mWaitingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PendingTask> entry = iterator.next();
            String key = entry.getKey();
            if (PATH.getBookIDByChapPathName(key) == bookId &&
                    mWaitingTasks.get(key).type == type) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike downloadChap, only an existing task short-circuits this method. It registers a task
     * with no callback, applies closeAutoOpen, and starts it at once.
     */
    public synchronized String downloadChapNoFee(int bookId, int chapIndex,
                                                 String title, String params) {
        mIsManualStart = false;
        String filePath = PATH.getChapPathName(bookId, chapIndex);
        if (hasTask(filePath)) {
            LOG.E("chap", "startTask:" + describeTask(filePath));
            return filePath;
        }
        BookFeeManager.getInstance().clearFeeState(filePath);
        ChapDownload task = new ChapDownload();
        task.init(bookId, chapIndex, params, title, filePath, null);
        task.closeAutoOpen();
        addDownload(task);
        startTask(filePath);
        return filePath;
    }

    /**
     * Holds the arguments of a queued requestChap call until startNextWaitingTask2 or
     * retryWaitingTask starts it. The type field is the request's feetype.
     */
    private class PendingTask {
        public int bookId;
        public int chapIndex;
        public int type;
        public ChapDownload.Callback2 callback;
    }

}
