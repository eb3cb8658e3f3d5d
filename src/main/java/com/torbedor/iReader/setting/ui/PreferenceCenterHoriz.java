/*
 * A plain clickable preference row that shows only its title, centered across the full row width,
 * by adjusting the standard title, summary and widget views after the framework binds them.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 标题水平居中的设置项（如“退出登录”），没有说明和右侧控件
 */
public class PreferenceCenterHoriz extends Preference {

    public PreferenceCenterHoriz(Context context) {
        super(context);
    }

    public PreferenceCenterHoriz(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCenterHoriz(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null) {
                // The title must span the whole row; with a wrap-content width, centering the text
                // inside it would not move the text to the middle of the row.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                title.setLayoutParams(lp);
            }
            title.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        View summary = view.findViewById(android.R.id.summary);
        // Each lookup is null-checked because a custom layout may omit any of these standard ids.
        if (summary != null) {
            summary.setVisibility(View.GONE);
        }
        View frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.setVisibility(View.GONE);
        }
    }
}
