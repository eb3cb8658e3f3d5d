package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.read.util.ReadViewRefresher;

/**
 * The reading page's own views: refreshed when something they show changed outside the page.
 */
public class ReadUiManager {

    private static final ReadUiManager INSTANCE = new ReadUiManager();

    public static ReadUiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Today's reading time changed (a reading task was reported): the open page redraws its info
     * bar.
     */
    public void refreshTodayReadDuration() {
        ReadViewRefresher.refresh();
    }
}
