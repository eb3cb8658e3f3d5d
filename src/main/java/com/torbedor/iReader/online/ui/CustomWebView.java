/*
 * A WebView that wires in the JS bridge, forwards page events and decides which links stay inside
 * the view. initView sets up the settings, creates the JavascriptAction and installs the clients.
 * onPageStarted re-checks the bridge for each URL, and every client callback goes through
 * dispatchEvent to the host listener and the container listener. Each link passes through
 * handleOverrideUrl, which asks the owning WebFragment first, keeps web and inline schemes in the
 * view and sends other schemes to the system. Flags such as mEmptySkip, mNeedClearHistory and the
 * new-page flag are set by callers or by JS commands and read around page loads.
 */
package com.torbedor.iReader.online.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's WebView: JS bridge ({@link JavascriptAction}, only on the app's own pages), page events to
 * {@link OnWebViewEventListener}s, url interception through the owning {@link WebFragment}.
 */
public class CustomWebView extends AbsDownloadWebView {

    /** JS 桥在页面中的名字 */
    public static final String JS_INTERFACE_NAME = "TorbeDorJS";
    private static final String TAG = "CustomWebView";

    /**
     * H5 信息流广告：滚动回调
     */
    public interface IH5NativeAdInterface {
        void onScrollAfterFling(int finalY, int scrollY, int dx, int dy);
    }

    /**
     * 外层滚动容器对页面滚动的监听
     */
    public interface OnScrollContainerListener {
        void onWebScrollChanged(CustomWebView webView, int l, int t, int oldl, int oldt);
    }

    /**
     * Created once in initView and reused each time the bridge is added or removed, so its state
     * survives those toggles.
     */
    private JavascriptAction mJavascriptAction;
    private boolean mEnableJavascriptInterface;
    /**
     * The bridge state that reseteJavascriptInterfaceEnable falls back on when there is no URL to
     * judge by; initView sets it to true.
     */
    private boolean mDefaultJavascriptInterface;
    private WebFragment mFragment;
    private ProgressWebView mProgressWebView;
    private OnWebViewEventListener mEventListener;
    private OnWebViewEventListener mContainerEventListener;
    private IH5NativeAdInterface mH5NativeAdInterface;
    /**
     * Listeners are kept unique by equals: add skips duplicates and null.
     */
    private final List<OnScrollContainerListener> mScrollContainers = new ArrayList<>();

    /**
     * A page-level switch that isCanGoBack ANDs with the WebView's own history check.
     */
    private boolean mIsCanGoBack = true;
    private boolean mNeedClearHistory;
    /**
     * True from construction, and again after resetEmptySkip, until the next onPageFinished;
     * isEmptyLoad reads it.
     */
    private boolean mEmptySkip = true;
    private boolean mLoadInNewPage;
    private boolean mIsNeedShowProgress = true;
    private boolean mRegistOnResume;
    /**
     * The last value from onProgressChanged (0 to 100), kept even when the progress bar is hidden.
     */
    private int mProgress;

