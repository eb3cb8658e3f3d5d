// Stand-in for the audio decoder library's output track: the sound goes out through android.media.MediaPlayer.
package com.torbedor.aac.player;

import android.media.MediaPlayer;

/**
 * 输出音轨：音量设到播放它的 MediaPlayer 上
 */
public class AudioTrack {

    private final MediaPlayer mediaPlayer;

    AudioTrack(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setVolume(float volume) {
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // 播放器已释放
        }
    }
}
