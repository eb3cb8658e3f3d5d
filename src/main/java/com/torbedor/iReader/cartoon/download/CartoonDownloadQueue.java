/*
 * Keeps an ordered list of chapter taskers for one cartoon and downloads at most one at a time,
 * always the first WAITING tasker in list order. Callers drive it through handleRequest, and each
 * tasker's downloadStatus holds its state. A download writes to the target path plus TMP_POSTFIX
 * and is renamed into place only on success. The HTTP listener then clears running and calls
 * startNext, so the chain continues by itself. List and running changes happen under this object's
 * monitor, and CartoonTaskManager is told of each start, finish, pause and failure.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 一本漫画的章节下载队列：一次只下一章，按列表顺序。请求类型：
 * 1 插入任务，2 开始，3 暂停，4 把某章提到最前，5 停止，7 恢复某章，8 替换任务列表，9 某章有结果，17 重新开始。
 * 也用作 CartoonDownloadTask 的等待对象：done/result 在章节头下载结束时写入。
 */
public class CartoonDownloadQueue {

    /**
     * These values are stored in each tasker's downloadStatus: insert sets WAITING or DONE, start
     * sets RUNNING, success sets DONE, and pause, cancel or failure set PAUSED.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_WAITING = 3;
    private static final int STATUS_DONE = 4;

    /**
     * tasks and position are read by types 1 and 8. paintIndex is read by types 4 and 7 and is
     * matched against paintId.
     */
    public static class QueueRequest {
        public int type;
        public ArrayList<CartoonPaintTasker> tasks;
        public int position;
        public int paintIndex;
    }

    public volatile boolean done;
    public volatile boolean result;

    private final String cartoonId;
    /**
     * startNext scans from the front, so a chapter's position decides when it downloads.
     */
    private final ArrayList<CartoonPaintTasker> taskList = new ArrayList<>();
    /**
     * The tasker now in flight, or null. The listener compares against it so that events from a
     * cancelled download are ignored.
     */
    private CartoonPaintTasker running;
    private HttpChannel channel;

    public CartoonDownloadQueue(String cartoonId) {
        this.cartoonId = cartoonId;
    }

    public String getCartoonId() {
        return cartoonId;
    }

    /**
     * Returns the live list itself; the monitor is held only during this call, not while the
     * caller uses the list.
     */
    public synchronized ArrayList<CartoonPaintTasker> getTaskList() {
        return taskList;
    }

    public synchronized int getSize() {
        return taskList.size();
    }

    public synchronized int getDoneCount() {
        int count = 0;
        for (CartoonPaintTasker t : taskList) {
            if (t.getInfo().downloadStatus == STATUS_DONE) {
                count++;
            }
        }
        return count;
    }

    public synchronized int getPendingCount() {
        // Example: five taskers, two of them DONE, gives three pending; waiting, paused, idle and
        // running taskers all count.
        return taskList.size() - getDoneCount();
    }

    public synchronized DOWNLOAD_INFO getInfo(int paintId) {
        CartoonPaintTasker t = find(paintId);
        return t == null ? null : t.getInfo();
    }

    public synchronized boolean hasPaint(int paintId) {
        return find(paintId) != null;
    }

    /**
     * Linear search by paintId, called with the monitor held; insert keeps ids unique, so at most
     * one tasker matches.
     */
    private CartoonPaintTasker find(int paintId) {
        for (CartoonPaintTasker t : taskList) {
            if (t.paintId == paintId) {
                return t;
            }
        }
        return null;
    }

    public synchronized void handleRequest(QueueRequest request) {
        switch (request.type) {
            case 1:
                insert(request.tasks, request.position);
                startNext();
                break;
            case 2:
                // Type 2 resumes everything that is not done or running.
                for (CartoonPaintTasker t : taskList) {
                    if (t.getInfo().downloadStatus == STATUS_IDLE || t.getInfo().downloadStatus == STATUS_PAUSED) {
                        t.getInfo().downloadStatus = STATUS_WAITING;
                    }
                }
                startNext();
                break;
            case 3:
                pause();
                break;
            case 4: {
                CartoonPaintTasker t = find(request.paintIndex);
                // The running task is never moved, because reordering it would not change what
                // downloads now.
                if (t != null && t != running) {
                    taskList.remove(t);
                    // Places the task right after the running one, or at the front when nothing
                    // runs, so startNext considers it next. Example: [A running, B, C] with C
                    // moved gives [A, C, B]. A paused task stays paused.
                    taskList.add(running == null ? 0 : Math.min(1, taskList.size()), t);
                }
                break;
            }
            case 5:
                clear();
                break;
            // The chapter is only marked waiting. startNext still takes the first waiting task in
            // the list, which may be a different chapter.
            case 7: {
                CartoonPaintTasker t = find(request.paintIndex);
                if (t != null && t.getInfo().downloadStatus != STATUS_DONE) {
                    t.getInfo().downloadStatus = STATUS_WAITING;
                }
                startNext();
                break;
            }
            // Unlike type 1, this does not call startNext, so the new tasks wait for a later start
            // or result request.
            case 8:
                cancelRunning();
                taskList.clear();
                insert(request.tasks, 0);
                break;
            // Restarts the chain only when idle; request types not listed fall through the switch
            // and do nothing.
            case 9:
                if (running == null) {
                    startNext();
                }
                break;
            // Requeues every unfinished chapter except the running one, including idle, paused and
            // failed ones.
            case 17:
                for (CartoonPaintTasker t : taskList) {
                    if (t.getInfo().downloadStatus != STATUS_DONE && t != running) {
                        t.getInfo().downloadStatus = STATUS_WAITING;
                    }
                }
                startNext();
                break;
        }
    }

