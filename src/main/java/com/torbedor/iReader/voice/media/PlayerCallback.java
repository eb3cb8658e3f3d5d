/*
 * Declares callbacks that report playback progress, completion with an error flag, state,
 * duration, errors and buffering percentage.
 */
package com.torbedor.iReader.voice.media;

public interface PlayerCallback {
    void onProgress(int curPosition, int totalSize, int percent);

    void onCompletion(boolean error);

    void onPlayStateChanged(int state);

    void onDurationChanged(int duration);

    void onError(Exception ex);

    void onBufferingUpdate(int percent);
}
