// Stand-in for the analytics SDK's auto-track hooks: tracking hooks do nothing; the WebView hooks only load the page.
package com.torbedor.analytics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {

    /** Takes the place of webView.loadUrl(url); the SDK's JS bridge is not set up. */
    public static void loadUrl2(View webView, String url) {
        if (webView instanceof WebView) {
            ((WebView) webView).loadUrl(url);
        } else if (webView != null) {
            invoke(webView, "loadUrl", new Class<?>[]{String.class}, url);
        }
    }

    /** Takes the place of webView.postUrl(url, postData). */
    public static void postUrl2(View webView, String url, byte[] postData) {
        if (webView instanceof WebView) {
            ((WebView) webView).postUrl(url, postData);
        } else if (webView != null) {
            invoke(webView, "postUrl", new Class<?>[]{String.class, byte[].class}, url, postData);
        }
    }

    private static void invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            target.getClass().getMethod(name, types).invoke(target, args);
        } catch (Exception e) {
            // not a web view
        }
    }
    public static void trackViewOnClick(View view) {
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
    }

    public static void trackMenuItem(MenuItem item) {
    }

    public static void trackMenuItem(Object object, MenuItem item) {
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
    }

    public static void trackFragmentResume(Object fragment) {
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
    }
}
