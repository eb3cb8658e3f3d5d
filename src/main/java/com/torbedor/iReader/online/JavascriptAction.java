/*
 * Parses JSON commands from a page's JS bridge or from deep links and carries each one out on the
 * main thread. do_command passes the string to runCommand, directly when already on the main
 * thread and through mHandler otherwise. runCommand reads "Action" ignoring case and dispatches to
 * openUrl, uploadIcon, close or goTab, or to setters on the web view, its ProgressWebView or the
 * OnlineCoverView container. Commands that touch the page do nothing when the needed view is null,
 * and an exception while parsing or dispatching is logged and swallowed. The public fields
 * isH5InterceptBack and mBackMethodName are state that the interceptBack command sets.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

import org.json.JSONObject;

/**
 * The JS bridge of {@link CustomWebView} (page name {@link CustomWebView#JS_INTERFACE_NAME}).
 * A page calls {@code do_command(json)} with {"Action": name, "Data": {...}}; deep links hand the
 * same command to {@link #do_command(String)}. Without a web view (new JavascriptAction()) the
 * commands that need a page are skipped.
 */
public class JavascriptAction {

    private static final String TAG = "JavascriptAction";

    /**
     * 页面要求上传头像
     */
    public interface JsUploadCallback {
        void onUploadIcon(String uploadUrl, int position);

        /** 页面内跳转前先交给页面所在的 fragment，返回 true 表示已处理 */
        boolean shouldOverrideUrl(ProgressWebView pullWebView, String url);

        /** 页面要求在标题栏显示“反馈”菜单 */
        void showFeedbackMenu();

        /** 页面是否是福利商城 */
        void setMallFlag(boolean mallFlag);
    }

    /** 页面拦截返回键：返回时调用页面的 mBackMethodName() */
    public boolean isH5InterceptBack;
    /**
     * Kept across commands: an interceptBack command without a "method" key leaves the earlier
     * name in place.
     */
    public String mBackMethodName;

    private CustomWebView mWebView;
    private OnlineCoverView mWebViewContainer;
    private JsUploadCallback mUploadCallback;
    /**
     * Bound to the main looper so commands that arrive on the WebView's JS bridge thread run where
     * views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public JavascriptAction() {
    }

    /**
     * CustomWebView passes itself here. The no-arg constructor leaves mWebView null, so only
     * commands that need no page take effect: openBook, addBookShelf, goTab, toast, close through
     * the current activity, and openUrl through the router.
     */
    public JavascriptAction(CustomWebView webView) {
        mWebView = webView;
    }

    public void setWebViewContainer(OnlineCoverView container) {
        mWebViewContainer = container;
    }

    public void setUploadCallback(JsUploadCallback callback) {
        mUploadCallback = callback;
    }

