/*
 * Supplies a do-nothing WebViewMonitorListener, so code holding a listener can call any callback
 * without a null check and with no effect. Every callback has an empty body, and the one query,
 * shouldIntercept, answers false. A shared static field can hold one such object.
 */
package com.dj.cihuai.webview.bridge;

import android.webkit.WebView;

import com.dj.cihuai.errors.FetchError;
import com.dj.cihuai.errors.JsbError;

import java.util.Set;

public class EmptyWebViewMonitor implements WebViewMonitorListener {

    /**
     * Starts null and this class never assigns it, so a caller must store an instance before
     * reading it. Volatile makes a write from one thread visible to the others.
     */
    public static volatile EmptyWebViewMonitor instance;

    @Override
    public void onPageReady(WebView view) {}

    @Override
    public void onUrlChanged(WebView view, String url) {}

    @Override
    public boolean shouldIntercept(WebView view) {
        // False is the only answer, whatever WebView is passed.
        return false;
    }

    @Override
    public void onJsLoaded(WebView view, String url, boolean success) {}

    @Override
    public void onJsExecuted(WebView view, String js, boolean success) {}

    @Override
    public void onJsMessage(WebView view, String message) {}

    @Override
    public void onProgressChanged(WebView view, int progress) {}

    @Override
    public void onRequestRecorded(WebView view, String method, String jsonStr, String content, String url, String type) {}

    @Override
    public void onErrorReceived(WebView view, String method, int code, String message) {}

    @Override
    public void onResourceLoaded(WebView view, String type, String url, String status, String time) {}

    @Override
    public void onPageCommitted(WebView view) {}

    @Override
    public void onHostsChecked(WebView view, Set<String> jsonResult) {}

    @Override
    public void onCustomEvent(WebView view, String code, String result, String data, String msg) {}

    @Override
    public void onUrlRequested(WebView view, String url) {}

    @Override
    public void cover(WebView view, String protocol, String s1, String s2) {}

    @Override
    public void handleFetchError(WebView view, FetchError error) {}

    @Override
    public void handleJSBError(WebView view, JsbError error) {}

    @Override
    public void onJsbResult(WebView view, String callbackName) {}

    @Override
    public void report(WebView view) {}

    @Override
    public void reportDirectly(WebView view, String jsbName, String callbackId) {}
}
