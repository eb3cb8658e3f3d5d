package com.torbedor.iReader.ui.extension.view.listener;

/**
 * The layout style window closed; the style it was left on.
 */
public interface StyleCloseListener {

    void onClose(String currStyle);
}
