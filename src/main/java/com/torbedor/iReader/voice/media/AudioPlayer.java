/*
 * Adds volume control to the start, pause and stop contract of IFocusPlayer.
 */
package com.torbedor.iReader.voice.media;

/**
 * 能调音量的播放器：音频焦点短暂丢失时压低音量（0..1）
 */
public interface AudioPlayer extends IFocusPlayer {
    void setVolume(float volume);
}
