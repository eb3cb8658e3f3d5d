/*
 * Returns a DBAdapter cursor over book rows whose shelfhide column is not 1, with no extra
 * arguments.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

public final class ShelfBookQuery {
	public Cursor queryVisibleBooks() {
		String where = "shelfhide<>1";

		return DBAdapter.getInstance().queryBooks(where, null, null);
	}
}
