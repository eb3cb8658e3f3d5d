package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Listener of a tapped text row.
 */
public interface ListenerSlideText {

    void onSlideClick(View v);
}
