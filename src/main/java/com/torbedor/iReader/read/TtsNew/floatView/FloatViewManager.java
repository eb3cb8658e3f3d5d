/*
 * One shared instance that forwards listening progress to TtsFloatViewManager's instance and keeps
 * no state of its own.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * 听书进度交给当前的悬浮窗
 */
public class FloatViewManager {

    private static final FloatViewManager INSTANCE = new FloatViewManager();

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /** 进度 0..100 */
    public void setProgress(float progress) {
        TtsFloatViewManager.getInstance().setProgress(progress);
    }
}
