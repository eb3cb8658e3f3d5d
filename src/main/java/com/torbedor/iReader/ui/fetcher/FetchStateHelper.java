package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether a start-up data fetch is under way (kept across starts; an app update clears it).
 */
public class FetchStateHelper {

    private static final String KEY_FETCHING = "fetch_state_fetching";

    public static void setFetching(boolean fetching) {
        SPHelper.getInstance().setBoolean(KEY_FETCHING, fetching);
    }

    public static boolean isFetching() {
        return SPHelper.getInstance().getBoolean(KEY_FETCHING, false);
    }
}
