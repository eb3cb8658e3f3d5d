/*
 * Control surface the reader uses to drive a TTS plug-in. Text is queued with pushContent,
 * playback is started with play and steered with pause, resume, the sentence skips, stop and
 * cancel, and speed, volume, voice and online mode are adjustable settings. Progress and state
 * come back through the listeners passed to init and setPlayProgressListener.
 */
package com.torbedor.iReader.Plug.Tts;

import java.util.List;

/**
 * 朗读插件的主类实现的接口
 */
public interface ITtsPlay {

    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    /** 把内容接到队列里（向前取的内容接在前面） */
    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    /** 丢掉队列里的内容；silent 时不报状态 */
    void cancel(boolean silent);

    void nextSentence();

    void preSentence();

    TTSStatus getStatus();

    int getSupplier();

    void setSpeed(int speed);

    void setVolume(int volume);

    void setVoice(String voiceId);

    /** true 在线，false 本地 */
    void setTTSMode(boolean online);
}
