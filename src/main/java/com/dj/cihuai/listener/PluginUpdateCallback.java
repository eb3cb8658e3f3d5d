package com.dj.cihuai.listener;

/**
 * The user agreed to update the TTS plug-in from the listening page.
 */
public interface PluginUpdateCallback {
    void onConfirm();
}
