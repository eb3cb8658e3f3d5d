/*
 * Describes one queued media task over a book's chapters, carrying an action code, a result
 * listener and a creation time. The constructor derives a deduplication key from the book, the
 * chapter list and the action name, then timestamps the task. compareTo orders tasks by action
 * code first and then by creation time: download and cache tasks come oldest first, and the rest
 * come newest first.
 */
package com.dj.cihuai.club;

import com.dj.cihuai.listener.ActionListener;

import java.util.ArrayList;

public class DownloadTask implements Comparable<DownloadTask> {

    public static final String TYPE_PLAY = "play";
    public static final String TYPE_DOWN = "down";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_EMPTY = "";

    public static final int ACTION_BUY = 0;
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_LISTENING = 2;
    public static final int STATE_OPEN = 3;
    public static final int STATE_CACHE = 4;
    public static final int STATE_DOWNLOAD = 5;
    public static final int STATE_UNKNOWN = 6;
    public static final int STATE_STREAM = 7;
    public static final int STATE_PLAY_FULL = 8;
    public static final int STATE_PLAY_PREVIEW = 9;

    public static final int FLAG_SINGLE = 1;

    /**
     * 去重的key: 书籍ID + 分集ID + 任务类型(buy,play,open,cache,down)
     */
    public String key;

    /**
     * 本次任务的分集ids,可能包含多个章节
     */
    public ArrayList<Integer> chapterIds;
    public int bookId;
    public int action;
    public int batchIndex;
    public boolean enabled;

    public int mediaId;

    public String mediaType;

    //任务结果监听
    public ActionListener<DownloadTaskBundle> listener;

    public boolean isBatch;

    /**
     * 单章请求的标记（收费章节要弹付费引导）
     */
    public boolean singleFlag;

    public long createTime;

    public boolean autoResume;

    /**
     * Volatile so that a flag set on one thread is seen by another thread reading the task.
     */
    public volatile boolean cancelled;

    public DownloadTask(int index, boolean isBatch, int bookId, ArrayList<Integer> chapterIds, String mediaType, int action, ActionListener<DownloadTaskBundle> listener) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
        this.action = action;
        this.listener = listener;
        this.isBatch =isBatch;
        this.key = buildKey();
        createTime = System.currentTimeMillis();
        batchIndex = index;
        this.mediaType = mediaType;
    }


    /**
     * Batch keys use the chapter list's hash plus the batch index, while single keys use only the
     * first chapter. For example, book 12 with chapters [7,8] and action 5 gives "12_7_down".
     */
    private String buildKey() {
        if (isBatch) {
            return bookId + "_" + chapterIds.hashCode() + "_" + actionName(action) + "_batch_" + batchIndex;
        }
        return bookId + "_" + getFirstChapterId() + "_" + actionName(action);
    }

    /**
     * Returns -1 for a null or empty list, so a key still builds for a task without chapters.
     */
    public int getFirstChapterId() {
        if (chapterIds != null && chapterIds.size() > 0) {
            return chapterIds.get(0);
        }
        return -1;
    }

    /**
     * All play-like codes share "play", so a stream task and a full-play task for one chapter get
     * the same key; unknown codes give an empty word.
     */
    private String actionName(int action){
        String name = "";
        switch (action){
            case STATE_CACHE:
                name = "cache";
                break;
            case STATE_DOWNLOAD:
                name = "down";
                break;
            case STATE_LISTENING:
            case STATE_PLAY:
            case STATE_STREAM:
            case STATE_PLAY_FULL:
            case STATE_PLAY_PREVIEW:
                name = "play";
                break;
            case STATE_OPEN:
                name = "open";
                break;
            case ACTION_BUY:
                name = "buy";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * STATE_PLAY_PREVIEW is not counted here, although actionName treats it as play.
     */
    public static boolean isPlayable(int state) {
        return state == STATE_PLAY || state == STATE_LISTENING || state ==STATE_PLAY_FULL || state == STATE_STREAM;
    }

    @Override
    public int compareTo(DownloadTask downloadTask) {
        // For equal actions, download and cache tasks compare oldest first and other actions
        // newest first. Different actions compare by code, so action 1 against 5 gives -4 and the
        // lower code sorts first.
        if(this.action == downloadTask.action) {
            long weight;
            if (this.action != STATE_DOWNLOAD && this.action != STATE_CACHE){
                weight = downloadTask.createTime - this.createTime;
            } else {
                weight = this.createTime - downloadTask.createTime;
            }
            return (int)(weight);
        } else {
            return this.action - downloadTask.action;
        }
    }
}
