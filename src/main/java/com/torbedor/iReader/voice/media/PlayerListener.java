/*
 * Declares the events sent to playback listeners: state, position and buffering changes,
 * completion, preparation, media errors, the start and finish of play and fee loads, and
 * cancellation. getWeight and setWeight carry an integer weight for each listener, which
 * PlayerListenerAdapter starts at 1.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface PlayerListener {
    void onPlayerStateChanged(ChapterBean task, String msg, int status);

    void onPlayPositionChanged(ChapterBean task, int position);

    void onBufferingProgressChanged(ChapterBean task, int progress);

    void onCompletion(ChapterBean task);


    void onMediaParepared(ChapterBean task, int duration);

    void onMediaError(int status, int extra, Exception e);

    void loadPlayTasker(int albumId, int reqType);

    void loadPlayTaskerFinish(ChapterBean bean, String path);

    void loadFeeTasker(ChapterBean bean);

    void loadFeeTaskerFinish(ChapterBean bean);

    public void cancel(int albumId, int reqType);

    int getWeight();

    void setWeight(int weight);
}
