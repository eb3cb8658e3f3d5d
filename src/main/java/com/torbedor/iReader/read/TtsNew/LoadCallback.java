package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/**
 * 向引擎要朗读内容的结果
 */
public abstract class LoadCallback {

    /** 不提示用户的错误 */
    public static final int CODE_SILENT = -1;

    /** 取到了内容；tag 是发起方带的标记（如 "seek"） */
    public abstract void onLoaded(JNIPositionContent[] contents, String tag);

    /** 章节要付费或还没下载，reason 为原因 */
    public abstract void onChapterLocked(int chapter, int reason);

    /** 取内容失败；code 510 表示章节不可用 */
    public abstract void onLoadError(int code, String message, Object data);

    /** 取内容被打断（如换书） */
    public void onInterrupted() {
    }
}
