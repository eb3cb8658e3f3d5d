/*
 * Copies the map once into parallel arrays, so a row position indexes both its name and its key.
 * buildDialogSys stores the dialog it creates, and updateView and tryDimissAlertDialog act on that
 * stored dialog; both do nothing before it exists.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;

import java.util.Map;

/**
 * A list dialog of the entries of items, in the map's order. A tap reports the row position and
 * the entry's key as id, then closes the dialog.
 */
public class ListDialogHelper {

    private final Activity activity;
    /**
     * keys[i] and names[i] are the same entry, since both arrays are taken in the map's iteration
     * order.
     */
    private final Integer[] keys;
    private final String[] names;
    private AlertDialog alertDialog;

    public ListDialogHelper(Activity activity, Map<Integer, String> items) {
        this.activity = activity;
        this.keys = items.keySet().toArray(new Integer[0]);
        this.names = items.values().toArray(new String[0]);
    }

    public AlertDialog buildDialogSys(Activity activity, final OnZYItemClickListener listener) {
        // A null activity falls back to the one given to the constructor.
        alertDialog = new AlertDialog.Builder(activity == null ? this.activity : activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            ListView list = alertDialog.getListView();
                            // No ZYDialog exists here, so null is passed for it. Row 5 with row 3
                            // at the top of the list is child 2, and the Integer key widens to the
                            // long id.
                            listener.onItemClick(null, list, list == null ? null : list.getChildAt(which - list.getFirstVisiblePosition()), which, keys[which]);
                        }
                    }
                })
                .create();
        return alertDialog;
    }

    /** Marks the row at position as the one chosen. */
    public void updateView(int position) {
        ListView list = alertDialog == null ? null : alertDialog.getListView();
        if (list != null) {
            list.setItemChecked(position, true);
        }
    }

    public void tryDimissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
