package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The delete bar at the bottom of a download list in edit mode; shows how many items are picked.
 */
public class DeleteView extends TextView {

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.parseColor("#E8554D"));
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        setText(count > 0 ? "删除（" + count + "）" : "删除");
        setEnabled(count > 0);
        setAlpha(count > 0 ? 1f : 0.5f);
    }
}
