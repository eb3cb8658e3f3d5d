/*
 * Plain holder for one popup menu entry: its label and action type.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 弹出菜单的一项：显示名与动作类型
 */
public class ActionItem {
    public String name;
    public int type;
}
