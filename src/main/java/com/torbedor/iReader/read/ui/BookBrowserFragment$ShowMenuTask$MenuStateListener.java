/*
 * Reacts to the read menu opening and closing: closing offers the TTS tips popup, and opening
 * clears the first-open flag and logs the opening under the task's menuTrackName.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadEventUtil;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class BookBrowserFragment$ShowMenuTask$MenuStateListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$MenuStateListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    @Override
    public void menuClose(int menuType) {
        // The popup is skipped once ttsDoubleClickTips is set.
        if (this.task.fragment.ttsDoubleClickTips == null) {
            this.task.fragment.showTtsTipsPopup();
        }
    }

    @Override
    public void menuOpen(int menuType) {
        if (this.task.fragment.firstMenuOpen) {
            this.task.fragment.firstMenuOpen = false;
        }

        ReadEventUtil.logReadEvent("19-202-300-401-501-e", this.task.fragment.getBookIdString(), "reading_set");
        this.task.fragment.trackOpenReadMenu(this.task.menuTrackName);
    }
}
