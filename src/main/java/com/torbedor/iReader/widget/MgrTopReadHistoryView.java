/*
 * Builds, in code, a title bar with a bold single-line title centred over the whole width and a
 * cancel text button pinned to the end edge. The title comes from outside through setTitle, and
 * the presenter is only wired as the cancel button's click listener.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.readhistory.ui.ReadHistoryPresenter;
import com.torbedor.iReader.tools.Util;

/**
 * Top bar of the read history in manage mode: the selection title in the middle and "取消"
 * (tv_cancel, handled by the presenter) at the right.
 */
public class MgrTopReadHistoryView extends FrameLayout {

    private final TextView titleView;
    private final TextView cancelView;

    public MgrTopReadHistoryView(Context context) {
        this(context, null);
    }

    public MgrTopReadHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        // The title is centred on the whole bar, not on the space left of the cancel button, so in
        // this FrameLayout a long title can run under it.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        cancelView = new TextView(context);
        cancelView.setId(R.id.tv_cancel);
        cancelView.setText("取消");
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelView.setTextColor(0xFF333333);
        cancelView.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(16);
        cancelView.setPadding(padding, 0, padding, 0);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * The presenter is passed as an OnClickListener, so it must implement that interface. No
     * reference to it is kept here.
     */
    public void bindPresenter(ReadHistoryPresenter presenter) {
        cancelView.setOnClickListener(presenter);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
