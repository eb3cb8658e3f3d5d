/*
 * View-side contract of the reading-task progress widget. The manager pushes tip text, multiplier
 * text, arrow and multiplier visibility, a style and a progress on the 0–10000 scale, and takes
 * the displayable View from getView. Nine methods are abstract. The four setters with defaults
 * pass this instance to TaskProgressLayoutListenerKt, and ReadTaskProgressFloatLayout overrides
 * all four.
 */
package com.torbedor.iReader.task.read;

import android.view.View;

/**
 * 阅读任务进度布局，默认实现见 TaskProgressLayoutListenerKt
 */
public interface ITaskProgressLayoutListener {

    void setTipsText(String tipsText);

    /**
     * @param type 已累积的金币数
     */
    void setTipsText(String tipsText, int type);

    void setCoefficientText(String coefficientText);

    void showRightArrowDrawable(boolean isShow);

    /**
     * @param progress 0 - 10000
     */
    void setProgress(int progress);

    void showExtCoefficient(boolean isShow);

    View getView();

    void setStyleType(int styleType);

    void setOnProgressChangeListener(OnProgressChangeListener listener);

    default void setClickCallback(View.OnClickListener clickCallback) {
        TaskProgressLayoutListenerKt.$default$setClickCallback(this, clickCallback);
    }

    default void setHasUnReceiveCoin(boolean hasUnReceiveCoin) {
        TaskProgressLayoutListenerKt.$default$setHasUnReceiveCoin(this, hasUnReceiveCoin);
    }

    default void setSource(String source) {
        TaskProgressLayoutListenerKt.$default$setSource(this, source);
    }

    default void setTaskDone(boolean isDone) {
        TaskProgressLayoutListenerKt.$default$setTaskDone(this, isDone);
    }
}
