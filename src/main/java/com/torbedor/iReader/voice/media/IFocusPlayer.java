/*
 * Minimal playback contract that audio focus handling drives.
 */
package com.torbedor.iReader.voice.media;

/**
 * 跟着音频焦点暂停、恢复的播放器
 */
public interface IFocusPlayer {
    boolean isPlaying();

    void start();

    void pause();

    void stop();
}
