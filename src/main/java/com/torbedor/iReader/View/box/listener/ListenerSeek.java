package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Listener of a seek row: adjust while the thumb moves, onSeek when it is let go.
 */
public interface ListenerSeek {

    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
