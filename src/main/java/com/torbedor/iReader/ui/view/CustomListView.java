/*
 * Forwards scroll-state changes both to a simple boolean callback and to an ordinary scroll
 * listener. The view installs its own listener once on the ListView at construction. The public
 * setOnScrollListener only stores the caller's listener, and the installed listener relays every
 * event to it, so setting an outer listener never removes the internal one.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports when its fling ends (the detail page defers work until then).
 */
public class CustomListView extends ListView {

    public interface OnListScrollListener {
        /**
         * @param finish true：滚动开始，false：滚动停止
         */
        void onAnimation(boolean finish);
    }

    private OnListScrollListener mListScrollListener;
    private OnScrollListener mOuterScrollListener;

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calls super directly because this class's setOnScrollListener only saves the listener
        // into a field and does not install it.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mListScrollListener != null) {
                    // True for every non-idle state (touch scroll or fling) and false once the
                    // list is idle. The boolean callback is notified before the outer listener.
                    mListScrollListener.onAnimation(scrollState != SCROLL_STATE_IDLE);
                }
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        mListScrollListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener beside the internal one; passing null only stops the
        // relaying.
        mOuterScrollListener = l;
    }
}
