package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/**
 * Called when a controller dialog is dismissed, with the tag the dialog carried.
 */
public interface IDismissListener {

    void onDismiss(DialogInterface dialog, Object tag);
}
