package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 页面变更监听器接口
 */
public interface PageChangeListener {
    /**
     * The two page types reported through the pageType argument of onPageChanged.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param pageType 页面类型 {@link #VALUE_ONE} {@link #VALUE_TWO}
     */
    void onPageChanged(int pageType);
}
