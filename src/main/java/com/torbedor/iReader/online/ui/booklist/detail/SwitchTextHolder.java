/*
 * Wraps a view shown through DialogVisibilityHelper that holds an open label and a close label.
 * Taps on either label go to one callback, and a touch-down outside the view's bounds dismisses
 * it. Each constructor lets the superclass take the view, size and outside-touch flag first, then
 * binds the labels, so the getters and text setters work right after construction.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.view.widget.base.DialogVisibilityHelper;

public class SwitchTextHolder extends DialogVisibilityHelper {

    /**
     * One listener serves both labels, and the callback tells them apart by the view passed in.
     * The click is tracked for analytics even when no callback is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickCallback != null) {
                clickCallback.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private TextView closeText;

    private ClickCallback clickCallback;

    private TextView openText;

    @Override
    public void initViews(View view) {
        // The view must contain both ids; if one is missing, its field is null and the
        // setOnClickListener calls below throw.
        openText = (TextView) view.findViewById(R.id.switch_open_tv);
        closeText = (TextView) view.findViewById(R.id.switch_close_tv);
        openText.setOnClickListener(clickListener);
        closeText.setOnClickListener(clickListener);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onOutsideTouch(View view, MotionEvent event) {
        // Only a touch-down while showing can dismiss; moves and releases are ignored.
        if (isShowing()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isOutside((int) event.getY(), (int) event.getX())) {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // x is checked against the height and y against the width
    public boolean isOutside(int y, int x) {
        // With height 200 and width 100, a touch at x 150, y 50 counts as inside, and one at x 250
        // counts as outside.
        return x < 0 || y < 0 || x > getHeight() || y > getWidth();
    }

    public TextView getCloseText() {
        return closeText;
    }

    public TextView getOpenText() {
        return openText;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setCloseText(String text) {
        closeText.setText(text);
    }

    public void setOpenText(String text) {
        openText.setText(text);
    }

    public SwitchTextHolder(View view) {
        super(view);
        initViews(view);
    }

    public SwitchTextHolder(View view, int width, int height) {
        super(view, width, height);
        initViews(view);
    }

    public SwitchTextHolder(View view, int width, int height, boolean outsideTouch) {
        super(view, width, height, outsideTouch);
        initViews(view);
    }

    /**
     * Callers supply this through setClickCallback; it may be set late or left null.
     */
    interface ClickCallback {

        void onClick(View view);
    }
}
