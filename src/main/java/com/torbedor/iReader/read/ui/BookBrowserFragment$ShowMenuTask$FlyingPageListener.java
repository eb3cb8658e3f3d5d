/*
 * Turns fling gestures into page turns on the native layout core: a left fling goes to the next
 * page and a right fling to the previous one.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class BookBrowserFragment$ShowMenuTask$FlyingPageListener implements Listener_Flying {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$FlyingPageListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    @Override
    public void onFlyingLeft() {
        UICore nativeUI = this.task.fragment.layoutCore;
        // A null layoutCore drops the fling; both page turns pass 0, 0 as their arguments.
        if (nativeUI != null) {
            nativeUI.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        UICore nativeUI = this.task.fragment.layoutCore;
        if (nativeUI != null) {
            nativeUI.onPrevPage(0, 0);
        }
    }
}
