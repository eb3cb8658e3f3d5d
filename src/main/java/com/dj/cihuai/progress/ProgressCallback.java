package com.dj.cihuai.progress;

/**
 * A reading page following the book read aloud (the TTS data's form of
 * {@link com.dj.cihuai.callback.TtsCallback}).
 */
public interface ProgressCallback extends com.dj.cihuai.callback.TtsCallback {
}
