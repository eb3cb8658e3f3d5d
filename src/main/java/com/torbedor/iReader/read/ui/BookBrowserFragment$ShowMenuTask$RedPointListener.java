/*
 * Decides whether the red dot on a menu item is visible as the menu bar shows that item.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class BookBrowserFragment$ShowMenuTask$RedPointListener implements WindowMenu_Bar.IRedPointListener {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$RedPointListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    @Override
    public void onViewShow(int index, View view) {
        // Item 4 shows the dot while ReaderUtils counts any red points for the book.
        if (index == 4) {
            if (ReaderUtils.getRedPointCount(this.task.fragment.getBookId2()) > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else if (index == 9) {
            // Item 9 keeps its dot until the sp_tts_click_ting_curversion preference is true; a
            // missing key counts as false. Any other index leaves the view untouched.
            if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
