package com.torbedor.iReader.bookshelf.api;

import androidx.annotation.NonNull;

/**
 * What a shelf item (book or drama) tells about itself for the shelf and its tracking.
 */
public interface IParamsExpand {

    @NonNull
    String getName();

    long getId();

    /**
     * Book or drama type.
     */
    int getType();

    /**
     * The item has the data it needs to be shown.
     */
    boolean legal();

    /**
     * Chapter read to, or episode watched to.
     */
    int getCurrentIndex();

    int getDramaSourceType();

    int getPlayId();

    long getWatchProgress();

    /**
     * Progress text shown on the item.
     */
    @NonNull
    String getLabel();
}
