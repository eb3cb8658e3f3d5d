package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Window events of a ZYDialog.
 */
public interface OnZYCommonListener {

    void onWindowFocusChanged(boolean hasFocus);
}
