// Stand-in for the Volcengine player kit's player (the kit is not shipped; it decodes nothing and only reports the playback states over time).
package com.bytedance.playerkit.player;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.playerkit.player.source.MediaSource;

public class Player {

    public interface Listener {
        void onPrepared(Player player);

        void onRenderedFirstFrame(Player player);

        void onProgress(Player player, long position);

        void onCompleted(Player player);

        void onError(Player player, int errType, int errCode, String errMsg);
    }

    /** Length assumed for a source that does not tell its duration. */
    private static final long DEFAULT_DURATION = 60_000;
    private static final long TICK = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaSource source;
    private Listener listener;
    private long position;
    private float speed = 1f;
    private boolean playing;
    private boolean prepared;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // The position advances by TICK times speed on each 500 ms tick, so at speed 2 it
            // moves 1000 ms per tick, capped at the duration; a real player's position instead
            // follows the decoded media.
            position = Math.min(getDuration(), position + (long) (TICK * speed));
            if (listener != null) {
                listener.onProgress(Player.this, position);
            }
            if (position >= getDuration()) {
                playing = false;
                if (listener != null) {
                    listener.onCompleted(Player.this);
                }
                return;
            }
            handler.postDelayed(this, TICK);
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDataSource(MediaSource source) {
        this.source = source;
        position = 0;
        prepared = false;
    }

    public MediaSource getDataSource() {
        return source;
    }

    /**
     * Prepares the source, then reports the first frame and the progress while it "plays". A
     * source without an id fails with an error instead.
     */
    public void start() {
        if (source == null || source.getMediaId() == null || source.getMediaId().isEmpty()) {
            if (listener != null) {
                listener.onError(this, 1, -1, "no media source");
            }
            return;
        }
        if (playing) {
            return;
        }
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                if (!prepared) {
                    prepared = true;
                    if (listener != null) {
                        listener.onPrepared(Player.this);
                        listener.onRenderedFirstFrame(Player.this);
                    }
                }
                handler.postDelayed(tick, TICK);
            }
        });
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        pause();
        handler.removeCallbacksAndMessages(null);
        source = null;
        prepared = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long position) {
        this.position = Math.max(0, Math.min(position, getDuration()));
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * A source that reports no positive duration is played as 60 s in this stub, where a real
     * player takes the length from the media.
     */
    public long getDuration() {
        return source != null && source.getDuration() > 0 ? source.getDuration() : DEFAULT_DURATION;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
