package com.dj.cihuai.callback;

/**
 * The user agreed to update the TTS plug-in.
 */
public interface UpdateCallback {
    void onConfirm();
}
