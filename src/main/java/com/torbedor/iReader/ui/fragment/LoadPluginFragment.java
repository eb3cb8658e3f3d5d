/*
 * Shows a plugin-loading screen: a white FrameLayout that hosts a loading/error view built by an
 * EmptyUI.Factory fetched from ApiMgr. The presenter is created in the constructor, and the target
 * URL travels in the arguments under "url". When the presenter calls showError, clicking the error
 * view shows loading again and hands the same URL back to the presenter's onPluginAction.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

import kotlin.Unit;

public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {

    /**
     * Stays null when ApiMgr returns no EmptyUI.Factory or before onViewCreated has run; in either
     * case showError does nothing.
     */
    private EmptyUI emptyView;
    private FrameLayout container;

    public LoadPluginFragment() {
        this.setPresenter(new LoadPluginPresenter(this));
    }

    public static LoadPluginFragment newInstance(String url) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        return newInstanceWithArgs(args);
    }

    /**
     * Copies the given bundle into a fresh one, so later changes to the caller's bundle don't
     * reach this fragment's arguments.
     */
    public static LoadPluginFragment newInstanceWithArgs(Bundle args) {
        LoadPluginFragment fragment = new LoadPluginFragment();

        Bundle bundle = new Bundle();
        bundle.putAll(args);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    public void showError(String url) {
        if (emptyView != null) {
            emptyView.onError();
            // Each error rebinds the retry click, so the latest URL passed to showError is the one
            // retried.
            emptyView.onErrorClick((emptyUI) -> this.loadPlugin(url, emptyUI));
        }
    }

    public void onPluginLoaded(String pluginUrl) {
    }

    private Unit loadPlugin(String url, EmptyUI it) {
        it.onLoading();
        mPresenter.onPluginAction(url);
        // The retry lambda's value is this Unit-typed return, and null is what is returned.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(inflater.getContext());
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.container.setBackgroundColor(0xffffffff);

        EmptyUI.Factory uiFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (uiFactory != null) {
            // This is the field, not a parameter, so onCreateView must already have created the
            // FrameLayout.
            emptyView = uiFactory.create(container);
            emptyView.setLoadingTipText(null);
            emptyView.onLoading();
        }

    }
}
