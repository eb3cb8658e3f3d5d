/*
 * Checked exception that carries the player's AacError along with the message, so handlers can
 * read it through getError.
 */
package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * 音频解密失败（文件坏了、token 不对）
 */
public class DrmException extends Exception {

    private final AacError error;

    public DrmException(String message, AacError error) {
        super(message);
        this.error = error;
    }

    public AacError getError() {
        return error;
    }
}
