/*
 * Callback contract for observing a WebView: page lifecycle, URL changes, script loading and
 * execution, messages, progress, recorded requests, errors, resource loads, host checks, custom
 * events, bridge results and reporting. Only shouldIntercept returns a value; every other method
 * is a notification. EmptyWebViewMonitor implements all of them with no effect.
 */
package com.dj.cihuai.webview.bridge;

import android.webkit.WebView;

import com.dj.cihuai.errors.FetchError;
import com.dj.cihuai.errors.JsbError;

import java.util.Set;

public interface WebViewMonitorListener {
    void onPageReady(WebView webview);

    void onUrlChanged(WebView webview, String url);

    /**
     * The one method whose answer a caller can act on; EmptyWebViewMonitor always returns false.
     */
    boolean shouldIntercept(WebView webview);

    void onJsLoaded(WebView webview, String url ,boolean isSuccess);

    void onJsExecuted(WebView webview, String code,boolean isSuccess);

    void onJsMessage(WebView webview, String message);

    void onProgressChanged(WebView webview, int progress);

    void onRequestRecorded(WebView webview, String method, String jsonStr, String content, String url, String type);

    void onErrorReceived(WebView webview, String url, int errorCode, String message);

    void onResourceLoaded(WebView webview, String type, String url, String status, String cost);

    void onPageCommitted(WebView webview);

    void onHostsChecked(WebView webview, Set<String> allowedDomains);

    void onCustomEvent(WebView webview,String action, String number, String cost, String extra);

    void onUrlRequested(WebView webview, String url);

    void cover(WebView webview, String code, String message, String result);

    void handleFetchError(WebView webview, FetchError error);

    void handleJSBError(WebView webview, JsbError error);

    void onJsbResult(WebView webview, String jsbName);

    void report(WebView webview);

    void reportDirectly(WebView webview, String code, String message);
}
