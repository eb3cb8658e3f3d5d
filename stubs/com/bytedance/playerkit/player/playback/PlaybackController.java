// Stand-in for the Volcengine player kit's playback controller (the kit is not shipped; it drives the stand-in Player).
package com.bytedance.playerkit.player.playback;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

public class PlaybackController {

    private final Player player = new Player();
    private VideoView videoView;

    public void bind(VideoView videoView) {
        this.videoView = videoView;
    }

    public VideoView videoView() {
        return videoView;
    }

    public Player player() {
        return player;
    }

    /**
     * Plays the source of the bound video view from the start, or from where it was paused when
     * it is the same source.
     */
    public void startPlayback() {
        MediaSource source = videoView == null ? null : videoView.getDataSource();
        if (source != player.getDataSource()) {
            player.setDataSource(source);
        }
        player.start();
    }

    public void pausePlayback() {
        player.pause();
    }

    public void stopPlayback() {
        player.release();
    }
}
