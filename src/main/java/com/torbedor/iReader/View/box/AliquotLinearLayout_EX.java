/*
 * Builds a horizontal row of text items from a list of ActionItem, giving each item weight 1 so
 * the row's width splits evenly over the weight sum. setMenu rebuilds the row from scratch on each
 * call. The single click listener field is read at tap time, so it can be set before or after
 * setMenu.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.item.ActionItem;
import com.torbedor.iReader.ui.extension.view.listener.ItemClickListener;

import java.util.List;

/**
 * Row of menu items sharing its width equally; a tap reports the item to the ItemClickListener.
 */
public class AliquotLinearLayout_EX extends LinearLayout {

    private ItemClickListener itemClickListener;

    public AliquotLinearLayout_EX(Context context) {
        this(context, null);
    }

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Lays the items out in equal slots. slots is the number of slots the width is cut into (0:
     * one per item); showDivider draws a thin line between items.
     */
    public void setMenu(List<ActionItem> items, int slots, boolean showDivider) {
        // Clears the previous items first so repeated calls don't stack rows; a null list leaves
        // the row empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        // Each item has weight 1 and dividers have none. With slots 5 and 3 items, the items fill
        // 3/5 of the width and the rest stays empty; with slots 0 and 4 items, the sum is 4 and
        // the items fill the row.
        setWeightSum(slots > 0 ? slots : items.size());
        // 12 dp of vertical padding converted to pixels, e.g. 24 px at density 2.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final ActionItem item = items.get(i);
            if (showDivider && i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0x33FFFFFF);
                addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            TextView view = new TextView(getContext());
            view.setText(item.name);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(0xFFFFFFFF);
            view.setPadding(0, pad, 0, pad);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens; taps before one is set do
                    // nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
