package com.dj.cihuai.listener;

/**
 * Told about an object that stayed reachable after it should have gone.
 */
public interface LeakListener {
    void onLeak(String description);
}
