/*
 * Builds and animates a bookshelf pop-up menu window on top of WindowBase. build inflates the
 * bookshelf_menu layout, keeps its menu_root as the view to animate and hands the layout to
 * addTitleBar. The enter and close hooks slide that root with XML animations while fading
 * mTitleBarLayout over 1500 ms. The animating flag stops the two hooks from overlapping.
 * menuEnabled is cleared by a menu click and decides whether closing also slides the menuIpenView
 * button back into view.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.animation.ShelfAnimator;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.Interface.ShelfClickListener;
import com.torbedor.iReader.tools.Util;

public class BookShelfWindowMenu extends WindowBase {
    private TextView hintTextView;
    private TextView topTextView;
    private TextView bottomTextView;
    private TextView footerTextView;

    /**
     * Optional view set through setMenuIpenIv; when present, it is slid in and made visible after
     * a close that was not caused by a menu click.
     */
    private View menuIpenView;
    private ViewGroup menuRootView;
    private NightShadowLinearLayout menuContainer;

    /**
     * Receives menu clicks after close() has been called; it may stay null, in which case a click
     * only closes the window.
     */
    private ShelfClickListener bottomClickListener;

    /**
     * Cleared when a menu item is clicked and set again only when an enter animation ends, so the
     * close path can tell a click-driven close from any other close.
     */
    private boolean menuEnabled = true;
    /**
     * True while an enter or close animation runs, and both hooks return at once while it is set;
     * only the enter animation's end listener resets it.
     */
    private boolean animating = false;
    /**
     * 55 dp converted with Util.dipToPixel once, when the class loads, using the application
     * context rather than an activity.
     */
    public static final int MENU_ITEM_HEIGHT = Util.dipToPixel(APP.getAppContext(), 55);

    public BookShelfWindowMenu(Context context) {
        super(context);
    }

    public BookShelfWindowMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookShelfWindowMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("InflateParams")
    public void build(int style) {
        super.build(style);
        enableAnimation();

        // This inflated copy gets the rounded corners, the -100 tag and the click listener, while
        // only the second inflation below is passed to addTitleBar.
        menuContainer = (NightShadowLinearLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout
                .bookshelf_menu, null);
        menuContainer.setRxRy(APP.getAppContext().getResources().getDimensionPixelSize(R.dimen
                .bookshelf_menu_radius), APP.getAppContext().getResources().getDimensionPixelSize(R
                .dimen.bookshelf_menu_radius));

        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.bookshelf_menu, null);
        menuContainer.setTag(Integer.valueOf(-100));
        menuContainer.setOnClickListener(menuClickListener);

        // menu_root of the layout handed to addTitleBar is the view that the enter and exit
        // animations move.
        menuRootView = linearLayout.findViewById(R.id.menu_root);
        // A fixed 2000 px height plus an 80 dp top margin; the margin goes through dipToPixel2
        // rather than dipToPixel.
        LinearLayout.LayoutParams undoContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, 2000);
        undoContentLayoutParams.topMargin = Util.dipToPixel2(getContext(), 80);
        addTitleBar(linearLayout, undoContentLayoutParams);
    }

    public void setIBottomClickListener(ShelfClickListener li) {
        bottomClickListener = li;
    }

    private OnClickListener menuClickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Clearing menuEnabled before close() makes onCloseAnimation skip the menuIpenView
            // slide for this close.
            menuEnabled = false;
            close();
            // The listener is called only after close() returns.
            if (bottomClickListener != null) {
                bottomClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onEnterAnimation() {
        // A new enter request is ignored while any animation is still running.
        if (animating) {
            return;
        }
        animating = true;
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bookshelf_add_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only place both flags are reset, so menu clicks count again only
                // once the enter animation has finished.
                animating = false;
                menuEnabled = true;
            }
        });
        menuRootView.startAnimation(enterAnim);
        // The title bar fades from 0 to 1 over 1500 ms on its own animator, separate from the root
        // view's XML animation.
        ShelfAnimator.animateAlpha(mTitleBarLayout, 0f, 1f, 1500l, false, null);
    }

    @Override
    public void onCloseAnimation() {
        if (animating) {
            return;
        }
        animating = true;

        Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bookshelf_add_exit);
        menuRootView.startAnimation(outAnim);
        ShelfAnimator.animateAlpha(mTitleBarLayout, 1f, 0f, 1500l, false, null);

        // Example: for a close not caused by a menu click, menuEnabled is still true, so 250 ms
        // later menuIpenView slides from 60 dp below its place up to 0 over 250 ms.
        if (menuIpenView != null && menuEnabled) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The slide moves only on the Y axis. The anticipate-overshoot interpolator
                    // makes the view pull back first and overshoot before settling.
                    TranslateAnimation buttonAnimation = new TranslateAnimation(0, 0, Util.dipToPixel(APP
                            .getAppContext(), 60), 0);
                    buttonAnimation.setDuration(250);
                    buttonAnimation.setInterpolator(new AnticipateOvershootInterpolator());
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view is made VISIBLE only when the slide ends.
                            menuIpenView.setVisibility(VISIBLE);
                        }
                    });
                    menuIpenView.startAnimation(buttonAnimation);
                }
            }, 250l);
        }
    }

    /**
     * Stores the view used by the close slide; passing null turns the slide off.
     */
    public void setMenuIpenIv(View menuIpen) {
        menuIpenView = menuIpen;
    }
}
