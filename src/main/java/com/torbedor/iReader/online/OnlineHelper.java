/*
 * Ties a web page to its host's lifecycle. It tracks pause state in mIsPause, steps back through
 * the WebView history on a back press, re-lays out the page on configuration changes, and turns a
 * pay result code into JSON for the page. Each view action finds the WebView through getWebView.
 * That method prefers the one passed to the constructor and otherwise takes it from a WebFragment
 * view held by the base helper.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message helper of a web page: pause state, back navigation inside the page history, and the
 * pay result handed back to the page.
 */
public class OnlineHelper extends HandlerMessageHelper<Object> {

    /** 微信支付结果码 */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_ERROR = -1;
    public static final int PAY_CANCEL = -2;

    /** 页面是否处于暂停状态（暂停时不响应菜单点击） */
    public boolean mIsPause;

    private final CustomWebView mWebView;

    public OnlineHelper(Activity activity, CustomWebView webView, Handler.Callback callback, Object view) {
        super(activity, callback, view);
        mWebView = webView;
    }

    /**
     * Returns null when there is neither a constructor web view nor a WebFragment view, and the
     * callers then do nothing.
     */
    private CustomWebView getWebView() {
        if (mWebView != null) {
            return mWebView;
        }
        Object view = getView();
        return view instanceof WebFragment ? ((WebFragment) view).getWebView() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPause = true;
    }

    /**
     * 返回键：页面有可返回的历史时在页面内后退
     */
    public boolean onBackPress() {
        CustomWebView webView = getWebView();
        // isCanGoBack also honours the page's own switch. When a page has turned back navigation
        // off, this returns false and the press goes to the host.
        if (webView != null && webView.isCanGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 屏幕方向等变化时让页面重新排版
     */
    public void onConfigurationChanged(Configuration newConfig) {
        CustomWebView webView = getWebView();
        if (webView != null) {
            webView.requestLayout();
        }
    }

    /**
     * 支付结果（微信回调码）转成交给页面的 json
     */
    public static String getPayResultJson(int code) {
        JSONObject json = new JSONObject();
        try {
            String status;
            // Only 0 and -2 get their own status. -1 and every other code map to "fail"; for
            // example, 3 gives {"code":3,"status":"fail"}.
            switch (code) {
                case PAY_SUCCESS:
                    status = "success";
                    break;
                case PAY_CANCEL:
                    status = "cancel";
                    break;
                default:
                    status = "fail";
                    break;
            }
            json.put("code", code);
            json.put("status", status);
        } catch (JSONException e) {
            // 不会发生
        }
        return json.toString();
    }
}
