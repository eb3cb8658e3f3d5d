package com.dj.cihuai.process;

/**
 * Whether this process is in the foreground (an activity is started).
 */
public class ProcessInfo {

    private volatile boolean foreground;

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
