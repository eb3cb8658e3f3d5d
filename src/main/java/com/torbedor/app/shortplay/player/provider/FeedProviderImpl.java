package com.torbedor.app.shortplay.player.provider;

import com.torbedor.iReader.tools.LOG;

/**
 * The app side of the short play feed: the feed's player registers here, so other pages (the
 * store leaving its video channel) can pause it.
 */
public class FeedProviderImpl {

    public static final FeedProviderImpl INSTANCE = new FeedProviderImpl();

    /**
     * The player of the feed on screen.
     */
    public interface FeedPlayer {
        void pause();

        void resume();
    }

    private FeedPlayer player;

    private FeedProviderImpl() {
    }

    public synchronized void setFeedPlayer(FeedPlayer player) {
        this.player = player;
    }

    public synchronized void removeFeedPlayer(FeedPlayer player) {
        if (this.player == player) {
            this.player = null;
        }
    }

    public synchronized void pausePlay() {
        if (player != null) {
            LOG.D("FeedProviderImpl", "pause feed");
            player.pause();
        }
    }

    public synchronized void resumePlay() {
        if (player != null) {
            player.resume();
        }
    }
}
