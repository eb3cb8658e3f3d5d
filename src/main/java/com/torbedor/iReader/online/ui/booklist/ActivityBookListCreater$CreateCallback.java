/*
 * Listener given to the list service for one create request. It holds the activity, the caller's
 * ResultCallback, the source flag and the title. Each outcome is re-posted onto the activity's
 * main looper, so the runnables can touch views and start activities.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import com.dj.cihuai.booklist.DialogVisibilityHelper;
import com.dj.cihuai.booklist.ResponseData;
import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$CreateCallback implements DialogVisibilityHelper.CreateListener {
    final ActivityBookListCreater creater;
    final boolean fromLocal;
    final ActivityBookListCreater.ResultCallback resultCallback;
    final String title;

    ActivityBookListCreater$CreateCallback(ActivityBookListCreater creater, ActivityBookListCreater.ResultCallback resultCallback, boolean fromLocal, String title) {
        this.creater = creater;
        this.resultCallback = resultCallback;
        this.fromLocal = fromLocal;
        this.title = title;
    }

    @Override
    public void onCreateError(int i, final String message) {
        // Clearing submitting lets createBookList send another request after a failure; the
        // progress dialog is hidden before the error runnable runs.
        this.creater.submitting = false;
        APP.hideProgressDialog();
        new Handler(this.creater.getMainLooper()).post(new ActivityBookListCreater$CreateCallback$CreateErrorRunnable(this, i, message));
    }

    @Override
    public void onCreateSuccess(ResponseData<Integer> responseData) {
        APP.hideProgressDialog();
        new Handler(this.creater.getMainLooper()).post(new ActivityBookListCreater$CreateCallback$CreateSuccessRunnable(this, responseData));
    }
}
