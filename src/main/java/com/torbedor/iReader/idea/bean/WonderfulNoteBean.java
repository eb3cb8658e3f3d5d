package com.torbedor.iReader.idea.bean;

/**
 * 笔记列表里的“精彩笔记”开关行
 */
public class WonderfulNoteBean extends IdeaBaseBean {

    private String id;

    public WonderfulNoteBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getUIType() {
        return UI_TYPE_WONDERFUL_SWITCH;
    }
}
