/*
 * Singleton that tracks header download tasks and caches parsed CartoonPaintHead objects, both
 * keyed by file path, and turns task outcomes into app messages. addTask registers a task with the
 * shared listener, startTask starts it, and resumeTask or resumeMatching later supply the download
 * url and network state. When a task reports loaded, the listener parses the header and sends
 * message 910017; errors and cancels of special page types send 910018. Every outcome then removes
 * the task. pendingIds is shared with the tasks, which consult it to skip their local file check,
 * and readCounts feeds hasEnoughMemory.
 */
package com.torbedor.iReader.cartoon.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.model.CartoonTaskInfo;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.ebk3.BookFeeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonHeadManager {

    // 保存正在等待下载或去开启的章节id
    public Set<Integer> pendingIds = new HashSet<>();
    /**
     * Shared by every registered task; set in addTask.
     */
    private DownloadListener taskListener = new DownloadListener() {
        @Override
        public void onEvent(int type, final CartoonTaskInfo nn) {
            switch (type) {
                case DownloadListener.EVENT_LOADED:
                    // Parses from the cache or the file; head is null when the file is missing or
                    // fails to parse.
                    CartoonPaintHead head = loadHead(nn.filePath);
                    notifyHeadLoaded(nn.type, nn, head);
                    break;
                case DownloadListener.EVENT_ERROR:
                    if (CartoonBookUtils.isSpecialPageType(nn.type)) {
                        // Errors of other page types send no message; the task is only removed.
                        APP.sendMessage(910018, new CartoonHeadResult(nn.type, nn, null));
                    }
                    break;
                case DownloadListener.EVENT_CANCELED:
                    if (CartoonBookUtils.isSpecialPageType(nn.type)) {
                        final CartoonHeadResult headResult = new CartoonHeadResult(nn.type, nn, null);
                        // The navigation bar is shown immediately, while the cancel message
                        // follows 400 ms later on the main thread.
                        ActivityCartoon.setNavigationBarHidden(false);
                        // 延时发送取消结果
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                APP.sendMessage(910018, headResult);
                            }
                        }, 400);
                    }
                    break;
            }
            // Removing by filePath after any event lets the same key be added again.
            removeTask(nn.filePath);
        }
    };
    private static CartoonHeadManager instance;
    /**
     * Keyed by filePath; compound steps also lock on this map.
     */
    private ConcurrentHashMap<String, CartoonDownloadTask> tasks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CartoonPaintHead> heads = new ConcurrentHashMap<>();
    /**
     * Last recorded chapterIndex per bookId, in insertion order.
     */
    private LinkedHashMap<String, Integer> readCounts = new LinkedHashMap<>();
    /**
     * Key last passed to startTask, used by cancelCurrent.
     */
    private String currentUrl;

    private CartoonHeadManager() {
    }

    /**
     * Created lazily on first call, with creation guarded by the class lock.
     */
    public static CartoonHeadManager getInstance() {
        if (instance == null) {
            synchronized (CartoonHeadManager.class) {
                if (instance == null) {
                    instance = new CartoonHeadManager();
                }
            }
        }
        return instance;
    }

    private void removeTask(String id) {
        synchronized (tasks) {
            tasks.remove(id);
        }
    }

    public void notifyHeadLoaded(final int type, final CartoonTaskInfo nn, final CartoonPaintHead head) {
        APP.sendMessage(910017, new CartoonHeadResult(type, nn, head));
    }

    /**
     * A duplicate key is ignored, so the first task and its listener stay registered.
     */
    public void addTask(CartoonDownloadTask task) {
        String key = task.getFilePath();
        synchronized (tasks) {
            if (!tasks.containsKey(key)) {
                LOG.I("LOG", " AddHead:" + task.info.chapterIndex);
                task.setListener(taskListener);
                tasks.put(key, task);
            }
        }

    }

    public void clearHeads() {
        synchronized (heads) {
            heads.clear();
        }
    }

    /**
     * Drops the task without cancelling it or firing a listener event; only a waiting queue is
     * woken with false.
     */
    public void detachTask(String url) {
        CartoonDownloadTask task = tasks.remove(url);
        if (task != null) {
            task.notifyWaiter(false);
        }
    }

    public CartoonPaintHead getHead(String key) {
        if (STR.isEmptyNull(key)) {
            return null;
        }
        synchronized (heads) {
            return heads.get(key);
        }
    }

    /**
     * The task is removed before resuming, so a later addTask for the same key is accepted.
     */
    public void resumeTask(String url, String key, boolean isNetAvailable) {
        synchronized (tasks) {
            CartoonDownloadTask task = tasks.remove(key);
            if (task != null) {
                task.setUrl(url);
                task.onCheckResult(isNetAvailable);
            }
        }
    }

    /**
     * A file that cannot be parsed is deleted, so a later request must download it again.
     */
    public CartoonPaintHead loadHead(String key) {
        if (STR.isEmptyNull(key)) {
            return null;
        }
        synchronized (heads) {
            CartoonPaintHead head = heads.get(key);
            if (head == null && FILE.isExist(key)) {
                try {
                    head = CartoonBookUtils.parseCartoonPaintHead(cartcore.decodeHeader(key));
                    if (head != null) {
                        heads.put(key, head);
                    } else {
                        // Sends a null parse result down the same delete path as a parse
                        // exception.
                        throw new NullPointerException();
                    }
                } catch (Exception e) {
                    FILE.delete(key);
                    LOG.I("CartoonHeadManager", "onParserCartoonHead()-->parse error");
                }
            }
            return head;
        }
    }

    /**
     * Resumes the first task matching bookId and chapterIndex and returns its file path, or null;
     * unlike resumeTask it leaves the task in the map.
     */
    public String resumeMatching(String url, String bookId, int chapterIndex, boolean isNetAvailabile) {
        synchronized (tasks) {
            for (Map.Entry<String, CartoonDownloadTask> entry : tasks.entrySet()) {
                CartoonDownloadTask task = entry.getValue();
                if (task.info.bookId.equals(bookId) && task.info.chapterIndex == chapterIndex) {
                    task.setUrl(url);
                    task.onCheckResult(isNetAvailabile);
                    return task.info.filePath;
                }
            }
            return null;
        }
    }

    /**
     * Example: available memory 5, recorded offset 3, payEnd 7 gives 8 > 7, so true; a book with
     * no record has offset 0 and always passes.
     */
    public boolean hasEnoughMemory(String bookId, int payEnd) {
        int offset = 0;
        if (readCounts.containsKey(bookId)) {
            offset = readCounts.get(bookId);
        }
        return BookFeeManager.getInstance().getAvailableMemory() + offset > payEnd || offset == 0;
    }

    public void cancelCurrent() {
        if (!STR.isEmpty(currentUrl)) {
            cancelTask(currentUrl);
        }
    }

    /**
     * Each cancel fires the listener, which removes the task during iteration; the concurrent
     * map's iterator tolerates this.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (Map.Entry<String, CartoonDownloadTask> entry : tasks.entrySet()) {
                CartoonDownloadTask task = entry.getValue();
                task.cancel();
            }
        }
        synchronized (tasks) {
            heads.clear();
        }
    }

    /**
     * Records the chapter of the task at key against its book, for hasEnoughMemory.
     */
    public void recordCount(String key) {
        synchronized (tasks) {
            CartoonDownloadTask task = tasks.get(key);
            if (task != null) {
                readCounts.put(task.info.bookId, task.info.chapterIndex);
            }
        }
    }

    /**
     * currentUrl is updated even when no task exists for url.
     */
    public void startTask(String url) {
        synchronized (tasks) {
            currentUrl = url;
            if (tasks.containsKey(url)) {
                CartoonDownloadTask task = tasks.get(url);
                if (task != null) {
                    task.startDownload();
                }
            }
        }
    }

    /**
     * Removing before cancel means the listener's own removal finds nothing.
     */
    public void cancelTask(String url) {
        synchronized (tasks) {
            CartoonDownloadTask task = tasks.remove(url);
            if (task != null) {
                task.cancel();
            }
        }
    }
}
