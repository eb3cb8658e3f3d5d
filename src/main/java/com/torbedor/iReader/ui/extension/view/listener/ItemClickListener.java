package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

import com.torbedor.iReader.bookshelf.item.ActionItem;

/**
 * An action of a menu list was tapped.
 */
public interface ItemClickListener {

    void onItemClick(View view, ActionItem item);
}
