/*
 * Keeps download tasks in a map keyed by file path and drives them by status code: 1 is
 * downloading, 2 is paused and 3 is waiting. The map exists only after `initDownloadMap`. Before
 * that, every lookup returns null, zero or false, and `addDownload` fails. At most one task may
 * run at a time, so `startNextWaitingTask` fills the free slot, trying the pending id list first
 * and then the map. Most per-key methods go through `getTask` and forward to the task's own start,
 * pause, waiting, cancel or save.
 */
package com.torbedor.iReader.core.download;

import com.dj.cihuai.PendingTaskStore;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.tools.LOG;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * While this is true, `startNextWaitingTask` returns at once, so no waiting task is started in
     * the middle of `pauseAllTasks`. It is reset when that loop ends.
     */
    private boolean isPausingAll;//是否因为暂停所有的任务而暂停某个任务

    public boolean isDownloading(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            // Status 1 is the same test `getDownloadingCount` and `getActiveDownload` use for a
            // running task.
            return download.mDownloadInfo.downloadStatus == 1;
        }
        return false;
    }

    /**
     * The key is `filePathName`, so a second task with the same path replaces the first in the map
     * without the first being cancelled. Returns false if the task, its info or its path is null,
     * or if the map is not initialised.
     */
    public synchronized boolean addDownload(Download download) {
        if (download != null && download.mDownloadInfo != null && download.mDownloadInfo.filePathName != null && this.downloads != null) {
            this.downloads.put(download.mDownloadInfo.filePathName, download);
            return true;
        }
        return false;
    }

    /**
     * Null until `initDownloadMap`. As a `ConcurrentHashMap`, it can be iterated by the
     * unsynchronized methods while other threads change it, without throwing.
     */
    private Map<String, Download> downloads;

    public void startNextWaitingTask() {
        if (isPausingAll) {
            return;
        }
        // With a limit of 1, any single task in status 1 blocks every waiting task from starting.
        if (this.getDownloadingCount() >= this.getMaxConcurrentCount()) {
            return;
        }
        if (downloads == null) {
            return;
        }

        //优先启动待处理列表中的等待任务
        List<String> ids = PendingTaskStore.PendingTaskIds.getIds();
        // Ids are tried in list order, and the first one whose task here is in status 3 is
        // started. Ids with no task in this map, or whose task is in another status, are passed
        // over.
        if (ids != null) {
            Iterator<String> it2 = ids.iterator();
            while (it2.hasNext()) {
                String key = it2.next();
                Download download = this.getTask(key);
                if (download != null && download.mDownloadInfo != null) {
                    if (download.mDownloadInfo.downloadStatus == 3) {
                        download.start();
                        return;
                    }
                }
            }
        }

        // Fallback when no pending id matched: the map's iteration order decides which waiting
        // task starts, and `ConcurrentHashMap` keeps no insertion order.
        Iterator<String> it = downloads.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Download download = this.getTask(key);
            if (download == null) {
                continue;
            }
            if (download.mDownloadInfo != null) {
                if (download.mDownloadInfo.downloadStatus == 3) {
                    download.start();
                    return;
                }
            }
        }
    }

    /**
     * A fixed limit of one running task, shared by `startNextWaitingTask` and `toggleTaskStatus`.
     */
    public int getMaxConcurrentCount() {
        return 1;
    }

    public void setTaskWaiting(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            download.waiting();
        }
    }

    /**
     * Each task is cancelled before the map is emptied, unlike `clearTasks`, which drops entries
     * without cancelling them.
     */
    public synchronized void cancelAll() {
        if (this.downloads == null) {
            return;
        }
        Iterator<String> it = this.downloads.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Download download = this.downloads.get(key);
            if (download != null)
                download.cancel();
        }
        this.downloads.clear();
    }

    /**
     * Returns the first status 1 task the iteration finds, or null if none is running.
     */
    public Download getActiveDownload() {
        if (this.downloads == null) {
            return null;
        }
        Iterator<String> it = this.downloads.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Download download = this.getTask(key);
            if (download != null && download.mDownloadInfo != null) {
                if (download.mDownloadInfo.downloadStatus == 1) {
                    return download;
                }
            }
        }
        return null;
    }

    /**
     * Counts only status 1. Waiting tasks in status 3 do not count against the concurrency limit.
     */
    public int getDownloadingCount() {
        if (this.downloads == null) {
            return 0;
        }
        int nCount = 0;
        Iterator<String> it = this.downloads.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Download download = this.getTask(key);
            if (download != null && download.mDownloadInfo != null) {
                if (download.mDownloadInfo.downloadStatus == 1) {
                    nCount++;
                }
            }
        }
        return nCount;
    }

    public synchronized int getTaskCount() {
        return this.downloads == null ? 0 : this.downloads.size();
    }

    /**
     * Counts tasks in status 1 or 3 whose "resourceId" param is an Integer equal to `resourceId`.
     * Tasks lacking that param, or holding another type, are skipped. For example, three tasks for
     * resource 7 in statuses 1, 3 and 2 give 2.
     */
    public synchronized int countByResourceId(int resourceId) {
        if (this.downloads == null) {
            return 0;
        }
        int nCount = 0;
        Iterator<String> it = this.downloads.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Download download = this.downloads.get(key);
            if (download != null) {
                Object objId = download.getParamByKey("resourceId");
                if (objId != null && objId instanceof Integer) {
                    if (download != null && download.mDownloadInfo != null) {
                        if ((download.mDownloadInfo.downloadStatus == 1 || download.mDownloadInfo.downloadStatus == 3)
                                && ((Integer) objId) == resourceId) {
                            nCount++;
                            continue;
                        }
                    }
                }
            }
        }
        return nCount;
    }

    public synchronized boolean hasTask(String key) {
        if (this.downloads != null) {
            Download download = this.downloads.get(key);
            if (download != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isPaused(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            return download.mDownloadInfo.downloadStatus == 2;
        }
        return false;
    }

    /**
     * Creates the map only on the first call. A later call keeps the existing tasks and leaves
     * `isPausingAll` as it is.
     */
    public void initDownloadMap() {
        if (this.downloads == null) {
            this.downloads = new ConcurrentHashMap<String, Download>();
            this.isPausingAll = false;
        }
    }

    /**
     * The `AutoOrderManager` entry and the map entry are removed under the lock. `cancel` runs
     * after the lock is released, so the manager's lock is not held during it.
     */
    public void removeTask(String key) {
        Download download = null;
        synchronized (this) {
            AutoOrderManager.getInstance().removeTaskByPath(key);
            if (downloads != null) {
                download = this.downloads.get(key);
                this.downloads.remove(key);
            }
        }

        if (download != null) {
            download.cancel();
        }
    }

    /**
     * One line for the log: path, status and url of the task, or "none".
     */
    public String describeTask(String key) {
        // Returns "none" when there is no task or the task's info is null. Otherwise the result
        // has the form "p status=2 url=u".
        DOWNLOAD_INFO info = this.getDownloadInfo(key);
        if (info == null) {
            return "none";
        }
        return info.filePathName + " status=" + info.downloadStatus + " url=" + info.downloadUrl;
    }

    public DOWNLOAD_INFO getDownloadInfo(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            return download.mDownloadInfo;
        }
        return null;
    }

    /**
     * A running or waiting task is paused. A paused task starts if the slot is free and otherwise
     * becomes waiting. Any other status, such as 4, is left unchanged. For example, while another
     * task is in status 1, toggling a paused task makes it waiting.
     */
    public void toggleTaskStatus(String key) {
        Download download = this.getTask(key);
        if (download == null) {
            return;
        }
        int status = download.mDownloadInfo.downloadStatus;
        if (status == 1 || status == 3) {
            download.pause();
        } else if (status == 2) {
            if (this.getDownloadingCount() >= this.getMaxConcurrentCount()) {
                download.waiting();
            } else {
                download.start();
            }
        }
        LOG.I("ireader2", "changeTaskStatus end");
    }

    public boolean isWaiting(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            return download.mDownloadInfo.downloadStatus == 3;
        }
        return false;
    }

    /**
     * Drops all entries without cancelling them and without touching `AutoOrderManager`, unlike
     * both `cancelAll` and `removeTask`.
     */
    public synchronized void clearTasks() {
        if (this.downloads != null) {
            this.downloads.clear();
        }
    }

    /**
     * A null or empty url keeps the current URL, but the task is saved either way.
     */
    public void updateTaskUrlAndSave(String key, String url) {
        Download download = this.getTask(key);
        if (download != null) {
            if (url != null && !url.equals("")) {
                download.setURL(url);
            }
            download.save();
        }
    }

    public void pauseTask(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            download.pause();
        }
    }

    public void startTask(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            download.start();
        }
    }

    public void saveTask(String key) {
        Download download = this.getTask(key);
        if (download != null) {
            download.save();
        }
    }

    /**
     * Tasks already in status 2 or 4 are skipped, and so are tasks whose info is null. Every other
     * task is paused.
     */
    public void pauseAllTasks() {
        isPausingAll = true;
        if (this.downloads != null) {
            Iterator<String> it = this.downloads.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Download download = this.getTask(key);
                if (download != null && download.mDownloadInfo != null) {
                    if (download.mDownloadInfo.downloadStatus == 2
                            || download.mDownloadInfo.downloadStatus == 4) {
                        continue;
                    }
                    download.pause();
                }
            }
        }
        isPausingAll = false;
    }

    /**
     * Sets the URL as given, null included, and does not save.
     */
    public void setTaskUrl(String key, String url) {
        Download download = this.getTask(key);
        if (download != null) {
            download.setURL(url);
        }
    }

    /**
     * Removes the map entry only. Unlike `removeTask`, it neither cancels the task nor updates
     * `AutoOrderManager`.
     */
    public synchronized void unregisterTask(String key) {
        if (this.downloads != null) {
            this.downloads.remove(key);
        }
    }

    /**
     * Only null keeps the current URL; an empty string is applied, unlike in
     * `updateTaskUrlAndSave`.
     */
    public void startTaskWithUrl(String key, String url) {
        Download download = this.getTask(key);
        if (download != null) {
            if (url != null) {
                download.setURL(url);
            }
            download.start();
        }
    }

    /**
     * Returns null before `initDownloadMap` and for unknown keys. Nearly every per-key method
     * depends on this lookup.
     */
    public synchronized Download getTask(String key) {
        if (this.downloads != null) {
            return this.downloads.get(key);
        }
        return null;

    }

}
