package com.dj.cihuai.callback;

/**
 * Result of the voice recommendation request.
 */
public interface VoiceRecommendedCallback<T> {

    void onSuccess(T data);

    void onFail(int code, String msg);
}
