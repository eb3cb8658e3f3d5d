/*
 * Builds a one-time guide overlay that points at a font icon in the EPUB reader, animates the icon
 * in, and removes the overlay again. The constructor inflates the view through GuideViewFactory,
 * positions the icon and records a preference flag; the caller attaches getView() to a parent and
 * then calls show(). show() grows and fades the icon in, starts an endless sideways nudge after a
 * short pause, and schedules dismiss() for three seconds later. A touch on the overlay or that
 * timer runs dismiss(), which plays a short exit animation and detaches the view once it ends.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.GuideViewFactory;
import com.torbedor.iReader.tools.Util;

public class EpubFontGuide {
    private View guideView;
    private View fontIcon;
    /**
     * Set as soon as dismissal starts, so a touch that arrives during the 200 ms exit animation
     * does not start it again.
     */
    private boolean dismissed;
    /**
     * Carries the auto-hide message (what = 1); dismiss() removes it so the timer cannot fire
     * after a manual dismissal.
     */
    private Handler hideHandler;

    public EpubFontGuide(Context context, boolean needOffsetStatusBar) {
        initViews(context,needOffsetStatusBar);
    }


    private void initViews(Context context, boolean needOffsetStatusBar) {
        guideView = GuideViewFactory.createGuideView(context, R.layout.guide_epub_font);
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch while the overlay is still attached starts dismissal;
                // returning false leaves the touch unconsumed.
                if (guideView.getParent()!=null && !dismissed) {
                    dismiss();
                }
                return false;
            }
        });

        fontIcon = guideView.findViewById(R.id.iv_epub_font);
        RelativeLayout.LayoutParams fontIconLp = (RelativeLayout.LayoutParams) fontIcon.getLayoutParams();
        // Top margin is the status bar height when the overlay must clear the status bar, else 0,
        // plus what Util.dipToPixel2 returns for 9; the params object is changed in place.
        fontIconLp.topMargin = (needOffsetStatusBar?Util.getStatusBarHeight():0)+ Util.dipToPixel2(IreaderApplication.getInstance(),9);
        // The guide is marked as seen as soon as it is constructed, whether or not show() is ever
        // called.
        SPHelperTemp.getInstance().setBoolean("guide_epub_font", true);
        // A no-argument Handler binds to the Looper of the constructing thread, so the auto-hide
        // fires on that thread.
        hideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        };
    }

    private boolean isAttached(){
        return guideView.getParent()!=null;
    }

    public void show() {
        // Scales from 0 to 1 about the icon's right edge and vertical centre, so the icon grows
        // out of its right side.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // Duration set on the set applies to both children, so fade and scale each run 300 ms.
        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay may have been detached during the 100 ms delay; the nudge
                        // starts only if it is still attached.
                        if(isAttached()){
                            // Shifts the icon left by 2% of its own width and back, forever, 400
                            // ms per leg; dismiss() stops it with clearAnimation().
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, -0.02f,
                                            Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 0);
                            translateAnimation.setDuration(400);
                            translateAnimation.setRepeatMode(Animation.REVERSE);
                            translateAnimation.setRepeatCount(Animation.INFINITE);
                            fontIcon.startAnimation(translateAnimation);
                        }
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fontIcon.startAnimation(animationSet);
        // Auto-dismiss after 3000 ms unless dismiss() removes this message first.
        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    public View getView() {
        return guideView;
    }

    public void dismiss() {
        dismissed = true;
        hideHandler.removeMessages(1);
        // Stops the looping nudge before the exit animation replaces it.
        fontIcon.clearAnimation();
        // Mirror of the entry animation: shrink towards the right edge while fading out over 200
        // ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(200);
        fontIcon.startAnimation(animationSet);
        // Detaches after 200 ms, the exit animation's length, so the animation plays out before
        // the view disappears.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BookSHUtil.removeFromParent(guideView);
                    }
                }, 200);
    }
}
