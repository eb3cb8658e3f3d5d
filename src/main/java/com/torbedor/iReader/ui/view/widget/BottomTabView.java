/*
 * Builds a bottom-bar tab in code as a vertical stack: a 24dp icon over a 10sp label, with 2dp
 * between them. Both looks follow the selection state. Each change of icons or of selection calls
 * updateState, which picks the icon resource and text color for the current state.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of a bottom bar: icon over name, with normal and selected looks.
 */
public class BottomTabView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF222222;

    private final int mType;
    private final ImageView mIconView;
    private final TextView mNameView;
    private int mIconNormal;
    private int mIconSelected;

    /**
     * The type is stored as given and is only read back through getType.
     */
    public BottomTabView(Context context, int type) {
        super(context);
        mType = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        mIconView = new ImageView(context);
        int size = (int) (24 * density);
        addView(mIconView, new LayoutParams(size, size));
        mNameView = new TextView(context);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (2 * density);
        addView(mNameView, lp);
        // Runs before any icons are set, so only the label color takes effect here and the icon
        // stays empty.
        updateState();
    }

    public int getType() {
        return mType;
    }

    public void setIconRes(int normal, int selected) {
        mIconNormal = normal;
        mIconSelected = selected;
        updateState();
    }

    public void setTabName(CharSequence name) {
        mNameView.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    private void updateState() {
        // A resource id of 0 means not set, so the view keeps the image it last showed instead of
        // being cleared.
        int icon = isSelected() ? mIconSelected : mIconNormal;
        if (icon != 0) {
            mIconView.setImageResource(icon);
        }
        mNameView.setTextColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
