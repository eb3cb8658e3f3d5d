package com.dj.cihuai.ideadb;

/**
 * Set when the user's own ideas changed locally, so the remote ideas are fetched again; cleared
 * once they were.
 */
public class IdeaUpdateFlag {

    private static final IdeaUpdateFlag sInstance = new IdeaUpdateFlag();

    private volatile boolean updated;

    public static IdeaUpdateFlag getInstance() {
        return sInstance;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
