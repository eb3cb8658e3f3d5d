/*
 * A preference row that adds an arrow image into its widget frame. The arrow is shown while
 * loginState is true and removed from layout while it is false. setLoginState triggers a rebind
 * only on a real change. Binding reuses the tagged arrow, so repeated binds never stack extra
 * images.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 右侧带箭头的设置项（如“关于”）；未登录时箭头隐藏
 */
public class PreferenceRightIcon extends Preference {

    /**
     * Defaults to true, so the arrow shows until a caller reports a logged-out state.
     */
    private boolean loginState = true;

    public PreferenceRightIcon(Context context) {
        super(context);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoginState(boolean login) {
        if (loginState != login) {
            loginState = login;
            // notifyChanged asks the hosting list to rebind this row, which runs onBindView again
            // with the new state.
            notifyChanged();
        }
    }

    public boolean getLoginState() {
        return loginState;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) frame;
            // A row's views can be bound again; looking up the tag first keeps a single arrow per
            // frame.
            ImageView arrow = group.findViewWithTag("right_icon");
            if (arrow == null) {
                arrow = new ImageView(getContext());
                arrow.setTag("right_icon");
                arrow.setImageResource(android.R.drawable.ic_media_play);
                group.addView(arrow);
            }
            group.setVisibility(View.VISIBLE);
            arrow.setVisibility(loginState ? View.VISIBLE : View.GONE);
        }
    }
}
