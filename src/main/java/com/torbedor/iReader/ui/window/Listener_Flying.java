package com.torbedor.iReader.ui.window;

/**
 * A fling outside the window's content: left turns forward, right turns back.
 */
public interface Listener_Flying {

    void onFlyingLeft();

    void onFlyingRight();
}
