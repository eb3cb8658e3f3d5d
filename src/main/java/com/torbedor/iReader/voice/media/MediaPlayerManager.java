/*
 * Singleton whose stopPlay only forwards to MediaPlayManager, so both share one stop path and
 * state check.
 */
package com.torbedor.iReader.voice.media;

/**
 * 听书页用的名字，做的事同 MediaPlayManager
 */
public class MediaPlayerManager {

    private static final MediaPlayerManager INSTANCE = new MediaPlayerManager();

    public static MediaPlayerManager getInstance() {
        return INSTANCE;
    }

    public void stopPlay() {
        MediaPlayManager.getInstance().stopPlay();
    }
}
