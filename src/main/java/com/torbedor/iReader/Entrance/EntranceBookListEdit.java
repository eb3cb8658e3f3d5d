/*
 * Packs a book list's id, name, replenish count and canAdd value into an intent for the edit page
 * and starts it for a result with REQUEST_EDIT, sliding in from the left. The shorter overloads
 * pass 0 for the count and null for the name or canAdd they leave out.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.tools.Util;

/**
 * Opens the edit page of one of the user's book lists.
 */
public class EntranceBookListEdit {

    public static final String KEY_BOOK_LIST_ID = "bookListId";
    public static final String KEY_BOOK_LIST_NAME = "bookListName";
    public static final String KEY_TOTAL_REPLENISH = "totalRepNum";
    public static final String KEY_CAN_ADD = "canAdd";
    /** 编辑页的请求码 */
    public static final int REQUEST_EDIT = 4354;

    public static void start(Activity activity, String bookListId) {
        start(activity, 0, bookListId, null, null);
    }

    public static void start(Activity activity, String bookListId, String bookListName) {
        start(activity, 0, bookListId, bookListName, null);
    }

    public static void start(Activity activity, int totalRepNum, String bookListId, String bookListName, String canAdd) {
        // An empty list id starts nothing, so the edit page always gets KEY_BOOK_LIST_ID; the name
        // and canAdd may still be null.
        if (activity == null || TextUtils.isEmpty(bookListId)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityDetailEdit.class);
        intent.putExtra(KEY_BOOK_LIST_ID, bookListId);
        intent.putExtra(KEY_BOOK_LIST_NAME, bookListName);
        // Put as an int, so the page must read it with getIntExtra.
        intent.putExtra(KEY_TOTAL_REPLENISH, totalRepNum);
        intent.putExtra(KEY_CAN_ADD, canAdd);
        activity.startActivityForResult(intent, REQUEST_EDIT);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}
