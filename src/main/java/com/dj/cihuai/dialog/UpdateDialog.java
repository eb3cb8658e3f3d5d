package com.dj.cihuai.dialog;

/**
 * The app update prompt on screen.
 */
public interface UpdateDialog {

    boolean isShowing();
}
