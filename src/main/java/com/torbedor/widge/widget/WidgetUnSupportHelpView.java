/*
 * Shows a help panel with close, cancel and confirm buttons and reports the user's answer through
 * one listener. The constructors funnel into init, which inflates the layout into this
 * LinearLayout, looks up the three buttons and attaches click handlers. Each handler calls the
 * listener if one is set and then records the click for analytics.
 */
package com.torbedor.widge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class WidgetUnSupportHelpView extends LinearLayout {

    private Context context;

    /**
     * Receives true only from the confirm button; cancel and close both deliver false.
     */
    public interface UnSupportListener {
        void onClick(boolean isConfirm);
    }

    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView closeButton;

    /**
     * Only one listener is held; null leaves the clicks tracked but unreported.
     */
    private UnSupportListener listener;

    public void setListener(UnSupportListener listener) {
        this.listener = listener;
    }

    /**
     * Both shorter constructors end in the three-argument one, so init always runs.
     */
    public WidgetUnSupportHelpView(Context context) {
        this(context, null);
    }

    public WidgetUnSupportHelpView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetUnSupportHelpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is attached to this view before the lookups, because findViewById searches
        // the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_widget_un_support_help, this, true);
        closeButton = findViewById(R.id.Id_close_btn);
        cancelButton = findViewById(R.id.Id_cancel_btn);
        confirmButton = findViewById(R.id.Id_confirm_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel reports false before the click is tracked.
                if (listener != null) {
                    listener.onClick(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Close reports the same false as cancel, so a listener cannot tell the two apart.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
