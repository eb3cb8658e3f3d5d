/*
 * Finishes the switch after the animation: hide makes the edit bottom layout invisible, otherwise
 * the fragment exits edit mode with the listener's opener.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

class SwitchViewEndRunnable implements Runnable {
  final SwitchViewAnimationListener listener;

  SwitchViewEndRunnable(SwitchViewAnimationListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    if (this.listener.hide)
      this.listener.fragment.editBottomLayout.setVisibility(View.INVISIBLE);
    else
      this.listener.fragment.exitEditMode(this.listener.opener);
  }
}