    public CustomWebView(Context context) {
        super(context);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * JS 桥只对应用自己的页面（服务器主机、本地资源页）开放
     */
    public static boolean needEnableJavascriptInterface(String url) {
        // No URL yet counts as an own page, so the bridge stays on in the initial blank state.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Bundled asset pages and javascript: or about: loads are accepted by prefix. Everything
        // else depends on URL.isIreaderHost; for example, an outside https page gets no bridge.
        if (url.startsWith("file:///android_asset") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return true;
        }
        return URL.isIreaderHost(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Removes these names, which some platform versions register, before the app's own
        // interface is added.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        mJavascriptAction = new JavascriptAction(this);
        mDefaultJavascriptInterface = true;
        // The bridge is added before any page loads. onPageStarted then removes it if the first
        // URL is not an own page.
        setJavascriptInterfaceEnable(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleOverrideUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleOverrideUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Toggles only on a change, so a run of own pages does not re-add the interface
                // each time.
                boolean enable = needEnableJavascriptInterface(url);
                if (enable != mEnableJavascriptInterface) {
                    setJavascriptInterfaceEnable(enable);
                }
                // Listeners receive two events for the same URL: page-started first, then
                // load-url.
                dispatchEvent(OnWebViewEventListener.EVENT_PAGE_STARTED, url);
                dispatchEvent(OnWebViewEventListener.EVENT_LOAD_URL, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the self-initiated load window that resetEmptySkip opened.
                mEmptySkip = false;
                // A request from enableChlearHistory takes effect here, after the next page has
                // finished. Clearing at that point leaves the new page as the only history entry,
                // where clearing earlier would leave the old page behind it.
                if (mNeedClearHistory) {
                    mNeedClearHistory = false;
                    clearHistory();
                }
                if (mProgressWebView != null) {
                    mProgressWebView.notifyPageFinished();
                }
                dispatchEvent(OnWebViewEventListener.EVENT_PAGE_FINISHED, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on subresources such as images or scripts are ignored. Only main-frame
                // failures, or ones with no request, reach listeners, as the error description
                // text.
                if (request == null || request.isForMainFrame()) {
                    dispatchEvent(OnWebViewEventListener.EVENT_ERROR, error == null ? null : String.valueOf(error.getDescription()));
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress = newProgress;
                // The bar is driven only while progress display is on, but listeners always get
                // the value.
                if (mIsNeedShowProgress && mProgressWebView != null) {
                    mProgressWebView.onProgressChanged(newProgress);
                }
                dispatchEvent(OnWebViewEventListener.EVENT_PROGRESS, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                dispatchEvent(OnWebViewEventListener.EVENT_RECEIVED_TITLE, title);
            }
        });
    }

    private boolean handleOverrideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (mFragment != null && mProgressWebView != null && mFragment.shouldOverrideUrl(mProgressWebView, url)) {
            return true;
        }
        // The scheme check is case-insensitive through this lowercased copy; the original url is
        // what gets parsed and launched.
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("javascript:") || lower.startsWith("about:") || lower.startsWith("data:")) {
            return false;
        }
        // 其余协议（tel:、mailto:、djireader:// 等）交给系统
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Lets the start work even when the view's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.E(TAG, "no activity for " + url);
        }
        return true;
    }

    /**
     * 按 WebView 的规则处理一个链接：未被拦截时在本页打开
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handleOverrideUrl(url)) {
            return true;
        }
        resetEmptySkip();
        loadUrl(url);
        return true;
    }

    /**
     * Sends to the host listener, then to the container listener unless it is the same object, so
     * a shared listener is not called twice.
     */
    private void dispatchEvent(int what, Object arg) {
        if (mEventListener != null) {
            mEventListener.onWebViewEvent(this, what, arg);
        }
        if (mContainerEventListener != null && mContainerEventListener != mEventListener) {
            mContainerEventListener.onWebViewEvent(this, what, arg);
        }
    }

    /**
     * 设置页面事件监听（页面宿主用）
     */
    public void init(OnWebViewEventListener listener) {
        mEventListener = listener;
    }

    /** 外层容器（ProgressWebView）的事件监听 */
    void setContainerEventListener(OnWebViewEventListener listener) {
        mContainerEventListener = listener;
    }

    void setProgressWebView(ProgressWebView progressWebView) {
        mProgressWebView = progressWebView;
    }

    public ProgressWebView getProgressWebView() {
        return mProgressWebView;
    }

    public JavascriptAction getJavascriptAction() {
        return mJavascriptAction;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setJavascriptInterfaceEnable(boolean enable) {
        mEnableJavascriptInterface = enable;
        if (enable) {
            addJavascriptInterface(mJavascriptAction, JS_INTERFACE_NAME);
        } else {
            removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    public boolean ismEnableJavascriptInterface() {
        return mEnableJavascriptInterface;
    }

    /**
     * 回到页面时按当前 url 恢复 JS 桥
     */
    public void reseteJavascriptInterfaceEnable() {
        String url = getUrl();
        // Without a URL the stored default (true) decides; otherwise the same host rule as on page
        // start applies. The change is applied only if it differs from the current state.
        boolean enable = TextUtils.isEmpty(url) ? mDefaultJavascriptInterface : needEnableJavascriptInterface(url);
        if (enable != mEnableJavascriptInterface) {
            setJavascriptInterfaceEnable(enable);
        }
    }

    /** 下一页加载完成后清空历史 */
    public void enableChlearHistory() {
        mNeedClearHistory = true;
    }

    /**
     * 是否是自行加载（resetEmptySkip 之后、或还没有页面时）：这时的跳转在本页完成，不拦截
     */
    public boolean isEmptyLoad() {
        // Also true while the view has no URL, for example before the first load.
        return mEmptySkip || TextUtils.isEmpty(getUrl());
    }

    public void resetEmptySkip() {
        mEmptySkip = true;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        mIsCanGoBack = canGoBack;
    }

    public boolean isCanGoBack() {
        // Both must agree: the page's switch and the WebView's own back list.
        return mIsCanGoBack && canGoBack();
    }

    public boolean isLoadUrlInCurrentPage() {
        return !mLoadInNewPage;
    }

    public boolean isLoadUrlInNewPage() {
        return mLoadInNewPage;
    }

    /** 页面点击的链接是否在新页面打开（JS 设置） */
    public void setLoadUrlInNewPage(boolean newPage) {
        mLoadInNewPage = newPage;
    }

    public void smoothScrollToTop() {
        // Animates the scrollY property from the current offset to 0 over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0);
        animator.setDuration(300);
        animator.start();
    }

    public void setmIsNeedShowProgress(boolean needShowProgress) {
        mIsNeedShowProgress = needShowProgress;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setFragment(WebFragment fragment) {
        mFragment = fragment;
        // The fragment also becomes the bridge's upload callback, so an uploadIcon command made
        // while there is no current activity reaches it. Passing null clears both.
        mJavascriptAction.setUploadCallback(fragment);
    }

    public WebFragment getFragment() {
        return mFragment;
    }

    public void setH5NativeAdInterface(IH5NativeAdInterface h5NativeAdInterface) {
        mH5NativeAdInterface = h5NativeAdInterface;
    }

    /** 释放页面里的 H5 广告回调 */
    public void releaseAdSource() {
        mH5NativeAdInterface = null;
    }

    /** 页面是否登记了 onResume/onPause 回调 */
    public boolean isRegistOnResume() {
        return mRegistOnResume;
    }

    public void setRegistOnResume(boolean regist) {
        mRegistOnResume = regist;
    }

    /**
     * 只在 url 与当前页不同时加载
     */
    public void loadUrlNoFroce(String url) {
        // Skips when url equals either the current URL or the original URL, so a redirected page
        // is not reloaded for its pre-redirect address.
        if (TextUtils.isEmpty(url) || TextUtils.equals(url, getUrl()) || TextUtils.equals(url, getOriginalUrl())) {
            return;
        }
        loadUrl(url);
    }

    public void addScrollContainerListener(OnScrollContainerListener listener) {
        if (listener != null && !mScrollContainers.contains(listener)) {
            mScrollContainers.add(listener);
        }
    }

    public void clearScrollContainersListener() {
        mScrollContainers.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int i = 0; i < mScrollContainers.size(); i++) {
            mScrollContainers.get(i).onWebScrollChanged(this, l, t, oldl, oldt);
        }
        if (mH5NativeAdInterface != null) {
            // The ad callback gets the new top as finalY, the current scrollY and the step deltas;
            // a vertical move from 100 to 160 gives dx 0 and dy 60.
            mH5NativeAdInterface.onScrollAfterFling(t, getScrollY(), l - oldl, t - oldt);
        }
    }

    @Override
    public void destroy() {
        // Drops all listeners and the fragment before the platform destroy, so this view no longer
        // holds references to them.
        mScrollContainers.clear();
        mH5NativeAdInterface = null;
        mEventListener = null;
        mContainerEventListener = null;
        mFragment = null;
        super.destroy();
    }
}
