/*
 * Base class for TTS event receivers: subclasses must handle events and position content, progress
 * and stop default to no-ops, and static fields share play state and speed.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

public abstract class TTSEventListener {

    /**
     * static 播放状态
     */
    public static int sPlayState;

    /**
     * static 播放速度
     */
    public static int sSpeed = 1;

    abstract public void onEvent(int msgCode, String msg, Object extra);

    abstract public void onPositionContent(JNIPositionContent[] paras, String text);

    public void onProgress(int index, int total) {

    }

    public void onStop() {

    }
}
