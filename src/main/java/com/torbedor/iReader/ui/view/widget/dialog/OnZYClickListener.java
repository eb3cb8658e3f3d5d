package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;

/**
 * Click on a view registered in a ZYDialog.
 */
public interface OnZYClickListener {

    void onClick(ZYDialog dialog, View view);
}
