/*
 * Animation listener for the fragment's bottom button layout: when the animation ends it posts a
 * RemoveViewRunnable to the application handler, where the hide flag chooses between hiding and
 * detaching the layout.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class RemoveViewAnimationListener implements Animation.AnimationListener {
  final ToolsShelfFragment fragment;

  final boolean hide;

  RemoveViewAnimationListener(ToolsShelfFragment fragment, boolean hide) {
    this.fragment = fragment;
    this.hide = hide;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    IreaderApplication.getInstance().getHandler().post(new RemoveViewRunnable(this));
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {}
}
