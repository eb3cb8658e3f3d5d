/*
 * Opens one server page in a WebFragment on the activity's cover stack. onCreate builds the
 * content layout and asks getPageUrl for the address. It finishes at once when there is none;
 * otherwise it starts the fragment with a copy of all intent extras plus the address under
 * WebFragment.KEY_URL. Subclasses change the address source or the layout by overriding getPageUrl
 * and initViews.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;

/**
 * A screen that shows one app server page (the "url" extra) in a {@link WebFragment}; the other
 * extras become the page's arguments.
 */
public class ActivityOnline extends ActivityOnlineBase {

    public static final String KEY_URL = "url";

    protected ViewGroup mContentLayout;
    protected boolean mSupportBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the fragment is started into mContentLayout below.
        initViews();
        String url = getPageUrl(getIntent());
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The extras are copied, so adding the URL key does not alter the intent's own bundle.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putString(WebFragment.KEY_URL, url);
        getCoverFragmentManager().startFragment(WebFragment.newInstance(args), mContentLayout);
    }

    /**
     * 内容区：子类可换成自己的布局，页面放在 mContentLayout 中
     */
    public void initViews() {
        mContentLayout = new FragmentContainerView(this);
        setContentView(mContentLayout);
    }

    /** 要打开的页面地址 */
    protected String getPageUrl(Intent intent) {
        return intent == null ? null : intent.getStringExtra(KEY_URL);
    }

    /**
     * 是否响应返回键（支付等页面进行中时关闭）
     */
    public void setBackEnable(boolean mSupportBack) {
        this.mSupportBack = mSupportBack;
    }

    @Override
    public void onBackPressed() {
        // While back is disabled the press is swallowed, and the base handling never runs.
        if (!mSupportBack) {
            return;
        }
        super.onBackPressed();
    }
}
