package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.ReadThemeItem;

/**
 * Reader theme / layout style chosen in the reader menus.
 */
public interface StyleItemListener {

    /**
     * 选中主题
     *
     * @param type 改变的类型（主题 / 排版）
     * @return 是否已切换
     */
    boolean onStyleSelected(ReadThemeItem item, int type);

    /** 排版样式改变 */
    void onStyleChanged(ReadThemeItem item, int type);
}
