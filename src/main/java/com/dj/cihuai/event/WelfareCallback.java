package com.dj.cihuai.event;

/**
 * Gets the loaded sign info; null when the request failed.
 */
public interface WelfareCallback {
    void onSignEventLoaded(SignEvent signEvent);
}
