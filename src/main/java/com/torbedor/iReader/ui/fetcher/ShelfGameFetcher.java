/*
 * Persists the shelf game-entrance switch as one boolean preference through SPHelper; reading it
 * gives off until it has been set.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The shelf's game entrance switch, from the init config.
 */
public class ShelfGameFetcher {

    private static final String KEY_SHELF_GAME_SWITCH = "shelf_game_switch";

    public static void setShelfGameSwitch(boolean on) {
        SPHelper.getInstance().setBoolean(KEY_SHELF_GAME_SWITCH, on);
    }

    public static boolean isShelfGameSwitchOn() {
        return SPHelper.getInstance().getBoolean(KEY_SHELF_GAME_SWITCH, false);
    }
}
