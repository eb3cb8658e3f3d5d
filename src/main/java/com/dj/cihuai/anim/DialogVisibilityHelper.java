package com.dj.cihuai.anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * View animations of the shelf's edit bars and folder name editor; see {@link ShelfAnimator}.
 */
public class DialogVisibilityHelper {

    /** A translate animation with the given types and values, started on the view. */
    public static void animateTransform(View view, int fromXType, float fromX, int toXType, float toX,
                                        int fromYType, float fromY, int toYType, float toY, long duration,
                                        Animation.AnimationListener listener) {
        ShelfAnimator.animateSlide(view, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY, duration, listener);
    }

    /** Scales between the given factors around the centre (x from fromX to toX, y from fromY to toY). */
    public static void animateScale(View view, float fromX, float toX, float fromY, float toY, long duration,
                                    boolean fillAfter, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        android.view.animation.ScaleAnimation animation = new android.view.animation.ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
