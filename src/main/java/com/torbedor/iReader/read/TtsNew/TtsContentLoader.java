/*
 * Thin adapter around one TtsPlayController that sends every call on to it and keeps no state
 * beyond the engine reference. loadContent is the only method with logic of its own: it wraps the
 * caller's LoadCallback in a TTSEventListener, so engine events become onLoadError, content
 * becomes onLoaded and a stop becomes onChapterLocked.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

/**
 * 会话的书引擎：TtsManager 要内容的方式（LoadCallback）和听书页用的叫法，转到 TtsPlayController（引擎加收费、下载检查）上
 */
public class TtsContentLoader {

    private final TtsPlayController reader;
    /** 排版引擎 */
    public final EngineBaseCore baseCore;

    public TtsContentLoader(TtsPlayController reader) {
        this.reader = reader;
        // baseCore is captured once here, while getCore asks the controller on each call, so the
        // two differ if the controller's engine changes.
        this.baseCore = reader.getEngine();
    }

    public core getCore() {
        return reader.getEngine();
    }

    /** 引擎事件在这个主线程 Handler 上处理 */
    public Handler getHandler() {
        return reader.getHandler2();
    }

    /**
     * 打开书；打开的结果（目录好了、要付费、失败）经 result 回来
     */
    public void setEventLiveData(MsgLiveData<Object> result) {
        reader.openBook(result);
    }

    /** 第 catalogIndex 章开头的位置，越界时为 null */
    public String getChapterPosition(int catalogIndex) {
        return reader.getPositionAt(catalogIndex);
    }

    public int getCurrentIndex() {
        return reader.getCurrentIndex();
    }

    public void release() {
        reader.release();
    }

    /**
     * 从 position 起按 direction 取 count 段。能马上取到就返回；章节要付费或下载时返回 null，
     * 解锁后取到的内容经 callback.onLoaded 回来。callback 为 null 时只取现成的
     */
    public JNIPositionContent[] loadContent(String position, LoadDirction direction, int count, final LoadCallback callback) {
        TTSEventListener event = null;
        if (callback != null) {
            event = new TTSEventListener() {
                @Override
                public void onEvent(int msgCode, String msg, Object extra) {
                    callback.onLoadError(msgCode, msg, extra);
                }

                @Override
                public void onPositionContent(JNIPositionContent[] paras, String text) {
                    // The text argument from the controller is passed on as the tag.
                    callback.onLoaded(paras, text);
                }

                @Override
                public void onStop() {
                    // 章节要付费或下载：等解锁，这时先停下
                    callback.onChapterLocked(reader.getCurrentIndex(), 0);
                }
            };
        }
        return reader.getTtsContent(position, direction, count, event);
    }

    /** 朗读进入了另一章：记下目录进度 */
    public void onChapterChanged(int catalogIndex) {
        // Only the catalog index is handed to the controller; no position string goes with it.
        reader.saveProgress(catalogIndex);
    }

    /** 上一章开头的位置，没有时为 null */
    public String getPreviousPosition() {
        return reader.getPreviousPosition();
    }

    /** 下一章开头的位置，没有时为 null */
    public String getNextPosition() {
        return reader.getNextPosition();
    }
}
