/*
 * Bean for one bottom-navigation entry, filled from the cached JSON list by fastjson through these
 * getters and setters.
 */
package com.torbedor.iReader.bookshelf.manager;

/**
 * 底部导航的一项：位置、页面 key（bookshelf、bookstore、welfare、mine、shortplayer……）与显示名
 */
public class BarConfigBean {
    private int index;
    /**
     * Holds the page key that NaviManager matches against and that the validity check requires.
     */
    private String title;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
