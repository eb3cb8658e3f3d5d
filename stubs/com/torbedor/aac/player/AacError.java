// Stand-in for the audio decoder library's error type (the decoder itself is native).
package com.torbedor.aac.player;

import com.torbedor.iReader.JNI.engine.ZLError;

/**
 * 播放器错误：类型和引擎错误码
 */
public class AacError {

    public enum ErrorType {
        READ_AT_CANCEL,
        FILE_NOT_FOUND,
        PLAYER_INIT_FAIL,
        DATA_BAD,
        DRM_INVALID,
        NET_CONNECT_FAIL,
        NET_INTERRUPTION
    }

    public ErrorType mErrorType;
    public ZLError mZLError;

    public AacError(ErrorType type, int code) {
        mErrorType = type;
        mZLError = new ZLError();
        mZLError.code = code;
    }
}
