/*
 * Acts as a spacer whose height follows the soft keyboard. A global layout listener compares the
 * window's visible display height between callbacks, treating a large drop as the keyboard opening
 * and a large rise as it closing. On opening it derives the keyboard height from screen height
 * minus visible height, status bar and navigation bar, stores it through ZyEditorHelper, sets it
 * as this view's height and notifies the SoftKeyboardListener. On closing it collapses to 0, calls
 * hide and clears the EditText's focus. markPendingShow and showPendingKeyboard work as a pair:
 * the first stops listening and hides the keyboard, and the second refocuses the EditText, reopens
 * the keyboard and resumes listening. In multi-window mode the applied height is 0.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class ViewSoftKeyboard extends View {
    private Context context;
    /**
     * Last applied height, which is 0 after a collapse; a new measurement is applied only when it
     * differs from this.
     */
    private int keyboardHeight;
    /**
     * Visible display height seen at the previous layout callback; 0 means none has been recorded
     * yet.
     */
    private int lastVisibleHeight;
    private int maxNavigationHeight;
    private int navBarHeight;
    private boolean multiWindow;
    private boolean keyboardShown;
    /**
     * Copy of lastVisibleHeight taken on entering multi-window and restored on leaving it.
     */
    private int savedVisibleHeight;
    /**
     * Set by markPendingShow and consumed by showPendingKeyboard.
     */
    private boolean pendingShow;

    private EditText editText;
    private SoftKeyboardListener listener;
    private InputMethodManager inputMethodManager;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewTreeObserver treeObserver;

    public ViewSoftKeyboard(Context context) {
        super(context);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Returns 0 in multi-window mode so the spacer takes no space; otherwise it returns the height
     * last stored in ZyEditorHelper.
     */
    private int computeKeyboardHeight() {
        if (isMultiWindow()) return 0;
        return ZyEditorHelper.getKeyboardHeight();
    }


    private void checkKeyboardVisibility() {
        // 获取当前屏幕的可见区域
        Rect r = new Rect();
        // The visible display frame shrinks by the area the keyboard covers, so its height drops
        // when the keyboard opens.
        getRootView().getWindowVisibleDisplayFrame(r);
        int currentVisibleHeight = r.bottom - r.top;
        int screenHeight = getRootView().getHeight();

        // 首次记录时以可见高度本身作为差值
        int heightDifference = currentVisibleHeight;
        // On the first callback the difference is the visible height itself, so it counts only if
        // that height lies between a quarter and 80% of the screen.
        if (0 != lastVisibleHeight) {
            heightDifference = lastVisibleHeight - currentVisibleHeight;
        }
        lastVisibleHeight = currentVisibleHeight;
        // Ignores changes under a quarter of the screen or over 80% of it, so on a 2000 px screen
        // only differences from 500 to 1600 px pass. Going from 1900 to 1100 gives +800, an
        // opening; going from 1100 to 1900 gives -800, a closing.
        if ((Math.abs(heightDifference) * 4 < screenHeight) || (heightDifference > 0.8 * screenHeight)) {
            return;
        }

        if (heightDifference > 0) { // 有键盘 弹出
            int navBarPadding = 0;
            int statusBarPadding = 0;
            // lastVisibleHeight already holds the current height here, so 2000 - 1100 gives 900
            // before the bars are removed.
            int keyboardHeight = (screenHeight - lastVisibleHeight);
            //叠加高度
            if (ZyEditorHelper.isLandscape()) {
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    statusBarPadding = PluginRely.getStatusBarHeight();
                }
            } else {
                if (context instanceof ActivityBase && ((ActivityBase) context).isTransparentStatusBarAble()) {
                    statusBarPadding = PluginRely.getStatusBarHeight();
                } else {
                    try {
                        statusBarPadding = PluginRely.getStatusBarHeight();
                    } catch (Exception e) {
                    }
                }
            }

            // The navigation bar height is looked up only while it is still 0.
            if (0 == navBarHeight) {
                updateNavigationBarHeight();
            }

            navBarPadding = navBarHeight;

            // 900 with a 60 px status bar and a 100 px navigation bar gives 740.
            int trueKeyboard = keyboardHeight - statusBarPadding - navBarPadding;
            if (trueKeyboard != this.keyboardHeight) {
                this.keyboardHeight = trueKeyboard;

                ZyEditorHelper.setKeyboardHeight(trueKeyboard);

                // Goes through computeKeyboardHeight so multi-window mode applies 0 even though
                // the measured height was stored.
                int height = computeKeyboardHeight();
                applyKeyboardHeight(height);
            }
        } else {
            // Any large rise in visible height counts as the keyboard closing.
            applyKeyboardHeight(0);
        }
    }

    private void hideKeyboard() {
        if (editText == null) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void initialize(Context context) {
        this.context = context;
        keyboardHeight = ZyEditorHelper.getKeyboardHeight();

        maxNavigationHeight = ZyEditorHelper.getNavigationHeight(context);
        // Bound for an accepted navigation bar height: the helper's navigation height plus 1 dip.
        maxNavigationHeight += Util.dipToPixel2(1);

        multiWindow = false;
        keyboardShown = false;
    }

    private boolean isMultiWindow() {
        return !multiWindow ? false : true;
    }

    private void updateMultiWindowState() {
        // Only ever turns multiWindow on, based on the current ActivityBase; turning it off goes
        // through setMultiWindow.
        if (!multiWindow) {
            if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                multiWindow = ((ActivityBase) APP.getCurrActivity()).isInMultiWindow();
            }
        }
    }

    private void registerLayoutListener() {
        // When the view's observer differs from the held one, the listener is removed from the old
        // observer before switching.
        if (treeObserver == null || getViewTreeObserver() != treeObserver) {
            unregisterLayoutListener();
            treeObserver = getViewTreeObserver();
        }
        // Adds the listener only when none is held, so repeated calls register it once.
        if (layoutListener == null) {
            // 获取已添加布局的视图树监听器，以便当布局完成时接收回调
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboardVisibility();
                }
            };
            treeObserver.addOnGlobalLayoutListener(layoutListener);//viewTreeObserver添加监听布局变化
        }
    }

    private void updateNavigationBarHeight() {
        try {
            // Reset first so that an exception from the lookup leaves 0 rather than the old value.
            navBarHeight = 0;
            navBarHeight = Util.getNavigationBarHeight(getContext());
            // Values above the bound are treated as no navigation bar, so nothing is subtracted
            // for it.
            if (navBarHeight > maxNavigationHeight) {
                navBarHeight = 0;
            }
        } catch (Exception e) {

        }
    }

    private void applyKeyboardHeight(int height) {
        // -1 only sets a 400 dip bottom margin and returns, leaving height, flags and listener
        // untouched.
        if (-1 == height) {
            if (getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) getLayoutParams()).bottomMargin =
                        Util.dipToPixel2(APP.getAppContext(), 400);
            }
            return;
        }
        keyboardHeight = height;
        // A layout pass is requested only when the height changes, and any positive bottom margin,
        // such as the one set for -1, is cleared with it.
        if (getLayoutParams().height != keyboardHeight) {
            getLayoutParams().height = keyboardHeight;
            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
                if (p.bottomMargin > 0) {
                    p.bottomMargin = 0;
                }
            }
            requestLayout();
        }
        // Collapsing to 0 calls hide and clears focus on every such call, while onKeyboardShow
        // fires only on the change from hidden to shown.
        if (height == 0) {
            keyboardShown = false;
            if (null != listener) {
                listener.hide();
            }
            if (null != editText) {
                editText.clearFocus();
            }
        } else if (!keyboardShown) {
            keyboardShown = true;
            if (listener != null) {
                listener.onKeyboardShow(keyboardHeight);
            }
        }
    }

    private void unregisterLayoutListener() {
        if (layoutListener != null) {
            // The reference is dropped even when the observer is no longer alive, since a dead
            // observer can't be used to remove listeners.
            if (treeObserver != null && treeObserver.isAlive()) {
                // removeOnGlobalLayoutListener exists from API 16 onward; older versions use the
                // earlier method name.
                if (Build.VERSION.SDK_INT >= 16) {
                    treeObserver.removeOnGlobalLayoutListener(layoutListener);
                } else {
                    treeObserver.removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }

    private void showKeyboard() {
        if (editText == null) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            boolean ret = inputMethodManager.showSoftInput(editText, 0);
            // If the show request is not accepted, it is retried once after 200 ms.
            if (!ret) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }, 200);
            }
        } catch (RuntimeException e) {

        }
    }

    /**
     * Listening stops before the keyboard is hidden, so the closing goes unseen and the spacer
     * keeps its height.
     */
    public void markPendingShow() {
        if (getVisibility() == View.VISIBLE) {
            pendingShow = true;
            unregisterLayoutListener();
            if (getLayoutParams().height > 0) {
                hideKeyboard();
            }
        }
    }

    public void refreshKeyboardHeight() {
        updateMultiWindowState();
        int height = computeKeyboardHeight();
        applyKeyboardHeight(height);
    }

    public void setMultiWindow(boolean isMulti) {
        multiWindow = isMulti;
        // Entering saves lastVisibleHeight and leaving restores it, so the next comparison uses
        // the height from before multi-window rather than one seen during it.
        if (multiWindow) {
            savedVisibleHeight = lastVisibleHeight;
        }

        // Applies 0 on entering; on leaving, it reapplies the stored height.
        if (getVisibility() == View.VISIBLE) {
            int height = computeKeyboardHeight();
            applyKeyboardHeight(height);
        }

        if (!multiWindow) {
            lastVisibleHeight = savedVisibleHeight;
        }
    }

    public void showPendingKeyboard() {
        if (!pendingShow) {
            return;
        }
        updateNavigationBarHeight();
        pendingShow = false;
        int delay = 0;
        // When the spacer is visible with a height, focus and the keyboard are requested after 200
        // ms and listening resumes at 500 ms, after that request. Otherwise listening resumes on
        // the next posted message.
        if (getVisibility() == View.VISIBLE && getLayoutParams().height > 0) {
            delay = 500;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editText != null) {
                        editText.requestFocus();
                        showKeyboard();
                    }

                }
            }, 200);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                registerLayoutListener();
            }
        }, delay);
    }

    public void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening is tied to window attachment and is removed again in onDetachedFromWindow
        // before the superclass detaches.
        registerLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterLayoutListener();
        super.onDetachedFromWindow();
    }

    /**
     * onKeyboardShow receives the applied height once per opening; hide is called on every
     * collapse to 0, even when the keyboard is already hidden.
     */
    public interface SoftKeyboardListener {
        void onKeyboardShow(int keyboardHeight);

        void hide();
    }
}
