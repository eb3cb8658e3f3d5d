/*
 * Floating progress widget for the listen pages. It reuses the ring-and-text row of
 * ReadTaskProgressLayout2 and implements the four optional setters by storing their values.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;

/**
 * 听书页（tts / listen）悬浮样式的金币进度：点击回调单独设置，任务全部完成后显示“已完成”
 */
public class ReadTaskProgressFloatLayout extends ReadTaskProgressLayout2 {

    private OnClickListener mClickCallback;
    private boolean mHasUnReceiveCoin;
    private boolean mTaskDone;
    private String mSource;

    public ReadTaskProgressFloatLayout(Context context) {
        super(context);
        // One listener on the view itself forwards to whatever mClickCallback holds at tap time,
        // so setClickCallback can swap or clear the callback without re-registering.
        setOnClickListener(v -> {
            if (mClickCallback != null) {
                mClickCallback.onClick(v);
            }
        });
    }

    @Override
    public void setClickCallback(OnClickListener clickCallback) {
        mClickCallback = clickCallback;
    }

    @Override
    public void setHasUnReceiveCoin(boolean hasUnReceiveCoin) {
        mHasUnReceiveCoin = hasUnReceiveCoin;
    }

    @Override
    public void setSource(String source) {
        mSource = source;
    }

    @Override
    public void setTaskDone(boolean isDone) {
        mTaskDone = isDone;
    }

    @Override
    public void setTipsText(String tipsText) {
        // 全部完成且没有待领取的金币时显示已完成
        super.setTipsText(mTaskDone && !mHasUnReceiveCoin ? "已完成" : tipsText);
    }
}
