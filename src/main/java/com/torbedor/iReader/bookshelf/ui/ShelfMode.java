/*
 * Lists the shelf's interaction states so views can switch behaviour between browsing, editing and
 * dragging during edit.
 */
package com.torbedor.iReader.bookshelf.ui;

/**
 * 书架模式：普通、编辑、编辑拖拽
 */
public enum ShelfMode {
    Normal,
    Edit_Normal,
    Eidt_Drag
}
