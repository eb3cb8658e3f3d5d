/*
 * Shows a panel that previews a chosen widget size and offers cancel and add buttons. The
 * constructors all funnel into init, which inflates the layout into this LinearLayout, looks up
 * the child views and wires both buttons. setStyle maps an index to a preview image and label.
 * Each button reports its choice to the single registered listener and then records the click for
 * analytics.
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

public class WidgetFakeWindowView extends LinearLayout {

    private Context context;

    /**
     * Indices 0 to 3 map to the 1x1, 2x2, 4x1 and 4x2 previews. Any other value is stored, but the
     * image and label keep what they showed before. The method relies on the child views found in
     * init.
     */
    public void setStyle(int style) {
        this.style = style;
        switch (style) {
            case 0:
                styleImage.setImageResource(R.drawable.ic_widget_preview_image_oneone);
                styleText.setText("1 x 1");
                break;
            case 1:
                styleImage.setImageResource(R.drawable.ic_widget_preview_image_twotwo);
                styleText.setText("2 x 2");
                break;
            case 2:
                styleImage.setImageResource(R.drawable.ic_widget_preview_image_fourone);
                styleText.setText("4 x 1");
                break;
            case 3:
                styleImage.setImageResource(R.drawable.ic_widget_preview_image_fourtwo);
                styleText.setText("4x 2");
                break;
        }
    }

    private TextView labelView;
    private TextView styleText;
    private ImageView styleImage;
    private TextView cancelButton;
    private TextView addButton;

    private int style;
    /**
     * There is only one listener, so setListener replaces the previous one; while it is null,
     * clicks are only tracked.
     */
    private FakeWindowListener listener;

    /**
     * Receives true from the add button and false from the cancel button.
     */
    public interface FakeWindowListener {
        void onClick(boolean isAdd);
    }

    public void setListener(FakeWindowListener listener) {
        this.listener = listener;
    }

    /**
     * This chains to the three-argument constructor so every construction path runs init.
     */
    public WidgetFakeWindowView(Context context) {
        this(context, null);
    }

    public WidgetFakeWindowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetFakeWindowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // attachToRoot is true, so the inflated children join this view, and the findViewById
        // calls below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_widget_fake_window, this, true);
        styleImage = findViewById(R.id.ID_widget_style_iv);
        labelView = findViewById(R.id.ID_widget_label_tv);
        styleText = findViewById(R.id.ID_widget_style_tv);
        cancelButton = findViewById(R.id.Id_cancel_btn);
        addButton = findViewById(R.id.Id_add_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is called before the tracking call, and tracking runs even when no
                // listener is set.
                if (listener != null) {
                    listener.onClick(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The add button is the only source of a true result.
                if (listener != null) {
                    listener.onClick(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
