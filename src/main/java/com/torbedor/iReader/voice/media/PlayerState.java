package com.torbedor.iReader.voice.media;

/**
 * 有声书播放状态（与 PlayerController2 的 playState 一致）
 */
public class PlayerState {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
}
