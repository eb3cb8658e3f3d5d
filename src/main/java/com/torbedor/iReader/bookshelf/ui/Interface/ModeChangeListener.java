/*
 * A listener that is told a new mode as an int, with two named values.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 模式变更监听器接口
 */
public interface ModeChangeListener {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param mode 新的模式值
     */
    void onModeChanged(int mode);
}
