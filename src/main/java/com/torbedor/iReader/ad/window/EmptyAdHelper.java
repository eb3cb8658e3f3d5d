/*
 * handleEmpty takes a callback and a delay in milliseconds, but its body is empty.
 */
package com.torbedor.iReader.ad.window;

public final class EmptyAdHelper {
    public static void handleEmpty(final OrientationListener.OrientationCallback callback, final int adEmptyTaskDelayTimeMs) {
    }
}
