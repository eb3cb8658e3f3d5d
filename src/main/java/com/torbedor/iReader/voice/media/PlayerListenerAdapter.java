/*
 * Gives every PlayerListener event an empty body, so subclasses such as NotificationListener
 * override only the events they handle. Its only state is the weight, kept as a plain int field
 * that getWeight returns and setWeight replaces.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public abstract class PlayerListenerAdapter implements PlayerListener {
    /**
     * Starts at 1; setWeight stores any int, negative or zero included, without checking it.
     */
    private int weight = 1;

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void onPlayerStateChanged(ChapterBean ChapterBean, String msg, int state) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean task, int position) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean task, int progress) {
    }

    @Override
    public void onCompletion(ChapterBean task) {

    }

    @Override
    public void onMediaParepared(ChapterBean task, int duration) {

    }

    @Override
    public void onMediaError(int status, int extra, Exception e) {

    }

    @Override
    public void loadPlayTasker(int albumId, int reqType) {

    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean bean, String path) {

    }

    @Override
    public void loadFeeTasker(ChapterBean bean) {

    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean bean) {

    }

    @Override
    public void cancel(int albumId, int reqType) {

    }

}
