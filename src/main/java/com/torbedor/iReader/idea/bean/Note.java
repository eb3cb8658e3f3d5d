/*
 * Carries no data of its own and only reports the wonderful-note UI type for the notes list.
 */
package com.torbedor.iReader.idea.bean;

/**
 * 精彩笔记（其他读者公开的想法）
 */
public class Note extends IdeaBaseBean {

    @Override
    public int getUIType() {
        return UI_TYPE_WONDERFUL_NOTE;
    }
}
