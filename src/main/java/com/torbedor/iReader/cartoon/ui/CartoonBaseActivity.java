/*
 * Base activity for cartoon screens that routes download-related handler messages to the shared
 * CartoonTaskManager and to a subclass hook. Message 204 records the current paint for a chapter.
 * Message 910003 notifies the paint result and 910004 restarts the paint, and both then call
 * onDownloadResult. Messages 910005 to 910007 only call the hook, and any other code falls through
 * to ActivityBase.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonTaskManager;

abstract class CartoonBaseActivity extends ActivityBase {

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 204: {
                handled = true;
                // For code 204 the chapter id travels in obj and the paint index in arg1.
                String chapterId = (String) msg.obj;
                int paintIndex = msg.arg1;
                CartoonTaskManager.getInstance().setCurrentPaint(chapterId, paintIndex);
                break;
            }
            case 910003: {
                handled = true;
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                CartoonTaskManager.getInstance().notifyPaintResult(result);
                onDownloadResult(result);
                break;
            }
            case 910004: {
                handled = true;
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                CartoonTaskManager.getInstance().restartPaint(result);
                onDownloadResult(result);
                break;
            }
            case 910005:
            case 910006:
            case 910007: {
                handled = true;
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                onDownloadResult(result);
                break;
            }
        }
        // Handled codes return true without consulting the parent, so ActivityBase never sees
        // them.
        return handled ? true : super.handleMessage(msg);
    }

    /**
     * Receives the CartoonDownloadResult from msg.obj for codes 910003 to 910007, after any task
     * manager update for that code.
     */
    protected abstract void onDownloadResult(CartoonDownloadResult result);
}
