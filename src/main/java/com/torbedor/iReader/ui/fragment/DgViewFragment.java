/*
 * Shows one text row per loaded plug-in manifest. onCreateView builds an empty padded list, and
 * onViewCreated then asks the presenter to load plug-ins. Each manifest reaches the page through
 * showPlugin, which appends a row. Nothing here clears the list, so repeated loads add rows again.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

/**
 * Debug page (hidden About rows): the diff plug-ins loaded in this run.
 */
public class DgViewFragment extends BaseFragment<DgViewPresenter> {

    private LinearLayout mListLayout;

    public DgViewFragment() {
        setPresenter(new DgViewPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        mListLayout = new LinearLayout(getActivity());
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mListLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(mListLayout);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the list layout exists, so showPlugin calls have somewhere to
        // add rows.
        mPresenter.loadPlugins();
    }

    /** 列出一个已加载的插件 */
    public void showPlugin(Plug_Manifest manifest) {
        // Calls made before the view exists, or with a null manifest, are dropped instead of
        // throwing.
        if (mListLayout == null || manifest == null) {
            return;
        }
        TextView row = new TextView(getActivity());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The row text is the manifest's toString.
        row.setText(String.valueOf(manifest));
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        mListLayout.addView(row);
    }

    @Override
    protected String getFragmentTitle() {
        return "插件信息";
    }
}
