package com.dj.cihuai.callback;

/**
 * A reading page registered for one book file, so the player can reach it while it reads that
 * book aloud.
 */
public interface PlaybackCallback extends TtsCallback {
}
