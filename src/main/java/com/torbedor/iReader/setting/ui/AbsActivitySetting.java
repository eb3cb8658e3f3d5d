/*
 * Base for settings activities: it closes with a right-push transition and hides any progress
 * dialog when paused. Its handler consumes message codes 128 and 131 and passes every other code
 * to the base activity.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public abstract class AbsActivitySetting extends ActivityBase implements View.OnClickListener, APP.OnDialogEventListener {

    /**
     * Refreshed on message 128 without a null check, so a subclass must assign it before that
     * message can arrive.
     */
    protected BaseAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean opened = false;
        switch (msg.what) {
            case 128:
                // Drops any queued message with code 3 on the same handler before refreshing the
                // list.
                getHandler().removeMessages(3);
                hideProgressDialog();
                adapter.notifyDataSetChanged();
                // The list is redrawn first, then the subclass reloads its own settings.
                refreshSettings();
                opened = true;
                break;
            case 131:
                hideProgressDialog();
                APP.showToast(R.string.tip_internet_error);
                opened = true;
                break;
            default:
        }
        // Only codes 128 and 131 stop propagation; every other code falls through to ActivityBase.
        if (opened) {
            return true;
        }
        return super.handleMessage(msg);
    }

    protected abstract void refreshSettings();


}
