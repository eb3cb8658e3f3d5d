/*
 * Provides two static entry points, init and trackEvent, whose bodies are both empty.
 */
package com.dj.cihuai.bootstrap;

import android.app.Application;

public class AppBootstrap {

    public static void init(Application app) {
    }

    public static void trackEvent(String event, String content) {
    }
}
