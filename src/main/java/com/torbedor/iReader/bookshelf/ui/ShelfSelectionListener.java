package com.torbedor.iReader.bookshelf.ui;

/**
 * 选择集合
 */
public interface ShelfSelectionListener {

    /**
     * 是否被选择
     */
    public boolean isSelected(int entityId);

    /**
     * 设置被选择
     */
    public void setSelected(int entityId, boolean wantBeSelected);

    /**
     * 是否可以多选
     */
    public boolean isDraggable(int entityId);

    /**
     * 已经被选择的个数
     */
    int getSelectedCount();
}
