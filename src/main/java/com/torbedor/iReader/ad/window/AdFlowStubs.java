/*
 * Declares five static handlers that take a listener and an event, the last one also a level.
 * Their bodies are empty, so calling them does nothing.
 */
package com.torbedor.iReader.ad.window;

public final class AdFlowStubs {
    public static void handleEventA(final AdEvent.Listener listener, final AdEvent event) {
    }

    public static void handleEventB(final AdEvent.Listener listener, final AdEvent event) {
    }

    public static void handleEventC(final AdEvent.Listener listener, final AdEvent event) {
    }

    public static void handleEventD(final AdEvent.Listener listener, final AdEvent event) {
    }

    public static void handleEventE(final AdEvent.Listener listener, final AdEvent event, final int level) {
    }
}
