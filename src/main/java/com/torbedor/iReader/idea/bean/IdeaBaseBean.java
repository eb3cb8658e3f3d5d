/*
 * Base of the entries in the notes list. Each subclass reports one fixed UI type constant through
 * getUIType.
 */
package com.torbedor.iReader.idea.bean;

/**
 * 笔记列表里的一项；getUIType 的取值见 NotesAdapter.TYPE_*
 */
public abstract class IdeaBaseBean {

    /** 本人的笔记 */
    public static final int UI_TYPE_LOCAL_NOTE = 2;
    /** 精彩笔记 */
    public static final int UI_TYPE_WONDERFUL_NOTE = 5;
    /** 精彩笔记开关 */
    public static final int UI_TYPE_WONDERFUL_SWITCH = 6;

    public abstract int getUIType();
}
