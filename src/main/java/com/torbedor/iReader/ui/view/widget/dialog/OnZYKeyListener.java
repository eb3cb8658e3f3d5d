package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.KeyEvent;

/**
 * Key events of a ZYDialog; returning true consumes the key.
 */
public interface OnZYKeyListener {

    boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event);
}
