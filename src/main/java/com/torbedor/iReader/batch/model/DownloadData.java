package com.torbedor.iReader.batch.model;

import java.io.Serializable;

/**
 * An item of the batch download lists (an audio chapter, a comic chapter, an album). downloadStatus
 * 4 means downloading; mCheckStatus is its tick in edit mode: 0 not ticked, 1 ticked, 2 not
 * tickable (already downloading or downloaded).
 */
public abstract class DownloadData implements Serializable {

    public static final int CHECK_NONE = 0;
    public static final int CHECK_CHECKED = 1;
    public static final int CHECK_DISABLED = 2;

    public int downloadStatus;
    public int mCheckStatus;

    public abstract String getBookId();

    public abstract int getChapterId();

    /** book type: 26 books read aloud, 27 albums, 28 comics */
    public abstract int getType();

    /** What the lists show as the item's name. */
    public String getTitle() {
        return getBookId() + "-" + getChapterId();
    }

    public int getCheckedStatus() {
        return mCheckStatus;
    }

    public void setCheckStatus(int status) {
        mCheckStatus = status;
    }
}
