package com.torbedor.iReader.ui.window;

import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Shows in-activity windows (AbsWindow) over the activity content, each under an id.
 */
public interface IWindowControl {

    void show(int id, AbsWindow window);

    void show(int id, AbsWindow window, FrameLayout.LayoutParams params);

    boolean isShowing(int id);

    void dissmiss(int id);

    AbsWindow getWindow(int id);

    boolean dispathKey(KeyEvent event);
}
