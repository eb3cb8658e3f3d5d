/*
 * Starts view animations, not property animations, on shelf views: a fade, and a translate with
 * caller-chosen coordinate types. Both methods return at once on a null view, otherwise start the
 * animation immediately and report through the optional listener.
 */
package com.dj.cihuai.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the shelf menus and bars.
 */
public class ShelfAnimator {

    /**
     * With fillAfter the final alpha stays after the end; otherwise the view is drawn as before,
     * since a view animation does not change the view's own properties.
     */
    public static void animateAlpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                                    Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /** A translate animation with the given types and values, started on the view. */
    public static void slideInFromTop(View view, int fromXType, float fromX, int toXType, float toX,
                                      int fromYType, float fromY, int toYType, float toY, long duration,
                                      Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        // No fillAfter is set here, so the view is drawn back at its layout position when the
        // animation ends unless the listener moves it.
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
