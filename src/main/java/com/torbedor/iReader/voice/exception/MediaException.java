/*
 * Checked exception with a message for playback failures; getMessage returns the text passed in.
 */
package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * 播放器出错（读不到文件、初始化失败）
 */
public class MediaException extends Exception {

    public MediaException(String message, AacError error) {
        super(message);
    }
}
