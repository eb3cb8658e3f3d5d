/*
 * Singleton whose stopPlay tells PlayerController2 to stop only when its state is not already
 * stopped, so repeated calls do nothing.
 */
package com.torbedor.iReader.voice.media;

/**
 * 听书开始前停掉有声书，两种声音不同时放
 */
public class MediaPlayManager {

    private static final MediaPlayManager INSTANCE = new MediaPlayManager();

    public static MediaPlayManager getInstance() {
        return INSTANCE;
    }

    public void stopPlay() {
        PlayerController2 controller = PlayerController2.getInstance();
        if (controller.getPlayState() != PlayerController2.STATE_STOPPED) {
            controller.stop();
        }
    }
}
