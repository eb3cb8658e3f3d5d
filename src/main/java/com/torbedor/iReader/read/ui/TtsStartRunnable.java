/*
 * Runnable that sends a tts read event for the current book only when the fragment reached through
 * the menu bar listener reports text-to-speech as available.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.util.ReadEventUtil;

class TtsStartRunnable implements Runnable {


    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener;

    TtsStartRunnable(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.menuBarListener = bookBrowserMenuBarListener;
    }

    @Override
    public void run() {
        if (this.menuBarListener.owner.fragment.isTtsAvailable()) {
            // Any Throwable from the privilege lookup or the event send is caught and ignored, so
            // run never throws.
            try {
                ReadEventUtil.sendEvent(this.menuBarListener.owner.fragment.getBookId(), "tts", PrivilegeManager.getInstance().getTtsPath());
            } catch (Throwable th) {
            }
        }
    }
}
