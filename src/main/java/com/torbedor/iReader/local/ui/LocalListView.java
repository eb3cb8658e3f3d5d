package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * File list of the local pages. The sort type (1 by time, 2 by name, 3 by size) decides whether
 * the fast-scroll thumb is offered: only the name order has letter groups to jump through.
 */
public class LocalListView extends ListView {

    public static final int SORT_TIME = 1;
    public static final int SORT_NAME = 2;
    public static final int SORT_SIZE = 3;

    private int mSortType = SORT_NAME;

    public LocalListView(Context context) {
        super(context);
    }

    public LocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
        setFastScrollEnabled(sortType == SORT_NAME);
    }

    public int getSortType() {
        return mSortType;
    }
}
