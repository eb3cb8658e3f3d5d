/*
 * Tracks the edit-mode switch animation on the fragment. isAnimating stays true from start to end,
 * and at the end a SwitchViewEndRunnable is posted to the application handler. That runnable
 * either hides the edit bottom layout or leaves edit mode with the stored opener.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.dj.cihuai.model.BookOpener;
import com.torbedor.iReader.app.IreaderApplication;

class SwitchViewAnimationListener implements Animation.AnimationListener {
  final ToolsShelfFragment   fragment;

  final  boolean             hide;

  final  BookOpener opener;

  SwitchViewAnimationListener(ToolsShelfFragment fragment, boolean hide, BookOpener opener) {
    this.fragment = fragment;
    this.hide = hide;
    this.opener = opener;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    this.fragment.isAnimating = false;
    IreaderApplication.getInstance().getHandler().post(new SwitchViewEndRunnable(this));
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {
    this.fragment.isAnimating = true;
  }
}
