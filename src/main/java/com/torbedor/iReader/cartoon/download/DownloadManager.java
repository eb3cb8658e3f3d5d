/*
 * Records, for each cartoon id, the chapter ids queued for offline download, in insertion order,
 * in one shared instance. enqueue adds ids and the remove methods prune them. getTaskKey combines
 * this record with CartoonTaskManager's queues to report whether a chapter is pending.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.tools.FILE;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * 记录每本漫画排进离线下载的章节（批量下载页据此显示“已在下载”）
 */
public class DownloadManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile DownloadManager instance;

    private final HashMap<String, LinkedHashSet<Integer>> chapters = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static DownloadManager getManager() {
        return getInstance();
    }

    public synchronized void enqueue(String cartoonId, int chapterId) {
        LinkedHashSet<Integer> set = chapters.get(cartoonId);
        // Creates the set for a cartoon on first use; adding an id twice keeps a single entry in
        // its first position.
        if (set == null) {
            set = new LinkedHashSet<>();
            chapters.put(cartoonId, set);
        }
        set.add(chapterId);
    }

    /** 去掉已经下完的章节记录，未下完的保留 */
    public synchronized void removeAll(String cartoonId) {
        LinkedHashSet<Integer> set = chapters.get(cartoonId);
        if (set == null) {
            return;
        }
        // Iterates over a copy, so removing ids from the set inside the loop cannot throw
        // ConcurrentModificationException.
        Integer[] ids = set.toArray(new Integer[0]);
        for (Integer id : ids) {
            if (FILE.isExist(CartoonHelper.getChapterFilePath(cartoonId, id))) {
                set.remove(id);
            }
        }
        // Drops the empty set so the map keeps no entry for a cartoon whose queued chapters have
        // all finished.
        if (set.isEmpty()) {
            chapters.remove(cartoonId);
        }
    }

    /** 停止整本的下载：清掉排队记录 */
    public synchronized void stopAll(String cartoonId) {
        chapters.remove(cartoonId);
    }

    public synchronized void removeChapter(String cartoonId, int chapterId) {
        LinkedHashSet<Integer> set = chapters.get(cartoonId);
        if (set != null) {
            set.remove(chapterId);
        }
    }

    public synchronized void removeBook(String cartoonId) {
        LinkedHashSet<Integer> set = chapters.get(cartoonId);
        // Removes the cartoon only when none of its chapters remain; a non-empty set is kept.
        if (set != null && set.isEmpty()) {
            chapters.remove(cartoonId);
        }
    }

    /** 排队中或下载队列里有这一章时返回它的键，否则返回 null */
    public synchronized String getTaskKey(String cartoonId, int chapterId) {
        LinkedHashSet<Integer> set = chapters.get(cartoonId);
        // Example: cartoon 7, chapter 3 gives the key 7_3, whether the chapter is found here or
        // only in a download queue.
        if ((set != null && set.contains(chapterId)) || CartoonTaskManager.getInstance().hasTask(cartoonId, chapterId)) {
            return cartoonId + "_" + chapterId;
        }
        return null;
    }
}
