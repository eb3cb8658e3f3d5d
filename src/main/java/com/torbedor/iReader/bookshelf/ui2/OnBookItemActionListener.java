/*
 * Callback that reports a book item's view and ACTION_OPEN or ACTION_MORE.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

public interface OnBookItemActionListener {
    final int ACTION_OPEN = 0;
    final int ACTION_MORE = 1;

    void onItemAction(View v, int action);
}
