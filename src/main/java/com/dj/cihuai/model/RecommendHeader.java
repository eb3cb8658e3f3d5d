package com.dj.cihuai.model;

/**
 * Title of the shelf recommendation and when it expires (seconds since the epoch; 0 means at once).
 */
public class RecommendHeader {

    public long expireTime;
    public String title;

    @Override
    public String toString() {
        return "RecommendHeader{" + title + ", expireTime=" + expireTime + "}";
    }
}
