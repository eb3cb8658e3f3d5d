/*
 * PopupWindow base that is always focusable, gets a transparent background, and passes every touch
 * on its window to onOutsideTouch before the usual handling. The popup's dismissal is forwarded to
 * the abstract onDismiss.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the small pop-up panels: it holds the content view, reports touches outside it and its
 * dismissal to the subclass.
 */
public abstract class DialogVisibilityHelper extends PopupWindow {

    public DialogVisibilityHelper(View view) {
        this(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DialogVisibilityHelper(View view, int width, int height) {
        this(view, width, height, true);
    }

    /**
     * @param outsideTouch 点到外部时交给 onOutsideTouch
     */
    public DialogVisibilityHelper(View view, int width, int height, boolean outsideTouch) {
        // The last super argument makes the popup focusable, whichever constructor was used.
        super(view, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(outsideTouch);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onOutsideTouch(v, event);
                // Returning false lets the popup handle the touch as usual, including dismissing
                // on an outside touch when outsideTouch is true.
                return false;
            }
        });
        // A dismiss listener set later replaces this one, and onDismiss then stops being called.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                DialogVisibilityHelper.this.onDismiss();
            }
        });
    }

    /** 找到内容里的视图 */
    public abstract void initViews(View view);

    /** 已关闭 */
    public abstract void onDismiss();

    /** 内容上的触摸（含外部） */
    public abstract void onOutsideTouch(View view, MotionEvent event);
}
