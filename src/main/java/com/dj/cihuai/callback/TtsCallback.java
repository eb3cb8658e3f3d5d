package com.dj.cihuai.callback;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * The reading page's side of reading aloud: it hears the player's status and release, and tells
 * where a spoken block lies on its pages.
 */
public interface TtsCallback {

    void onReady();

    void onStatusChanged(TTSStatus status);

    /** The session is released; the page drops its highlights. */
    void onRelease();

    /**
     * Where the block from start to end lies on the page showing current: 2 when it runs across a
     * page break, another value when it is on one page.
     */
    int checkPageState(String start, String end, String current);

    /** Marks the block being read, from start to end; scroll moves the page to it when needed. */
    void highlight(String start, String end, boolean scroll);
}
