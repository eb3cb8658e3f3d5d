/*
 * Dispatches taps on the reader's window menu by item id, tearing down any page ad wall and ad
 * view first. Each known id opens a screen, toggles a mode or only records a tracking event;
 * unknown ids still clear the ads and do nothing more.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class BookBrowserFragment$ShowMenuTask$WindowMenuClickListener implements IWindowMenu {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$WindowMenuClickListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    @Override
    public void onLongClickItem(MenuItem item, View view) {

    }

    @Override
    public void onClickItem(MenuItem item, View view) {
        // A null item is ignored before any ad is torn down.
        if (item == null) {
            return;
        }

        // Runs for every non-null item, including ids the switch does not handle.
        this.task.fragment.tryDestroyPageAdWall();
        this.task.fragment.tryDestroyAdView();
        switch (item.mId) {
            case 1:
                this.task.fragment.reportClickItem("负一屏", "设置");
                ReadEventUtil.logEvent(this.task.fragment.getBookIdString(), "setting");
                SensorsDataHelper.trackReadingOperationSimple(this.task.fragment.getBookIdString(), "book", "阅读器操作", "阅读设置");
                this.task.fragment.showReadMenu();
                break;
            case 14:
                this.task.fragment.toggleNightMode();
                SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "日/夜间");
                break;
            // Id 3 only tracks the tap.
            case 3:
                SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "亮度点击");
                break;
            case 5:
                // The navigation bar is closed first and CatalogRunnable opens the chapter list
                // 200 ms later on the fragment's handler.
                SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
                this.task.fragment.getHandler().postDelayed(new BookBrowserFragment$ShowMenuTask$WindowMenuClickListener$CatalogRunnable(this), 200);
                break;
            case 6:
                this.task.fragment.toggleLandscape();
                break;
            case 7:
                this.task.fragment.openReaderSettings();
                break;
            case 9:
                this.task.fragment.startTts();
                break;
            default:
                break;
        }
    }
}
