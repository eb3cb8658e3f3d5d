package com.dj.cihuai.exposure;

/**
 * The range of list items on screen (first index and count), for exposure reports.
 */
public class ExposureTracker {

    private int startIndex;
    private int visibleCount;

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }
}
