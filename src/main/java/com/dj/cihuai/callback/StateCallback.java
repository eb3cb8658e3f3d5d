package com.dj.cihuai.callback;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * State of the TTS player: plug-in loaded, ready, play status, loading state, voices, mode,
 * stops, and chapters that can't be read.
 */
public interface StateCallback {

    void onPluginClassLoaded(String className);

    void onReady();

    void onStatusChanged(TTSStatus status);

    /** 0 loading done, 1 loading, 3 failed. */
    void onStateChanged(int state);

    String[] getOnlineVoiceIds();

    String[] getOnlineVoiceNames();

    /** Online voices known but not yet usable. */
    void onVoicesPending(String[] names, String[] ids);

    /** 0 local engine, 1 online engine. */
    void onModeChanged(int mode);

    void onTtsModeSet(int mode);

    void onStopped(int reason);

    void onChapterUnavailable();
}
