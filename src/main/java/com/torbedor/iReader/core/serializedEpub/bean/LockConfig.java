/*
 * Holds the chapter-lock settings as plain fields with getters and setters, none of which check
 * their values; isValidate is the only logic and decides whether the settings apply at all.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Server config of the chapter lock: from which chapter, after how much reading, how often, for
 * which book types, and the ARPU prompt.
 */
public class LockConfig {
    private long readTime;
    private int startChapterId;
    private int intervalTime;
    private String id;
    private int bookType;
    private boolean arpuShow;
    private int arpuTime;
    private float arpuMinValue;
    private int arpuDailyFrequency;

    public long getReadTime() { return readTime; }
    public void setReadTime(long readTime) { this.readTime = readTime; }
    public int getStartChapterId() { return startChapterId; }
    public void setStartChapterId(int startChapterId) { this.startChapterId = startChapterId; }
    public int getIntervalTime() { return intervalTime; }
    public void setIntervalTime(int intervalTime) { this.intervalTime = intervalTime; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getBookType() { return bookType; }
    public void setBookType(int bookType) { this.bookType = bookType; }
    public boolean isArpuShow() { return arpuShow; }
    public void setArpuShow(boolean arpuShow) { this.arpuShow = arpuShow; }
    public int getArpuTime() { return arpuTime; }
    public void setArpuTime(int arpuTime) { this.arpuTime = arpuTime; }
    public float getArpuMinValue() { return arpuMinValue; }
    public void setArpuMinValue(float arpuMinValue) { this.arpuMinValue = arpuMinValue; }
    public int getArpuDailyFrequency() { return arpuDailyFrequency; }
    public void setArpuDailyFrequency(int arpuDailyFrequency) { this.arpuDailyFrequency = arpuDailyFrequency; }

    /** The lock applies only with an id and a start chapter. */
    public boolean isValidate() {
        // Both conditions are needed: a null or empty id fails, and so does a startChapterId of 0
        // or below, as with id "x" and startChapterId 0, while id "x" with startChapterId 3
        // passes. No other field, such as readTime, bookType or the arpu values, is considered.
        return id != null && id.length() > 0 && startChapterId > 0;
    }
}
