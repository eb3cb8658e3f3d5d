package com.torbedor.iReader.ui.fragment.base;

/**
 * A view under the fragment stack that is told while a cover view slides, so it can skip repaints.
 */
public interface OnAnimatingListener {

    void onAnimating(boolean animating);
}
