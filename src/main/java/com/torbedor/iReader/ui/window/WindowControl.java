package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The windows of one activity. A window is added on top of the activity's content view under its
 * id and removed when it reports that it has closed. Id 900000000 is the menu window.
 */
public class WindowControl implements IWindowControl {

    public static final int ID_MENU = 900000000;

    private final Activity activity;
    /** Shown windows by id, in the order they were shown. */
    private final LinkedHashMap<Integer, AbsWindow> windows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        this.activity = activity;
    }

    private final ListenerWindow windowListener = new ListenerWindow() {
        @Override
        public void onOpen(int id, AbsWindow window) {
        }

        @Override
        public void onClose(int id, AbsWindow window) {
            remove(id, window);
        }
    };

    @Override
    public void show(int id, AbsWindow window) {
        show(id, window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A window already shown under id is replaced without animation. The window is built with
     * its id, added, then opened; its status listener hears onOpened.
     */
    @Override
    public void show(int id, AbsWindow window, FrameLayout.LayoutParams params) {
        if (window == null || activity == null || activity.isFinishing()) {
            return;
        }
        AbsWindow old = windows.get(id);
        if (old == window) {
            return;
        }
        if (old != null) {
            old.closeWithoutAnimation();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setListenerWindow(windowListener);
        window.build(id);
        windows.put(id, window);
        content.addView(window, params);
        window.requestFocus();
        window.onOpen();
        ListenerWindowStatus status = window.getListenerWindowStatus();
        if (status != null) {
            status.onOpened(id);
        }
    }

    private void remove(int id, AbsWindow window) {
        if (windows.get(id) == window) {
            windows.remove(id);
        }
        final ViewGroup parent = (ViewGroup) window.getParent();
        if (parent != null) {
            // Removed on the next frame so the end of a close animation is not cut short.
            final AbsWindow view = window;
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            });
        }
        ListenerWindowStatus status = window.getListenerWindowStatus();
        if (status != null) {
            status.onClosed(id);
        }
    }

    @Override
    public boolean isShowing(int id) {
        return windows.containsKey(id);
    }

    /**
     * Closes the window shown under id (with its animation, if enabled).
     */
    @Override
    public void dissmiss(int id) {
        AbsWindow window = windows.get(id);
        if (window != null) {
            window.close();
        }
    }

    @Override
    public AbsWindow getWindow(int id) {
        return windows.get(id);
    }

    /**
     * Every shown window takes its padding anew for the multi-window mode.
     */
    public void resetByMultiWindow(boolean isMultiWindowMode) {
        for (AbsWindow window : windows.values()) {
            window.resetByMultiWindow(isMultiWindowMode);
        }
    }

    public boolean hasShowWindow() {
        return windows.size() > 0;
    }

    /**
     * The menu can open while no window is shown.
     */
    public boolean canOpenMenu() {
        return windows.size() == 0;
    }

    /**
     * The menu key closes the menu when it is shown.
     */
    public boolean canCloseMenu() {
        return isShowing(ID_MENU);
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    /**
     * Closes the window shown under id at once, without its close animation.
     */
    public void dismissWithoutAnimation(int id) {
        AbsWindow window = windows.get(id);
        if (window != null) {
            window.closeWithoutAnimation();
        }
    }

    public boolean canShowMenu() {
        return !isShowing(ID_MENU);
    }

    /**
     * Key events go to the window shown last; with a window shown, back and menu keys are
     * consumed here (a key up of back closes nothing twice: only the key down reaches the
     * window).
     */
    @Override
    public boolean dispathKey(KeyEvent event) {
        if (windows.size() == 0) {
            return false;
        }
        AbsWindow top = new ArrayList<>(windows.values()).get(windows.size() - 1);
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (code == KeyEvent.KEYCODE_MENU) {
                    top.close();
                } else {
                    top.onKeyDown(code, event);
                }
            }
            return true;
        }
        return top.dispatchKeyEvent(event);
    }
}
