/*
 * Handles the menu window opening and closing. Opening shows the more-menu hint. Closing hides the
 * status bar and schedules dismissTask when the config does not show system bars, then closes the
 * navigation bar unless window 900000001 is showing or the activity is gone or finishing.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class BookBrowserFragment$ShowMenuTask$WindowStatusListener implements ListenerWindowStatus {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$WindowStatusListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    @Override
    public void onOpened(int id) {
        this.task.fragment.showMoreMenuHint();
    }

    @Override
    public void onClosed(int id) {
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            this.task.fragment.activity.hideSystemStatusBar();
            Handler handler = this.task.fragment.getHandler();
            if (handler != null) {
                // Removing the pending dismissTask first keeps only one run queued, so repeated
                // closes within 50 ms push it back.
                handler.removeCallbacks(this.task.fragment.dismissTask);
                handler.postDelayed(this.task.fragment.dismissTask, 50);
            } else {
                // Without a handler, dismissTask runs at once on this thread.
                this.task.fragment.dismissTask.run();
            }
        }
        // The navigation bar is closed only when window 900000001 is not showing, the activity
        // exists and it is not finishing.
        if (!(((BaseFragment) this.task.fragment).mControl.isShowing(900000001) || this.task.fragment.getActivity() == null || this.task.fragment.getActivity().isFinishing())) {
            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
        }
    }
}
