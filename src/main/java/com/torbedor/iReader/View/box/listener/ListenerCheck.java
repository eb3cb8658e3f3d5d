package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Listener of a switch row whose state changed.
 */
public interface ListenerCheck {

    void onCheck(View view, boolean isChecked);
}
