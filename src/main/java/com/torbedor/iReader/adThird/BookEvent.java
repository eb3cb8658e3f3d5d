/*
 * A plain mutable bean of tracking fields for one book item, with no logic beyond field access.
 * Some fields have only a setter and bookSource has only a getter, so what this class exposes for
 * reading is a subset of what it stores. getPosition is the one hook for subclasses, and it
 * returns null here.
 */
package com.torbedor.iReader.adThird;

/**
 * 书籍曝光/点击埋点的公共字段，书架、阅读历史等条目继承它
 */
public class BookEvent {

    private String itemId;
    private String itemType;
    private String resStyle;
    private String resId;
    private String showLocation;
    /**
     * An int position that stays 0 until it is set.
     */
    private int posNumber;
    private String contentStyle;
    private String content;
    /**
     * request_id and event_type keep underscores in their Java names, and their accessors follow
     * suit: getRequest_id and setEvent_type.
     */
    private String request_id;
    private String event_type;
    private String barTab;
    private String searchWord;
    private int bookSource;

    /** 最近一次出现在屏幕上的时间 */
    private long attachToWindowTime;
    /** 最近一次上报曝光的时间 */
    private long lastExposeTime;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    /** 条目在其来源里的位置（如阅读进度），由条目自己给出 */
    public String getPosition() {
        // The base value is null; override this to report a position.
        return null;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setBarTab(String barTab) {
        this.barTab = barTab;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * No code in this class assigns bookSource, so the base getter returns 0.
     */
    public int getBookSource() {
        return bookSource;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    /**
     * A plain store; nothing here compares it with lastExposeTime.
     */
    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    /**
     * A plain store, with no check against attachToWindowTime.
     */
    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }
}
