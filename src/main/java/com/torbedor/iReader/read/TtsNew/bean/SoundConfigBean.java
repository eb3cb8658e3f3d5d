/*
 * Plain data holder with setters for all four values but getters only for ttsTime and todayCoin.
 */
package com.torbedor.iReader.read.TtsNew.bean;

/**
 * 今天的阅读、听书时长（毫秒）和得到的金币，来自服务器
 */
public class SoundConfigBean {
    private long readTime;
    private long listenTime;
    private long ttsTime;
    private int todayCoin;

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public long getTtsTime() {
        return ttsTime;
    }

    public void setTtsTime(long ttsTime) {
        this.ttsTime = ttsTime;
    }

    public int getTodayCoin() {
        return todayCoin;
    }

    public void setTodayCoin(int todayCoin) {
        this.todayCoin = todayCoin;
    }
}
