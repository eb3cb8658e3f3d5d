package com.dj.cihuai.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Shelf animations: item moves while dragging, manager bars sliding in and out, fades.
 */
public class ShelfAnimator {

    /**
     * Translation of a shelf item from (fromX, fromY) to (toX, toY), not started. With
     * withLayer the view draws through a hardware layer while it runs.
     */
    public static Animator animate(final View view, float fromX, float toX, float fromY, float toY, boolean withLayer) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
        if (withLayer) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
        }
        return set;
    }

    /** Same as {@link #animate}. */
    public static Animator createTranslateAnimator(View view, float fromX, float toX, float fromY, float toY, boolean withLayer) {
        return animate(view, fromX, toX, fromY, toY, withLayer);
    }

    /** Fades from fromAlpha to toAlpha while moving vertically from fromY to toY, and starts it. */
    public static void animateSlide(View view, float fromAlpha, float toAlpha, float fromY, float toY, long duration,
                                    AnimatorListenerAdapter listener) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** A view translate animation with the given types and values, started on the view. */
    public static void animateSlide(View view, int fromXType, float fromX, int toXType, float toX,
                                    int fromYType, float fromY, int toYType, float toY, long duration,
                                    Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /** Fades from fromAlpha to toAlpha while scaling from fromScale to toScale around the centre. */
    public static void animateFadeIn(View view, float fromAlpha, float toAlpha, float fromScale, float toScale,
                                     long duration, boolean fillAfter, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(duration);
        set.setFillAfter(fillAfter);
        set.setAnimationListener(listener);
        view.startAnimation(set);
    }

    public static void animateFade(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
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

    /** Same as the view form of {@link #animateSlide}. */
    public static void translate(View view, int fromXType, float fromX, int toXType, float toX,
                                 int fromYType, float fromY, int toYType, float toY, long duration,
                                 Animation.AnimationListener listener) {
        animateSlide(view, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY, duration, listener);
    }

    /** Same as {@link #animateFade}. */
    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                             Animation.AnimationListener listener) {
        animateFade(view, fromAlpha, toAlpha, duration, fillAfter, listener);
    }
}
