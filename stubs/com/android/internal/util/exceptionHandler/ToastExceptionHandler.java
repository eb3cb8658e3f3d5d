// Stand-in for the build-time hook that guards Toast windows against BadTokenException; nothing to guard in the host.
package com.android.internal.util.exceptionHandler;

public class ToastExceptionHandler {
    private static boolean sInstalled;

    public static void init() {
        sInstalled = true;
    }

    public static boolean isInstalled() {
        return sInstalled;
    }
}