    /** 已在队列里的章不重复加入 */
    private void insert(ArrayList<CartoonPaintTasker> tasks, int position) {
        if (tasks == null) {
            return;
        }
        // Clamps position to the list bounds: -3 becomes 0, and 99 on a list of four becomes 4.
        // pos++ then keeps the inserted tasks in their given order.
        int pos = Math.max(0, Math.min(position, taskList.size()));
        for (CartoonPaintTasker t : tasks) {
            // Skips nulls and chapters already queued by paintId; this also drops duplicates
            // within tasks itself.
            if (t == null || find(t.paintId) != null) {
                continue;
            }
            // A chapter whose file already exists enters as DONE so it is not fetched again; any
            // status the tasker carried is overwritten.
            t.getInfo().downloadStatus = FILE.isExist(t.getInfo().filePathName) ? STATUS_DONE : STATUS_WAITING;
            taskList.add(pos++, t);
        }
    }

    public synchronized void pause() {
        // Cancelling first leaves the in-flight task PAUSED, so the loop below does not send it a
        // paused notice.
        cancelRunning();
        for (CartoonPaintTasker t : taskList) {
            int status = t.getInfo().downloadStatus;
            if (status == STATUS_WAITING || status == STATUS_RUNNING) {
                t.getInfo().downloadStatus = STATUS_PAUSED;
                CartoonTaskManager.getInstance().notifyTaskPaused(t);
            }
        }
    }

    public synchronized void clear() {
        cancelRunning();
        taskList.clear();
    }

    private void cancelRunning() {
        // Once channel and running are cleared, a late event from this download fails the
        // listener's running check.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        if (running != null) {
            running.getInfo().downloadStatus = STATUS_PAUSED;
            // Only the partial file at the path plus TMP_POSTFIX is deleted; a finished file at
            // filePathName stays.
            FILE.deleteFileSafe(new File(running.getInfo().filePathName + DOWNLOAD_INFO.TMP_POSTFIX));
            running = null;
        }
    }

    private void startNext() {
        if (running != null) {
            return;
        }
        for (CartoonPaintTasker t : taskList) {
            if (t.getInfo().downloadStatus == STATUS_WAITING) {
                start(t);
                return;
            }
        }
    }

    private void start(final CartoonPaintTasker tasker) {
        final DOWNLOAD_INFO info = tasker.getInfo();
        // A file that already exists is marked done with no request, and startNext moves on. Each
        // recursion consumes one task, so the depth is bounded by the list size.
        if (FILE.isExist(info.filePathName)) {
            info.downloadStatus = STATUS_DONE;
            CartoonTaskManager.getInstance().notifyTaskDone(tasker);
            startNext();
            return;
        }
        // running is set before the request is issued, so the listener and any concurrent
        // handleRequest see this task as in flight.
        running = tasker;
        info.downloadStatus = STATUS_RUNNING;
        // Creates the parent folder so the temporary file can be written.
        FILE.createDir(new File(info.filePathName).getParent());
        final HttpChannel http = new HttpChannel();
        channel = http;
        http.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                // event 0 reports an error, event 7 a finished file
                if (event != 0 && event != 7) {
                    return;
                }
                // The callback may arrive on another thread, so state is changed under the queue's
                // monitor.
                synchronized (CartoonDownloadQueue.this) {
                    if (running != tasker) {
                        return;
                    }
                    running = null;
                    channel = null;
                    String tmp = info.filePathName + DOWNLOAD_INFO.TMP_POSTFIX;
                    // Success needs the finished event, an existing temporary file and a
                    // successful rename. Anything else leaves the task PAUSED until a type 2, 7 or
                    // 17 request requeues it.
                    if (event == 7 && FILE.isExist(tmp) && FILE.rename(tmp, info.filePathName)) {
                        info.downloadStatus = STATUS_DONE;
                        CartoonTaskManager.getInstance().notifyTaskDone(tasker);
                    } else {
                        LOG.E("CartoonDownloadQueue", "download failed: " + tasker.paintId);
                        info.downloadStatus = STATUS_PAUSED;
                        CartoonTaskManager.getInstance().notifyTaskFailed(tasker);
                    }
                    // Moves on to the next waiting chapter after either success or failure.
                    startNext();
                }
            }
        });
        // The started notice is sent before getUrlFile, so it comes ahead of any done or failed
        // notice for this download.
        CartoonTaskManager.getInstance().notifyTaskStarted(tasker);
        http.getUrlFile(info.downloadUrl, info.filePathName + DOWNLOAD_INFO.TMP_POSTFIX);
    }
}
