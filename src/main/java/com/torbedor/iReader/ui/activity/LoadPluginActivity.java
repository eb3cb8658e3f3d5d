package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;

/**
 * A screen of its own for loading a plug-in page (the "url" extra): it hosts a
 * {@link LoadPluginFragment}, which installs / finds the plug-in and opens the page, or shows the
 * error.
 */
public class LoadPluginActivity extends ActivityBase {

    public static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentContainerView container = new FragmentContainerView(this);
        setContentView(container);
        String url = getIntent().getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putString(KEY_URL, url);
        getCoverFragmentManager().startFragment(LoadPluginFragment.newInstanceWithArgs(args), container);
    }
}
