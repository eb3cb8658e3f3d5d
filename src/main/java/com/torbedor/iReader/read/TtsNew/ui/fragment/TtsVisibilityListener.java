/*
 * Forwards read-task progress visibility changes, unchanged, to the TTS player fragment it was
 * built with.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import com.torbedor.iReader.task.read.IReadTaskProgressManager;

public final class TtsVisibilityListener implements IReadTaskProgressManager.OnVisibilityChangedListener {
    public final TTSPlayerFragment fragment;

    public TtsVisibilityListener(TTSPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        fragment.onReadTaskVisibilityChanged(visibility);
    }
}
