package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.Plug.Tts.LoadDirction;

/**
 * 给朗读供内容的一方（书的引擎加收费、下载检查），TtsManager 这样用它
 */
public interface TtsContentLoader {

    /**
     * 从 position 起按 direction 取 count 段。能马上取到就返回；要等下载、解锁时返回 null，
     * 结果经 callback 回来。callback 为 null 时只取现成的
     */
    JNIPositionContent[] loadContent(String position, LoadDirction direction, int count, LoadCallback callback);

    /** 朗读进入了另一章 */
    void onChapterChanged(int catalogIndex);

    /** 上一章开头的位置，没有时为 null */
    String getPreviousPosition();

    /** 下一章开头的位置，没有时为 null */
    String getNextPosition();
}
