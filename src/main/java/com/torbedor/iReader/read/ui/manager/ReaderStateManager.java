package com.torbedor.iReader.read.ui.manager;

/**
 * Whether the app's main page is in front, so that reading pages opened later know where they
 * were started from.
 */
public class ReaderStateManager {

    private static boolean mainPageShown;

    public static void update(boolean shown) {
        mainPageShown = shown;
    }

    public static boolean isMainPageShown() {
        return mainPageShown;
    }
}
