/*
 * Runs on the main thread after a book list was created. It tells the user the result, notifies
 * the caller, closes the creator screen and opens the next screen. Which screen opens depends on
 * whether the list was built from a local shelf class.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;

import com.dj.cihuai.R;
import com.dj.cihuai.booklist.ResponseData;
import com.torbedor.iReader.Entrance.EntranceBookListEdit;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.io.Serializable;

class ActivityBookListCreater$CreateCallback$CreateSuccessRunnable implements Runnable {
    final ActivityBookListCreater$CreateCallback callback;
    final ResponseData response;

    ActivityBookListCreater$CreateCallback$CreateSuccessRunnable(ActivityBookListCreater$CreateCallback createCallback, ResponseData responseData) {
        this.callback = createCallback;
        this.response = responseData;
    }

    @Override
    public void run() {
        int partCount = this.response.partCount;
        // A partCount of 0 or 1 gives the plain success toast; any other value, for example 3,
        // fills the parts format string with 3.
        if (partCount != 1 && partCount != 0) {
            APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), Integer.valueOf(this.response.partCount)));
        } else {
            APP.showToast(R.string.booklist_create_success);
        }
        ActivityBookListCreater.ResultCallback resultCallback = this.callback.resultCallback;
        if (resultCallback != null) {
            resultCallback.onSucess();
        }
        // The creator is finished first, and it is still used as the Context for the start calls
        // below.
        this.callback.creater.finish();
        if (this.callback.fromLocal) {
            // For local lists the new list id in response.data is turned into a string for the
            // edit entrance.
            EntranceBookListEdit.start(this.callback.creater, "" + String.valueOf(this.response.data));
            return;
        }
        Intent intent = new Intent(this.callback.creater, ActivityBookListAddBook.class);
        // Typed-name lists go to the add-book screen with the id and title;
        // FLAG_ACTIVITY_FORWARD_RESULT hands any result request aimed at the finishing creator on
        // to that screen.
        intent.putExtra("BOOK_LIST_ID", (Serializable) this.response.data);
        intent.putExtra("BOOK_LIST_NAME", this.callback.title);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        this.callback.creater.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }
}
