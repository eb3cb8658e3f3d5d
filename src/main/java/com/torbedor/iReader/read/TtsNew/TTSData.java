/*
 * Holds the state of one package-level TTS session: the opened bean, the book, segment progress
 * counts, the start and current positions with their chapter and catalog indexes, the marked
 * range, the entry tag and progress, and progress callbacks. getPosition prefers the current
 * position and falls back to the start position. setCurtPos works out the indexes from the book's
 * core, while setCurtPosition takes them directly from the caller.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.dj.cihuai.progress.ProgressCallback;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

class TTSData {
    TTSSaveBean openBean = null;
    public AbstractBook book;
    /**
     * Starts as null; ProgressData is an inner class, so it can only be created through a TTSData
     * instance.
     */
    public ProgressData progressData = null;

    //起始位置，跳转的时候记录
    private String startPos = null;
    //当前位置，录音的时候记录
    private String curtPos = null;
    //当前的章节索引，录音的时候记录，在原文模式和目录模式都有效。
    private int curtChapterIndex = -1;
    //当前的章节索引，只在目录模式有效，录音的时候记录
    private int curtCatalogIndex = 1;
    public String markStartPosition;
    public String markEndPosition;
    public long lastUpdate;
    public boolean syncWithServer;
    //听书入口类型
    private String entryTag = null;
    //听书入口处的进度
    private float entryProgress = 0f;
    //听书入口的回调
    public ProgressCallback entryCallback = null;
    //每次注册时加的
    private Set<ProgressCallback> callbacks = new HashSet<>();

    public class ProgressData {
        //每一段文本对应的位置
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> contentMap = null;
        public int totalCount = 0;
        public int playedCount = 0;
        public int remainCount = 0;
        public int loadedCount = 0;
    }

    public void setOpenBean(TTSSaveBean openBean) {
        this.openBean = openBean;
    }

    public void addCallback(ProgressCallback callback) {
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * Returns null when neither a current nor a start position has been set.
     */
    public String getPosition() {
        if (curtPos != null) {
            return curtPos;
        }
        return startPos;
    }

    public float getEntryProgress() {
        return entryProgress;
    }

    public String getStartPos() {
        return startPos;
    }

    public String getEntryTag() {
        return entryTag;
    }

    public TTSSaveBean getOpenBean() {
        return openBean;
    }

    public void setCurtPos(String curPos) {
        curtPos = curPos;
        // The indexes come from the book core's lookup of the position; if no book or core is set,
        // a position is still stored but both indexes become -1.
        if (book != null && book.getCore() != null) {
            curtChapterIndex = book.getCore().getPositionChapterIndex(curPos);
            curtCatalogIndex = book.getCore().getPositionCatalogIndex(curPos);
        } else {
            curtChapterIndex = -1;
            curtCatalogIndex = -1;
        }
    }

    /**
     * No lookup is done, so the indexes must already match finalPos.
     */
    public void setCurtPosition(String finalPos, int chapterIndex, int catalogIndex) {
        curtPos = finalPos;
        curtChapterIndex = chapterIndex;
        curtCatalogIndex = catalogIndex;
    }

    public void removeCallback(ProgressCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns the internal set itself, so changes made by the caller change the registered
     * callbacks.
     */
    public Set<ProgressCallback> getCallbacks() {
        return callbacks;
    }

    public int getCurtChapterIndex() {
        return curtChapterIndex;
    }

    public int getCurtCatalogIndex() {
        return curtCatalogIndex;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public void setEntry(String tag, float progress) {
        entryTag = tag;
        entryProgress = progress;
    }

    /**
     * Reads the core's current catalog index live instead of the stored curtCatalogIndex, and
     * gives 0 when no book or core is available.
     */
    public int getCurrentCatalogIndex() {
        return book != null && book.getCore() != null ? book.getCore().getCatalogIndexCur() : 0;
    }

    @Override
    public String toString() {
        // Leaves out the entry tag, entry progress, lastUpdate, syncWithServer and the callback
        // set.
        return "TTSData{" +
                "mOpenBean=" + openBean +
                ", mBook=" + book +
                ", mProgressData=" + progressData +
                ", mStartPos='" + startPos + '\'' +
                ", mCurtPos='" + curtPos + '\'' +
                ", mCurtChapterIndex=" + curtChapterIndex +
                ", mCurtCatalogIndex=" + curtCatalogIndex +
                ", mMarkStartPosition='" + markStartPosition + '\'' +
                ", mMarkEndPosition='" + markEndPosition + '\'' +
                ", mEntryCallback=" + entryCallback +
                '}';
    }
}
