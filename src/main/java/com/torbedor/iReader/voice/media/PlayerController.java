/*
 * Declares the playback commands PlaybackNotifier issues for notification buttons: play, pause,
 * stop, previous and next, plus state and current-chapter queries.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface PlayerController {
    public void play(int albumId, int reqType, int playType);

    public void pause();

    public void stop();

    public int getPlayState();

    public void previous();

    public void next();

    ChapterBean getCurrentChapter();
}
