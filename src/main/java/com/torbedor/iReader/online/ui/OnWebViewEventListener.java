package com.torbedor.iReader.online.ui;

/**
 * Page events of a {@link CustomWebView}, passed to its listeners.
 */
public interface OnWebViewEventListener {

    /** 页面开始加载，arg 为 url */
    int EVENT_PAGE_STARTED = 0;
    /** 将要加载的 url，arg 为 url */
    int EVENT_LOAD_URL = 1;
    /** 加载进度，arg 为 Integer 0..100 */
    int EVENT_PROGRESS = 2;
    /** 页面加载完成，arg 为 url */
    int EVENT_PAGE_FINISHED = 3;
    /** 收到页面标题，arg 为标题 */
    int EVENT_RECEIVED_TITLE = 4;
    /** 页面加载出错，arg 为错误描述 */
    int EVENT_ERROR = 6;

    void onWebViewEvent(CustomWebView webView, int what, Object arg);
}
