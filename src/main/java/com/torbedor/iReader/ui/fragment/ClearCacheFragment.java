/*
 * Builds the clear-cache page in code: a tip line and two full-width buttons stacked in a vertical
 * layout, each button handing its action to the presenter. The presenter is created in the
 * constructor, so it exists before any view or click handler needs it. The page itself keeps no
 * state and shows no result of either action.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;

/**
 * Clear-cache page (from the storage widget / settings): clears the app's cache folder, or opens the
 * system's app settings.
 */
public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {

    public ClearCacheFragment() {
        setPresenter(new ClearCachePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sizes below are dp values times density; for example, on a density of 3 the 24 dp
        // padding becomes 72 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        root.setPadding(padding, padding, padding, padding);
        // The opaque white background keeps whatever sits behind the fragment from showing
        // through.
        root.setBackgroundColor(0xFFFFFFFF);

        TextView tip = new TextView(getActivity());
        tip.setText(R.string.clear_cache_tip);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tip.setTextColor(0xFF333333);
        root.addView(tip);

        Button clean = new Button(getActivity());
        clean.setText(R.string.clear_cache);
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleaning is left entirely to the presenter; this page shows no progress or
                // outcome itself.
                mPresenter.startCacheClean();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (24 * density);
        root.addView(clean, lp);

        Button settings = new Button(getActivity());
        settings.setText(R.string.clear_cache_system_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openSystemSettings();
            }
        });
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The second button sits 12 dp below the first, half the 24 dp gap above the clean button.
        lp2.topMargin = (int) (12 * density);
        root.addView(settings, lp2);
        return root;
    }

    @Override
    protected String getFragmentTitle() {
        return getString(R.string.clear_cache);
    }
}
