/*
 * Holds mutable per-session state in public fields and plain accessors, with no locking. The
 * position is tracked in two strings: startPos is the jump target and curtPos the latest position
 * read, and getPosition prefers curtPos. setPosition resets both and looks up the chapter and
 * catalog indexes from the book's core when one is available, while updatePosition takes the
 * indexes from the caller. Callbacks are kept in an insertion-ordered set, so a duplicate is
 * ignored and iteration follows the order of registration.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.dj.cihuai.callback.TtsCallback;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 一次听书的状态：打开的存档和书、起读位置、当前位置和章节、入口、高亮、进度窗口与回调。
 * TtsEntryUtils（会话）持有它，TtsManager（播放器）和 TtsPlayController（内容）读写它
 */
public class TtsBookData {

    public AbstractBook book;
    /** 打开听书时带来的存档（书、位置、封面） */
    public TTSSaveBean openBean = null;
    /** 打开时是不是第一次听这本书，和打开的时间 */
    public boolean isFirstOpen;
    public long openTimeStamp;
    /** 标记的起止位置（阅读页选中“从这里听”） */
    public String markStartPosition;
    public String markEndPosition;
    /** 听书入口的回调（阅读页） */
    public TtsCallback entryCallback = null;
    /** 这次听书与服务器同步过 */
    public boolean syncWithServer;
    /** 这次听书开始的时间 */
    public long startTimeMs = System.currentTimeMillis();
    /** 正在高亮的一段 */
    public String highlightStart;
    public String highlightEnd;
    /** 进度窗口（当前一段前后几段），换段时重建 */
    public ProgressCache progressCache = null;

    /** 跳转时记下的起读位置 */
    private String startPos = null;
    /** 读到的位置 */
    private String curtPos = null;
    /**
     * Both stay at -1 until setPosition finds a core or updatePosition supplies the values.
     */
    private int curtChapterIndex = -1;
    private int curtCatalogIndex = -1;
    /** 入口类型和入口处的进度 */
    private String entryTag = null;
    private float entryProgress = 0f;
    /** 正在读的一段和读到的比例 */
    private String speakPosition;
    private float speakProgress;
    private final Set<TtsCallback> callbacks = new LinkedHashSet<>();

    /**
     * 进度窗口：每段的起点哈希 -> (这一段, 它之前的字数)
     */
    public class ProgressCache {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> entries;
        /**
         * These are plain ints filled in by whoever builds the window; nothing here keeps
         * readChars within totalChars.
         */
        public int totalChars;
        public int readChars;
        public int totalDuration;
        public int readDuration;
    }

    public void setOpenBean(TTSSaveBean openBean) {
        this.openBean = openBean;
    }

    public TTSSaveBean getOpenBean() {
        return openBean;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    /**
     * 读到的位置优先，没有时是起读位置
     */
    public String getPosition() {
        // Example: after setStartPos("a") with no read position yet, this returns "a"; once
        // updatePosition("b", …) has run it returns "b" until setPosition replaces both.
        return curtPos != null ? curtPos : startPos;
    }

    /**
     * 直接定到这个位置：读到的位置和起读位置都改成它，章节号从书里查
     */
    public void setPosition(String position) {
        startPos = position;
        curtPos = position;
        // Without a book, a core or a position, the indexes keep their old values, so they may
        // still belong to an earlier position.
        if (book != null && book.getCore() != null && position != null) {
            curtChapterIndex = book.getCore().getPositionChapterIndex(position);
            curtCatalogIndex = book.getCore().getPositionCatalogIndex(position);
        }
    }

    public void updatePosition(String position, int chapterIndex, int catalogIndex) {
        curtPos = position;
        curtChapterIndex = chapterIndex;
        curtCatalogIndex = catalogIndex;
    }

    public void setSpeakProgress(String position, float progress) {
        speakPosition = position;
        speakProgress = progress;
    }

    public String getSpeakPosition() {
        return speakPosition;
    }

    public float getSpeakProgress() {
        return speakProgress;
    }

    public int getCurtChapterIndex() {
        return curtChapterIndex;
    }

    public int getCurtCatalogIndex() {
        return curtCatalogIndex;
    }

    /**
     * 要定到的目录项：当前读到的那一章
     */
    public int getTargetCatalogIndex() {
        // Example: curtCatalogIndex -1 gives 0 and 5 gives 5, so the result is never negative.
        return Math.max(curtCatalogIndex, 0);
    }

    public String getEntryTag() {
        return entryTag;
    }

    public float getEntryProgress() {
        return entryProgress;
    }

    public void setEntry(String tag, float progress) {
        entryTag = tag;
        entryProgress = progress;
    }

    public void addCallback(TtsCallback callback) {
        // A null callback is ignored, and adding the same callback twice keeps only one entry.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(TtsCallback callback) {
        callbacks.remove(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * 返回一份拷贝，遍历时回调里增删不会出错
     */
    public Set<TtsCallback> getCallbacks() {
        // Callbacks added or removed while the returned copy is being walked show up only in the
        // next call.
        return new LinkedHashSet<>(callbacks);
    }
}
