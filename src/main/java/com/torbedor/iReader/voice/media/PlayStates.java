/*
 * Adds an open state, value 5, to those inherited from PlayerState.
 */
package com.torbedor.iReader.voice.media;

public class PlayStates extends PlayerState {
    public static final int STATE_OPEN = 5;
}
