/*
 * Runs after the removal animation ends: sends message 920046, then either hides the fragment's
 * bottom button layout or detaches it and clears the fragment's references.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

class RemoveViewRunnable implements Runnable {
  final RemoveViewAnimationListener listener;

  RemoveViewRunnable(RemoveViewAnimationListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    // Removing any pending copy first keeps only one such message queued.
    APP.removeMessage(920046);
    APP.sendMessage(920046, 1, 0);
    if (this.listener.hide) {
      this.listener.fragment.bottomButtonLayout.setVisibility(View.INVISIBLE);
    } else {
      BookSHUtil.removeFromParent(this.listener.fragment.bottomButtonLayout);
      this.listener.fragment.bottomButtonLayout = null;
      this.listener.fragment.shelfContainer = null;
    }
  }
}
