package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Simple title bar: a back icon on the left and a centred title.
 */
public class ZYTitleBar extends FrameLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public ZYTitleBar(Context context) {
        this(context, null);
    }

    public ZYTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.CENTER);
        // 48dp in pixels, e.g. 96 px at density 2.0; the icon fills the bar's height.
        int size = (int) (48 * density);
        LayoutParams iconLp = new LayoutParams(size, LayoutParams.MATCH_PARENT);
        iconLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(mIconView, iconLp);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine(true);
        // Fixed opaque dark grey; callers needing another color change it through getTitleView.
        mTitleView.setTextColor(0xFF222222);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than the space beside the icon, so a long title can run
        // underneath the icon.
        titleLp.gravity = Gravity.CENTER;
        addView(mTitleView, titleLp);
    }

    public void setTitleText(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setIconOnClickListener(OnClickListener listener) {
        mIconView.setOnClickListener(listener);
    }

    public TextView getTitleView() {
        return mTitleView;
    }
}
