/*
 * A disabled, non-selectable, non-persistent preference that renders as an empty transparent strip
 * of fixed height, giving spacing in a preference list.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 列表末尾的占位色块：不可点击，只占一段高度，颜色随夜间模式
 */
public class PreferenceColorView extends Preference {

    private static final int HEIGHT_DP = 20;

    public PreferenceColorView(Context context) {
        super(context);
        init();
    }

    public PreferenceColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSelectable(false);
        setEnabled(false);
        setPersistent(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = new View(getContext());
        // Converts dp to pixels with the screen density and truncates the result; at density 3.0
        // the strip is 60 px tall.
        int height = (int) (HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        // AbsListView params are used because the row is placed in the list that hosts the
        // preferences.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Override
    protected void onBindView(View view) {
        // super is not called because the bare View has none of the standard title or summary
        // children.
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