    /**
     * 页面命令入口（JS 线程调用时转到主线程执行）
     */
    @JavascriptInterface
    public void do_command(final String command) {
        // Empty or null input is dropped before any thread hop.
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // A deep link already on the main thread runs synchronously. A JS bridge call comes in on
        // another thread and is posted, so it runs later and the page gets no result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runCommand(command);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runCommand(command);
                }
            });
        }
    }

    private void runCommand(String command) {
        try {
            JSONObject root = new JSONObject(command);
            // A missing Action becomes "" and falls through to the unknown-action log. A missing
            // or non-object Data becomes an empty object, so every branch can rely on opt*
            // defaults.
            String action = root.optString("Action", "");
            JSONObject data = root.optJSONObject("Data");
            if (data == null) {
                data = new JSONObject();
            }
            LOG.D(TAG, "do_command: " + action);
            // Several alias names map to the same handler, and the comparison ignores case, so
            // "GOURL" also matches.
            if ("online".equalsIgnoreCase(action) || "weixin_online".equalsIgnoreCase(action) || "goUrl".equalsIgnoreCase(action)) {
                openUrl(data);
            } else if ("readbook".equalsIgnoreCase(action) || "weixin_read".equalsIgnoreCase(action) || "openBook".equalsIgnoreCase(action)) {
                // Either key casing is accepted, with "BookId" taking precedence. The id stays a
                // string here, while addBookShelf below reads it as an int.
                String bookId = data.optString("BookId", data.optString("bookId", ""));
                if (!TextUtils.isEmpty(bookId)) {
                    BookEntrance.openBook(bookId, data.optString("encStr", null), data.optString("previous_page", null));
                }
            } else if ("addBookShelf".equalsIgnoreCase(action)) {
                // optInt turns a numeric string such as "123" into 123. A missing or non-numeric
                // value gives 0, which the > 0 check ignores.
                int bookId = data.optInt("BookId", data.optInt("bookId", 0));
                if (bookId > 0) {
                    BookEntrance.addToBookShelf(bookId);
                }
            } else if ("goTab".equalsIgnoreCase(action)) {
                goTab(data.optString("tab", data.optString("Tab", "")));
            } else if ("interceptBack".equalsIgnoreCase(action)) {
                // enable defaults to true, so {"Action":"interceptBack"} with no Data turns
                // interception on and keeps the earlier method name.
                isH5InterceptBack = data.optBoolean("enable", true);
                mBackMethodName = data.optString("method", mBackMethodName);
            } else if ("uploadIcon".equalsIgnoreCase(action)) {
                uploadIcon(data);
            } else if ("registOnResume".equalsIgnoreCase(action)) {
                if (mWebView != null) {
                    mWebView.setRegistOnResume(data.optBoolean("enable", true));
                }
            } else if ("openMode".equalsIgnoreCase(action)) {
                if (mWebView != null) {
                    // Any mode other than "newpage" (ignoring case), including a missing one,
                    // switches back to loading in the current page.
                    mWebView.setLoadUrlInNewPage("newpage".equalsIgnoreCase(data.optString("mode")));
                }
            } else if ("setTabColor".equalsIgnoreCase(action)) {
                ProgressWebView container = mWebView == null ? null : mWebView.getProgressWebView();
                if (container != null) {
                    // Each color falls back to the container's current one when it is absent or
                    // unparsable, so a page can change just one of the two.
                    container.setTabColors(parseColor(data.optString("unselectedColor"), container.getUnSelectedTabColor()),
                            parseColor(data.optString("selectedColor"), container.getSelectedTabColor()));
                    // retrench is applied only when the key is present, so leaving it out keeps
                    // the toolbar as it is.
                    if (data.has("retrench")) {
                        container.setRetrenchToolBar(data.optBoolean("retrench"));
                    }
                }
            } else if ("mallScroll".equalsIgnoreCase(action)) {
                ProgressWebView container = mWebView == null ? null : mWebView.getProgressWebView();
                if (container != null) {
                    // flag defaults to the navigation and menu bits combined, and value defaults
                    // to 0.
                    container.notifyMallScroll(data.optInt("flag", ProgressWebView.FLAG_NAVIGATION | ProgressWebView.FLAG_MENU), data.optInt("value"));
                }
            } else if ("pullRefresh".equalsIgnoreCase(action)) {
                boolean enable = data.optBoolean("enable", true);
                // The cover container, when set, takes precedence. The web view's own
                // ProgressWebView is used only without it.
                if (mWebViewContainer != null) {
                    mWebViewContainer.setMallPullRefresh(enable);
                } else if (mWebView != null && mWebView.getProgressWebView() != null) {
                    mWebView.getProgressWebView().setPullRefreshEnabled(enable);
                }
            } else if ("disallowIntercept".equalsIgnoreCase(action)) {
                if (mWebViewContainer != null) {
                    mWebViewContainer.requestDisallowIntercept(data.optBoolean("enable", true));
                }
            } else if ("toast".equalsIgnoreCase(action)) {
                String msg = data.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    APP.showToast(msg);
                }
            } else if ("close".equalsIgnoreCase(action)) {
                close();
            } else {
                LOG.E(TAG, "unknown action: " + action);
            }
        } catch (Exception e) {
            // Malformed JSON or an exception in any handler is only logged, so it does not
            // propagate back to the bridge caller.
            LOG.e(e);
        }
    }

    /**
     * Opens data "url" (or "Url") in one of three places. It uses the current web view when
     * newPage is false, a new WebFragment on the cover stack when a fragment hosts the view, and
     * the app's URL router on the current activity otherwise. newPage defaults to false with a web
     * view and true without one. For example, {"url":u} from a page loads u in that page's view,
     * while the same command from a deep link opens through the router.
     */
    private void openUrl(JSONObject data) {
        String url = data.optString("url", data.optString("Url", ""));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean newPage = data.optBoolean("newPage", mWebView == null);
        WebFragment fragment = mWebView == null ? null : mWebView.getFragment();
        if (!newPage && mWebView != null) {
            // Marks the coming load as self-initiated, so isEmptyLoad reports true until that page
            // finishes loading.
            mWebView.resetEmptySkip();
            mWebView.loadUrl(url);
        } else if (fragment != null) {
            fragment.startCoverFragment(WebFragment.newInstanceWithUrl(url));
        } else {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                EntranceRouter.openUrlInApp(activity, url, false);
            }
        }
    }

    /**
     * With both a current activity and a web view, UploadIconUtil handles the upload against this
     * page. Otherwise the host callback gets uploadUrl and pos (default 0). With no callback
     * either, the request is dropped.
     */
    private void uploadIcon(JSONObject data) {
        Activity activity = APP.getCurrActivity();
        if (activity != null && mWebView != null) {
            UploadIconUtil.handleUploadRequest(activity, mWebView, data);
        } else if (mUploadCallback != null) {
            mUploadCallback.onUploadIcon(data.optString("uploadUrl"), data.optInt("pos", 0));
        }
    }

    /**
     * Pops the hosting WebFragment only when it is on top of its cover stack. In every other case,
     * including when there is no web view, the current activity is finished.
     */
    private void close() {
        WebFragment fragment = mWebView == null ? null : mWebView.getFragment();
        if (fragment != null && fragment.getCoverFragmentManager() != null
                && fragment.getCoverFragmentManager().getTopFragment() == fragment) {
            fragment.getCoverFragmentManager().finishFragment(fragment);
        } else {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Returns def for empty input or for anything Color.parseColor rejects, such as "#12".
     * "#FF0000" gives opaque red.
     */
    private static int parseColor(String color, int def) {
        if (TextUtils.isEmpty(color)) {
            return def;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * 通知页面滚动到指定位置（页面的 setScroll 回调）
     */
    public void setScroll(int value) {
        if (mWebView != null) {
            // value is written into the script as an int literal, so 120 gives setScroll(120). The
            // result callback is null, so any return value or script error is ignored.
            mWebView.evaluateJavascript("javascript:setScroll(" + value + ")", null);
        }
    }

    /**
     * 切到主页的 tab（书架、书城、福利……）
     */
    public void goTab(String tab) {
        if (TextUtils.isEmpty(tab)) {
            return;
        }
        // MineRely resolves the tab name. A negative position means an unknown tab and nothing
        // happens; the same is true when there is no current activity.
        int pos = MineRely.getMainTabPosition(tab);
        Activity activity = APP.getCurrActivity();
        if (pos >= 0 && activity != null) {
            PluginRely.jumpToMainPage(activity, pos, null);
        }
    }
}
