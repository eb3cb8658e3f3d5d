/*
 * Lays out every row of an adapter as a child of a vertical layout, reusing only the child already
 * at the same position. setAdapter moves the observer to the new adapter and rebuilds, and the
 * observer rebuilds on any change, so the children follow the adapter's count.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that does not scroll by itself (it sits inside a scrolling page): every row of the adapter
 * is laid out one below the other, and built again when the adapter's data changes.
 */
public class ListLayoutView extends LinearLayout {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public ListLayoutView(Context context) {
        this(context, null);
    }

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps a replaced adapter from rebuilding this view later.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same position is offered for reuse; growing from 2 to 3 rows offers
            // children 0 and 1, then null.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View row = adapter.getView(i, old, this);
            // Only a different returned view replaces the child at i, so reused rows stay put.
            if (row != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(row, i);
            }
        }
        // Children past the new count are dropped from the end; a null adapter clears them all.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
    }
}
