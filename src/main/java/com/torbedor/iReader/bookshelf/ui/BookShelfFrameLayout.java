/*
 * Shelf item container. In edit mode a touch-down reaches its children only inside the folder-name
 * strip, and any other touch-down becomes one onViewClick call to the registered
 * ViewClickCallback. setEditMode turns this filtering on or off.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.bookshelf.ui.Interface.ViewClickCallback;
import com.torbedor.iReader.tools.Util;

public class BookShelfFrameLayout extends FrameLayout {
    private boolean editMode = false;
    private ViewClickCallback listener;

    public BookShelfFrameLayout(Context context) {
        super(context);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean value) {
        this.editMode = value;
    }

    public void setListener(ViewClickCallback cb) {
        this.listener = cb;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down in edit mode is filtered; every other event goes through normal
        // dispatch.
        if (ev.getAction() != MotionEvent.ACTION_DOWN || !this.editMode)
            return super.dispatchTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        // The accepted band spans ll_folder_name horizontally. It starts 6dp below the top of
        // bookshelf_folder_ll and is ll_folder_name's height tall. For example, a top of 100, an
        // offset of 18 and a height of 40 accept y in (118, 158].
        int y1 = findViewById(R.id.bookshelf_folder_ll).getTop();
        View countBg = findViewById(R.id.ll_folder_name);
        int height = countBg.getHeight();
        int left = countBg.getLeft();
        int cRight = countBg.getRight();
        y1 += Util.dipToPixel2(6);
        if (x >= left && x <= cRight && y > y1 && y <= y1 + height) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning true consumes the down before any child sees it. With no listener the
            // event falls through to normal dispatch.
            if (listener != null) {
                listener.onViewClick(this);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(event);
        // Returning true for a down no child took, even with no listener, keeps this view as
        // target for the rest of the gesture.
        if (listener != null) {
            listener.onViewClick(this);
        }
        return true;
    }
}
