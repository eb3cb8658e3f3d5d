package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A button of a button group was chosen.
 */
public interface CompoundChangeListener {

    /**
     * @param view 按钮
     * @param text 按钮文字
     * @param id   按钮序号（从 0 起，自左向右）
     * @param obj  该按钮对应的值
     */
    void onCompoundChange(View view, CharSequence text, int id, Object obj);
}
