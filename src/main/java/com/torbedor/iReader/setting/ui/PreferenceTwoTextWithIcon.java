/*
 * A preference row with a title and a summary that always shows an arrow image in its widget
 * frame. The arrow is added once and found by its tag on later binds, so rebinding does not add
 * duplicates.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 标题 + 说明两行文字、右侧箭头的设置项，点击进入下一页
 */
public class PreferenceTwoTextWithIcon extends Preference {

    public PreferenceTwoTextWithIcon(Context context) {
        super(context);
    }

    public PreferenceTwoTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceTwoTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) frame;
            // Made visible explicitly because the frame may have been hidden when the row had no
            // widget layout of its own.
            group.setVisibility(View.VISIBLE);
            if (group.findViewWithTag("right_icon") == null) {
                ImageView arrow = new ImageView(getContext());
                arrow.setTag("right_icon");
                arrow.setImageResource(android.R.drawable.ic_media_play);
                group.addView(arrow);
            }
        }
    }
}
