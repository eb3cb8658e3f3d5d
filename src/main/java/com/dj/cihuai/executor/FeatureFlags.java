package com.dj.cihuai.executor;

/**
 * Whether the SDKs' own thread pools hand their work to the app's shared pools
 * ({@link ThreadPools}) and let idle core threads end. Off unless turned on.
 */
public class FeatureFlags {

    private static volatile boolean sEnabled;

    public static boolean isEnabled() {
        return sEnabled;
    }
}
