package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 索引选择监听器接口
 */
public interface IndexSelectListener {
    /**
     * The two index types reported through the indexType argument of onIndexSelected.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param indexType 索引类型 {@link #VALUE_ONE} {@link #VALUE_TWO}
     */
    void onIndexSelected(int indexType);
}
