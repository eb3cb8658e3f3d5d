/*
 * Callback for an action on a shelf view; type is TYPE_NORMAL or TYPE_FOLDER.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

public interface ItemActionListener {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOLDER = 1;


    public void onItemAction(View view, int type);

}
