package com.dj.cihuai.listener;

/**
 * The listening page's form of {@link com.dj.cihuai.callback.VoiceRecommendedCallback}.
 */
public interface VoiceRecommendedCallback<T> extends com.dj.cihuai.callback.VoiceRecommendedCallback<T> {
}
