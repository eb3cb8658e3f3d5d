/*
 * Base for overlay windows built on a RelativeLayout: subclasses supply the hit area and the enter
 * and exit animations, and this class handles opening, closing, theming, padding and touches.
 * Opening attaches the window to ThemeManager and tells the ListenerWindow; closing detaches it
 * and tells the listener either at once or when a close animation ends. Touches go through a
 * GestureDetector whose callbacks close the window when a press, tap or fling lands outside the
 * area reported by contains. Padding for the navigation bar is computed on build and on
 * multi-window changes, throttled, and applied 100 ms later through the view's message queue.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.theme.loader.ThemeViewInflater;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public abstract class AbsWindow extends RelativeLayout implements
        OnThemeChangedListener, IAddThemeView {

    /**
     * When true, and a navigation bar is present and an activity is current, adjustPadding
     * reserves room for the navigation bar; otherwise it clears the padding.
     */
    public boolean isImmersive = false;
    public boolean noPaddingTop = false;
    /**
     * Setting this sends adjustPadding to its reset branch, which zeroes the top, right and bottom
     * padding alike.
     */
    public boolean noPaddingBottom = false;
    public boolean mIsScreenPortrait = true;//是否是竖屏

    private ListenerWindow windowListener;
    private ListenerWindowStatus statusListener;
    /**
     * When set, a press outside the window no longer closes it on touch-down; it closes on an
     * outside tap-up or fling instead, and flings report a direction.
     */
    private Listener_Flying flyListener;
    /**
     * Gates the touch listener: while false, touches are neither consumed nor fed to the gesture
     * detector.
     */
    private boolean focusEnabled;
    private ThemeViewInflater themeFactory;
    public LayoutInflater mInflater;
    private BaseGestureDetector gestureDetector;


    /**
     * Decides whether close and onOpen run the subclass animations; init sets it to true.
     */
    private boolean animationEnabled;

    /**
     * Minimum horizontal travel, in pixels, a fling needs before it is reported as left or right.
     */
    private int touchSlop = ViewConfiguration.get(
            PluginRely.getAppContext()).getScaledTouchSlop();

    /**
     * Last computed padding, kept between calls, so a branch of adjustPadding that assigns only
     * one of these leaves the others at their previous values.
     */
    private int paddingRight;
    private int paddingBottom;
    private int paddingTop;

    /**
     * Wall-clock time of the last adjustPadding call that got past the 500 ms throttle.
     */
    private long lastPaddingTime = 0;

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Hit test in this view's coordinates; gestures that start where it returns false count as
     * outside and may close the window.
     */
    protected abstract boolean contains(float x, float y);

    /**
     * Sets mAnimationListener, so the window listener's onClose fires when the animation ends;
     * with a null view nothing runs and onClose is never sent, and close() relies on this path to
     * deliver onClose when animation is enabled.
     */
    protected void onCloseAnimation(View view, Animation anim) {
        if (view == null) return;
        anim.setAnimationListener(mAnimationListener);

        view.startAnimation(anim);
    }

    /**
     * Plays the animation with no listener, so opening finishes without a callback.
     */
    protected void onOpenAnimation(View view, Animation anim) {
        if (view == null) return;
        view.startAnimation(anim);
    }


    /**
     * Called by onOpen only while animation is enabled.
     */
    public abstract void onEnterAnimation();

    /**
     * close() calls this instead of notifying the listener, so onClose reaches the listener only
     * if the implementation leads there, for example through onCloseAnimation(view, anim).
     */
    public abstract void onCloseAnimation();

    public void onMultiWindowModeChanged(boolean isMultiWindowMode) {

    }

    public void addRoot(View view) {
        addView(view);
    }

    public void addRoot(View view, LinearLayout.LayoutParams params) {
        addView(view, params);
    }

    /**
     * Registers the view with this window's theme inflater so later theme changes restyle the
     * given attribute.
     */
    @Override
    public void addThemeView(View view, String group, int attribute) {
        themeFactory.addThemeView(getContext(), view, group, attribute);
    }

    @Override
    public void addThemeView(OnThemeChangedListener listener) {
        themeFactory.addThemeListener(listener);
    }

    public void adjustPadding() {
        // A call within 500 ms of the last accepted one is dropped; for example, build at t=0 and
        // then resetByMultiWindow at t=300 leaves the padding from the first computation.
        if (System.currentTimeMillis() - lastPaddingTime < 500) {
            return;
        }
        lastPaddingTime = System.currentTimeMillis();

        // Room for the navigation bar is reserved only when the window is immersive, the device
        // has a navigation bar, an activity is current and bottom padding is not suppressed.
        if (isImmersive &&
                DeviceInfor.hasNavigationBar(getContext())
                && (APP.getCurrActivity() != null) && !noPaddingBottom) {

            // Any requested orientation other than portrait, reverse portrait or unspecified is
            // treated as landscape, and the navigation bar height becomes right padding.
            if (APP.getCurrActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && APP.getCurrActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && APP.getCurrActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                paddingRight = DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
            } else {

                View decorView = APP.getCurrActivity().getWindow().getDecorView();
                View navigationBarBackground = decorView.findViewById(android.R.id.navigationBarBackground);
                Rect frameOffsets = null;

                try {
                    // Reads a framework field by reflection; a failure is logged and leaves
                    // frameOffsets null, which the pre-API 20 check below treats like a nonzero
                    // offset.
                    frameOffsets = (Rect) Util.getField(decorView, "mFrameOffsets");
                } catch (Exception e) {
                    LOG.e(e);
                }

                // From API 20 the bottom inset is the value stored in Config_Read, not one
                // measured here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    paddingBottom = Config_Read.mSystemWindowInsetBottom;
                } else if (navigationBarBackground == null && (frameOffsets == null || frameOffsets.bottom != 0)) {
                    paddingBottom = DeviceInfor.getNavigationBarHeight(APP.getCurrActivity(), true);
                }
            }
        } else {
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
        }
        // Runs 100 ms later and uses whatever the padding fields hold at that moment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setPadding(0, paddingTop, paddingRight, paddingBottom);

            }
        }, 100);

    }

    /**
     * Sets the id passed to the window listener callbacks and computes the first padding.
     */
    public void build(int id) {
        setId(id);
        adjustPadding();
    }

    /**
     * ThemeManager detach comes first either way; with animation on, the listener's onClose is
     * left to the close animation.
     */
    public void close() {
        ThemeManager.getInstance().detach(AbsWindow.this);
        if (animationEnabled) {
            onCloseAnimation();
            return;
        }
        if (windowListener != null) {
            windowListener.onClose(getId(), AbsWindow.this);
        }
    }

    /**
     * Same as close(), minus the animation step.
     */
    public void closeWithoutAnimation() {
        ThemeManager.getInstance().detach(AbsWindow.this);
        if (windowListener != null) {
            windowListener.onClose(getId(), AbsWindow.this);
        }
    }

    public void disableAnimation() {
        animationEnabled = false;
    }

    public void disableFocus() {
        focusEnabled = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public void enableFocus() {
        focusEnabled = true;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public ListenerWindowStatus getListenerWindowStatus() {
        return statusListener;
    }

    /**
     * 得到底部View
     */
    public View getBottomView() {
        return null;
    }

    /**
     * Final step of an animated close: reports onClose with this window's id.
     */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (windowListener != null) {
                windowListener.onClose(getId(), AbsWindow.this);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    protected void init(Context context) {
        focusEnabled = true;
        // A cloned inflater lets the theme factory be installed for this window only;
        // ThemeViewInflater is given the clone's existing factory.
        mInflater = LayoutInflater.from(context).cloneInContext(context);
        themeFactory = new ThemeViewInflater(mInflater, mInflater.getFactory());
        mInflater.setFactory(themeFactory);
        animationEnabled = true;
        gestureDetector = new BaseGestureDetector(new BaseSimpleOnGestureListener());
        // Consumes every touch while focus is enabled, so touches on the window do not fall
        // through to views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (focusEnabled) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isEnableAnimation() {
        return animationEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Back closes the window, animated if enabled, and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order: attach to ThemeManager, tell the listener onOpen, then play the enter animation.
     */
    public void onOpen() {
        ThemeManager.getInstance().attach(AbsWindow.this);
        if (windowListener != null) {
            windowListener.onOpen(getId(), AbsWindow.this);
        }
        if (animationEnabled) {
            onEnterAnimation();
        }
    }

    @Override
    public void onThemeChanged(boolean isToNight) {
        themeFactory.onThemeChanged(isToNight);
    }

    /**
     * Only notifies the listener; it neither attaches to ThemeManager nor animates.
     */
    public void openWithoutAnimation() {
        if (windowListener != null) {
            windowListener.onOpen(getId(), AbsWindow.this);
        }
    }


    /**
     * Multi-window mode turns on immersive padding and recomputes it, subject to the 500 ms
     * throttle in adjustPadding.
     */
    public void resetByMultiWindow(boolean isMultiWindowMode) {
        isImmersive = isMultiWindowMode;
        adjustPadding();
    }

    public void setBackground(int resid) {
        setBackgroundResource(resid);
    }

    /**
     * Setting a fly listener changes the close rules in BaseSimpleOnGestureListener.
     */
    public void setFlyListener(Listener_Flying listener) {
        this.flyListener = listener;
    }

    public void setListenerWindow(ListenerWindow listener) {
        this.windowListener = listener;
    }


    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        this.statusListener = listener;
    }

    private class BaseGestureDetector extends GestureDetector {

        public BaseGestureDetector(
                android.view.GestureDetector.OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Applies the close-on-outside rules to the gestures detected in the window.
     */
    private class BaseSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Without a fly listener, a press outside contains closes the window at once; a null
            // event also closes it.
            if (ev != null) {
                boolean isContained = contains(ev.getX(), ev.getY());

                if (flyListener == null && !isContained) {
                    close();
                }
            } else {
                close();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
            // Only flings that start outside the hit area are handled here: a leftward move of
            // more than touchSlop (slop 24, x from 300 to 100, difference 200) reports left, a
            // rightward one reports right, and the window closes even if neither exceeds the slop.
            if (flyListener != null) {
                boolean isContained = contains(ev1.getX(), ev1.getY());
                if (!isContained) {
                    if (ev1.getX() - ev2.getX() > touchSlop) {
                        flyListener.onFlyingLeft();
                    } else if (ev2.getX() - ev1.getX() > touchSlop) {
                        flyListener.onFlyingRight();
                    }
                    close();
                    // isContained is false at this point, so the fling is reported as unhandled.
                    return isContained;
                }
            }
            return super.onFling(ev1, ev2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // With a fly listener, outside taps close the window on tap-up rather than on press,
            // so a fling can be recognised first.
            if (flyListener != null) {
                boolean isContained = contains(ev.getX(), ev.getY());
                if (!isContained) {
                    close();
                }
            }
            return true;
        }
    }
}
