package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.ProgressWebView;

/**
 * {@link ProgressWebView} whose web view takes part in nested scrolling, so that scrolling parents
 * (coordinator, pager headers) follow the page.
 */
public class NestedScrollWebView extends ProgressWebView {

    public NestedScrollWebView(Context context) {
        super(context);
        initNested();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNested();
    }

    public NestedScrollWebView(Context context, boolean supportsPullToRefresh) {
        super(context, supportsPullToRefresh);
        initNested();
    }

    private void initNested() {
        CustomWebView webView = getWebView();
        ViewCompat.setNestedScrollingEnabled(webView, true);
        setNestedScrollingEnabled(true);
    }
}
