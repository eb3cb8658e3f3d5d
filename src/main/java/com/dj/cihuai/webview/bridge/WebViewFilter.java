/*
 * Predicate deciding whether a given WebView is accepted.
 */
package com.dj.cihuai.webview.bridge;

import android.webkit.WebView;

public interface WebViewFilter {

    boolean test(WebView wv);
}
