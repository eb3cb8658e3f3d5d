/*
 * Hosts one web page inside an OnlineCoverView and routes everything the page asks for.
 * onCreateView reads the argument bundle, builds the cover view, toolbar and pull-to-refresh web
 * view, and starts the first GET or POST unless loading is deferred to onResume. Navigation goes
 * through shouldOverrideUrl, which opens books, plugins or new cover fragments, or else lets the
 * web view load the page itself. Results from login, payment, image upload and picker activities
 * come back in onActivityResult, and broadcasts arrive in handlerReceive. Both mostly answer by
 * loading a javascript: url or a rebuilt page url. Fields such as lastLoadUrl, needClearHistory,
 * loginSuccessPending and accountChanged carry state from these callbacks to the next load or to
 * onResume.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.task.TaskRunner;
import com.dj.cihuai.tracker.FloatClickTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.DeepLinkHandler;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.model.LoginHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserUpdatePageManager;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.core.fee.ChapterFeeTask;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.online.ui.MallRedDotStats;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.thirdAuthor.PayHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.UploadIconUtil;
import com.torbedor.iReader.widget.floatingview.SerialFloatingManager;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Three roles meet here. As the mall scroll listener it shows or hides toolbar parts, as the
 * upload callback it turns page-started icon uploads into handler messages, and as the account
 * callback it flags home pages for a reload after a user switch.
 */
public class WebFragment extends BaseFragment implements ProgressWebView.MallScrollListener,
                                                         JavascriptAction.JsUploadCallback,
                                                         IAccountChangeCallback {
    /**
     * Keys of the argument bundle read in onAttach and onCreateView; KEY_IS_LOAD is also written
     * to the saved state in onSaveInstanceState.
     */
    public static final  String KEY_IS_LOAD = "isload";
    public static final String KEY_URL                      = "url";
    public static final String KEY_POST_DATA                = "postData";
    public static final  String KEY_LOAD_ON_RESUME          = "isloadOnResume";
    public static final  String KEY_IS_SHOW_TITLE           = "isShowTitle";
    public static final  String KEY_NEED_HANDLE_NVI         = "needHandleNviAgainMsg";
    public static final  String KEY_IS_HOME_PAGE            = "isHomePage";
    public static final String KEY_ENABLE_GESTURE = "isEnableGuesture";
    public static final String KEY_LOAD_DATA_ON_VISIBLE     = "loadDataOnVisible";
    public static final String KEY_SHOW_PULL_TO_REFRESH     = "isShowPullToRefresh";
    public static final  String KEY_ENABLE_PULL = "isEnablePull";
    public static final String KEY_IS_SHOW_LEFT_BTN         = "isShowLeftBtn";
    public static final  String KEY_TRANSPARENT_CONTAINER   = "isTransparentContainer";
    public static final  String KEY_RIGHT_STR               = "rightStr";
    public static final  String KEY_HIDE_RIGHT_ICON         = "hideRightIcon";
    public static final  String KEY_IN_MAIN_TAB             = "is_in_main_tab";
    public static final  String KEY_NEED_HANDLE_IMMERSIVE   = "needHandleImmersive";
    public static final  String KEY_LOCAL_CHAPTER_TAIL      = "localChapterTail";
    public static final String TAG                          = "WebFragment";
    private final String fragmentId = "1";
    /**
     * Message codes for the intro download handler: STATE_ONE carries one fetch, and a queued
     * STATE_TWO makes IntroStatusCallback drop every response that arrives.
     */
    private final static int STATE_ONE = 1;
    private final static int STATE_TWO = 2;
    private OnlineCoverView coverView;
    private ProgressWebView progressWebView;
    /**
     * Start url from the arguments, extended with welfare parameters in onCreateView; it is also
     * the fragment key, and onResume may replace it with a user-specific url.
     */
    private String currentUrl;
    /**
     * Last url handed to the web view by loadUrl, postUrl or loadRefreshUrl; callJsOnDelay reloads
     * it when no upload callback is registered.
     */
    public String lastLoadUrl;
    /**
     * When non-empty, loadRefreshUrl and pull-to-refresh send this body as a POST instead of doing
     * a GET.
     */
    private String postData;
    private boolean isShowTitle = true;
    private boolean isLocalChapterTail;
    private boolean isLoad;
    private CustomWebView                    webView;
    private String                           pageTitle;
    private boolean                          isShowLeftBtn             = true;
    public boolean                           pageFinished;
    private boolean                          needHandleNviAgainMsg     = false;
    private boolean                          hasLoaded                 = false;
    /**
     * Set on each fresh load; the first page-start or page-finish event clears history once and
     * resets it, so Back does not return to pages from before the load.
     */
    private boolean                          needClearHistory;
    private boolean                          isResumed                 = false;
    private String                           eventPage                 = "none";
    private boolean                          needHandleImmersive;
    private boolean                          isTransparentContainer    = false;
    private ZYToolbar                        toolbar;
    private NestedScrollWebView scrollWebView;
    private boolean                          isPullRefreshEnabled      = true;
    /**
     * Wall-clock start (pageStartTime) and monotonic start (pageStartElapsed), both taken in
     * onCreate; reportStayTime uses the pair to report begin time and stay time.
     */
    private long                             pageStartTime             = 0L;
    private long                             pageStartElapsed          = 0L;
    /**
     * Created by fetchHtmlPages and quit in onDestroy; the handler's looper belongs to this
     * background thread.
     */
    private HandlerThread downloadThread;
    private Handler downloadHandler;
    /**
     * Set by openLogin, and cleared by the login result case 28672, which then opens the shop
     * instead of running a page action.
     */
    private boolean isWaitingLogin;
    /**
     * Set when the login result 8451 succeeds; onResume adds the login flags to the reloaded url
     * and then clears it.
     */
    private boolean loginSuccessPending;
    private boolean            isClose = false;
    private boolean                          isHomePage           = false;
    /**
     * Read in onAttach; when true, the first load waits for onResume instead of happening in
     * onCreateView.
     */
    private boolean                          loadDataOnVisible;
    private boolean argsLoaded;
    private boolean                          isVipPage;
    private boolean                          isTriggerPay;
    private boolean                          isInMainTab;
    /**
     * Set by onAfterAccountChange and consumed in onResume, where home pages switch to the
     * user-specific url.
     */
    private boolean                          accountChanged       = false;
    private boolean                          isEnableGesture      = true;
    private boolean                          mallFlag             = false;
    protected TextMenu      menu;
    /**
     * Sent as arguments of the payment result message in onActivityResult; payStatus becomes 2
     * when a pay_result extra arrives.
     */
    protected int payStatus;
    protected int payExtra;

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment onlineFragment = new WebFragment();
        onlineFragment.setArguments(bundle);
        return onlineFragment;
    }

    /**
     * Wraps the url in a bundle under KEY_URL, leaving every other argument at its default; used
     * for every cover page opened from here.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle pageParams = new Bundle();
        pageParams.putString(KEY_URL, url);
        return WebFragment.newInstance(pageParams);
    }

    /**
     * Appends each welfare argument as a raw suffix, not as a key=value pair, and skips it when
     * the url already contains it, so the same value is never added twice. Example: a token "&t=9"
     * on a url without it gives url + "&t=9". It is called only after currentUrl was checked
     * non-empty.
     */
    private void appendWelfareParams(Bundle arguments) {
        String mUpDateWelfarePop = arguments.getString("param_update_welfare_show_pop");
        if (!TextUtils.isEmpty(mUpDateWelfarePop)) {
            if (!currentUrl.contains(mUpDateWelfarePop)) {
                currentUrl += mUpDateWelfarePop;
            }
        }
        String mWelfarePageToken = arguments.getString("param_welfare_page_token");
        if (!TextUtils.isEmpty(mWelfarePageToken)) {
            if (!currentUrl.contains(mWelfarePageToken)) {
                currentUrl += mWelfarePageToken;
            }
        }
    }

    /**
     * Fetches each intro page on the download thread.
     */
    private class FetchHtmlHandler extends Handler {

        FetchHtmlHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the background download thread. Each message fetches one item synchronously, so
         * the queue is worked off one item at a time in send order. The "isEnd" flag ("1" only for
         * the last item) is handed to the callback and becomes the third argument of the page
         * call.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            HttpChannel ch = new HttpChannel();
            String     isEnd = data.getString("isEnd");
            String url = data.getString("url");
            ch.setOnHttpEventListener(new IntroStatusCallback(WebFragment.this,isEnd));
            ch.getUrlStringSync(url);
        }

    }

    /**
     * Keeps the fragment behind a WeakReference so a download in progress does not hold a
     * destroyed fragment, and posts to the main looper because the web view may only be touched on
     * the UI thread.
     */
    private static class IntroStatusCallback implements OnHttpEventListener {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        private WeakReference<WebFragment> fragmentRef;
        private String introId;
        public IntroStatusCallback(WebFragment fragment, String id){
            fragmentRef = new WeakReference<>(fragment);
            introId = id;
        }
        @Override
        public void onHttpEvent(AbsHttpChannel channel, int eventId, Object msgObj) {
            // Responses are dropped when the fragment is gone, has no handler, or a STATE_TWO stop
            // request is queued by pull-to-refresh.
            if (fragmentRef == null || fragmentRef.get() == null ||
                    fragmentRef.get().downloadHandler == null ||
                    fragmentRef.get().downloadHandler.hasMessages(STATE_TWO)) {
                return;
            }
            switch (eventId) {
                // Event 0 calls setIntroCurrent('', '0', flag) and event 5 passes the response
                // text with '1'; every value is quoted with toJsStringLiteral. Example for the
                // last item with response "hi": javascript:setIntroCurrent("hi",'1',"1").
                case 0:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef!=null && fragmentRef.get() !=null && fragmentRef.get().webView != null) {
                                CustomWebView wb = fragmentRef.get().webView;
                                String url = "javascript:setIntroCurrent('','0',"
                                        + toJsStringLiteral(introId) + ")";
                                wb.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(wb, url);
                            }
                        }
                    });
                    break;
                case 5:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef!=null && fragmentRef.get() !=null && fragmentRef.get().webView != null) {
                                CustomWebView wb = fragmentRef.get().webView;
                                String url = "javascript:setIntroCurrent(" + toJsStringLiteral(String.valueOf(msgObj))
                                        + ",'1'," + toJsStringLiteral(introId) + ")";
                                wb.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(wb, url);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Quotes a value as a JavaScript string literal for use inside a javascript: url.
     */
    private static String toJsStringLiteral(String value) {
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters. Then every % becomes %25, because a javascript: url is
        // percent-decoded before it runs. Example: 50% becomes "50%25", which decodes back to
        // "50%" in the page.
        return JSONObject.quote(value).replace("%", "%25");
    }

    /**
     * Closes the page when nothing readable was loaded (empty or blank title, or a title that is just the url).
     */
    public void closeIfBlankPage() {
        if (webView != null) {
            String title = webView.getTitle();
            // An empty original url becomes "" so the indexOf check below simply fails instead of
            // dereferencing null.
            String url = TextUtils.isEmpty(webView.getOriginalUrl()) ? "" : webView.getOriginalUrl();
            try {
                if (STR.isEmptyNull(title)
                        || TextUtils.equals("about:blank", title)
                        || (url.indexOf("//") > 0 && title.equals(webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))) {

                    DeepLinkHandler.setLoginFlowActive(false);

                    // The close waits 300 ms and first offers Back to the page; the fragment
                    // finishes without animation only when Back was not consumed.
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!onBackPress()) {
                                finishWithoutAnimation();
                            }
                        }
                    }, 300);

                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    public void addCoverView(View view) {
        if (coverView != null) {
            coverView.addView(view);
        }
    }

    /**
     * Handles the "data" json returned by login. ActionType "goUrl" with a Url opens it in the app
     * through the router when NavIndex is "-1", and otherwise loads it here. A NavIndex that is
     * not a number throws and is only printed.
     */
    private void handleWebJsAction(String data) {
        if (data != null) {
            try {
                JSONObject mJsonObject = new JSONObject(data);
                String actionType = mJsonObject.optString("ActionType", "");
                String actionUrl = mJsonObject
                        .optString("Url", "");
                String actionIndex = mJsonObject.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(actionUrl)) {
                    if (actionIndex.equalsIgnoreCase("-1")) {
                        Activity activity = APP.getCurrActivity();
                        if (activity != null) {
                            EntranceRouter.openUrlInApp(activity, actionUrl, false);
                        }
                    } else {
                        LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl1");
                        loadUrlInTab(actionUrl, Integer.parseInt(actionIndex));
                    }
                }
                // otherwise reload the page for the updated user, if one is registered
                else {
                    // For any other action the page is swapped for its user-specific version, if
                    // one is registered. The entry is removed before loading, so it is used only
                    // once.
                    String url = webView != null ? webView.getOriginalUrl() : "";
                    if (!TextUtils.isEmpty(url) && UserUpdatePageManager.isUpdateUsr(url)) {
                        String userUpdateUrl = UserUpdatePageManager.get(url);
                        UserUpdatePageManager.remove(url);
                        if (!TextUtils.isEmpty(userUpdateUrl)) {
                            webView.enableChlearHistory();
                            LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl2");
                            webView.loadUrl(userUpdateUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,userUpdateUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when this fragment handled the url itself, and false to let the web view load
     * it. cover is true when there is no web view or the current page shows a real title, neither
     * about:blank nor its own url, and it is passed to the plugin launcher.
     */
    @Override
    public boolean shouldOverrideUrl(ProgressWebView pullWebView, String url) {

        boolean cover = webView == null || (!STR.isEmptyNull(webView.getTitle())
                && !TextUtils.equals("about:blank", webView.getTitle())
                && !isTitleSameAsUrl());

        // Read links open the book from the bookId, encStr and previous_page query values. Parse
        // errors are ignored, and a blank page left behind is closed.
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try{
                Uri uri = Uri.parse(url);
                BookEntrance.openBook(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
            }catch (Exception e){
                // ignored
            }
            closeIfBlankPage();
            return true;
        }

        if (DynamicPluginLauncher.tryLaunch(cover, getActivity(), url, null, false)) {
            closeIfBlankPage();
            return true;
        }

        CustomWebView mWebView = pullWebView.getWebView();
        if (pullWebView == null || mWebView == null)
            return false;
        try {
            LOG.E(TAG, "[WebView_Js]-processLoadUrl: url: " + url);
            // The javascript interface is switched per url. Turning it off reports a custom error
            // carrying the new and the previous url before the switch.
            boolean bl = CustomWebView.needEnableJavascriptInterface(url);
            if (mWebView.ismEnableJavascriptInterface() != bl) {
                if (!bl) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url_bad", url);
                        map.put("url_original", mWebView.getOriginalUrl());
                        PluginRely.reportCustomErr("TorbeDorJS\u79fb\u9664", "keyEvent", map);
                    } catch (Throwable e) {
                    }
                }
                mWebView.setJavascriptInterfaceEnable(bl);
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
        if (url.contains("clearhistory=1")) {
            mWebView.enableChlearHistory();
        }
        // Only link, image and unknown hit types are handled below; if the hit test throws or
        // gives null, the web view loads the url itself.
        WebView.HitTestResult hitTestResult;
        try {
            hitTestResult = mWebView.getHitTestResult();
        } catch (Throwable e) {
            hitTestResult = null;
        }
        if (hitTestResult == null)
            return false;
        int hitType = hitTestResult.getType();
        if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hitType == WebView.HitTestResult.UNKNOWN_TYPE
                || hitType == WebView.HitTestResult.IMAGE_TYPE
                || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The url itself is used as the target, and the hit-test extra only when the url is
            // empty.
            String extra = TextUtils.isEmpty(url) ? mWebView
                    .getHitTestResult().getExtra() : url;
            if (!TextUtils.isEmpty(extra)) {
                if (mWebView.isEmptyLoad())
                    return false;
                boolean is_jump_book_shelf = extra
                        .contains("tab=gobackbookshelf");
                if (extra.contains("tab=gobacktopretab"))
                    mWebView.setIsCanGoBack(false);
                // A link to the page already shown is reloaded through loadUrl and consumed.
                // launch=inpage and tab=gobackbookshelf load in place, the second after clearing
                // history. launch=newpage always opens a new cover fragment.
                if (extra.equals(mWebView.getUrl())) {
                    LOG.E(TAG, "[WebView_Js]-processLoadUrl: loadurl");
                    mWebView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(mWebView,url);
                    return true;
                } else if (extra.contains("launch=inpage") || is_jump_book_shelf) {
                    if (is_jump_book_shelf) {
                        mWebView.clearHistory();
                    }
                    mWebView.resetEmptySkip();
                } else if (extra.contains("launch=newpage")) {
                    WebFragment coverFragment = newInstanceWithUrl(extra);
                    startCoverFragment(coverFragment);
                    return true;
                } else {
                    // Without a launch hint the web view's own setting decides. A new page opens
                    // only when the cover manager still allows another layer; otherwise the url
                    // loads in place.
                    if (mWebView.isLoadUrlInCurrentPage()) {
                        mWebView.resetEmptySkip();
                        return false;
                    } else if (mWebView.isLoadUrlInNewPage()
                            && getCoverFragmentManager().isEnableAddLayer()) {
                        WebFragment coverFragment = newInstanceWithUrl(extra);
                        startCoverFragment(coverFragment);
                        return true;
                    } else {
                        mWebView.resetEmptySkip();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether the page title is just the original url without its scheme.
     */
    private boolean isTitleSameAsUrl() {
        String url = webView.getOriginalUrl();
        String title = webView.getTitle();
        if (url != null && title != null) {
            if (url.indexOf("//") > 0) {
                if (title.equals(url.substring(url.indexOf("//") + 2)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets hasLoaded only when a url was actually loaded, so a deferred onResume load does not
     * repeat it.
     */
    public void loadUrlIfNotEmpty(String url) {
        if (!TextUtils.isEmpty(url)) {
            showToolbarIconIfNeeded();
            LOG.E(TAG, "[WebView_Js]-loadURL: loadurl");
            loadRefreshUrl(url);
            hasLoaded = true;
        }
    }

    /**
     * Calls the registered js function with the upload result after a delay, or reloads the last url.
     */
    public void callJsOnDelay(final String actionInfo) {
        UploadIconUtil.jsParams = "(" + toJsStringLiteral(actionInfo) + ")";
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(UploadIconUtil.sUploadCallback)) {
                    loadUrl("javascript:" + UploadIconUtil.sUploadCallback + UploadIconUtil.jsParams);
                } else {
                    loadUrl(lastLoadUrl);
                }

            }
        }, 2000);
    }

    private void loadUrl(String url) {
        LOG.E(TAG, "[WebView_Js]-loadUrl: perform webview loadurl");
        // lastLoadUrl is recorded even when the web view is already gone.
        lastLoadUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Empty post data falls back to a plain GET through loadUrlIfNotEmpty. Otherwise the given
     * body, not the postData field, is posted, and history is cleared on the next page event.
     */
    public void postUrl(String url, String postData) {
        if (TextUtils.isEmpty(postData)) {
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl1");
            loadUrlIfNotEmpty(url);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            showToolbarIconIfNeeded();
            lastLoadUrl = url;
            needClearHistory = true;
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl2");
            webView.resetEmptySkip();
            webView.postUrl(url, postData.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData.getBytes());
            hasLoaded = true;
        }
    }

    /**
     * Shows the toolbar back icon only when titles are on, no cover view is showing and an icon
     * exists; toolbar is set in onCreateView when isShowTitle is true.
     */
    private void showToolbarIconIfNeeded() {
        if (isShowTitle && getCoverFragmentManager() != null && !getCoverFragmentManager().isCoverViewShow()
                && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
    }

    private void refreshCoverAfterDelay(){
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.updateHomeMenuItem();
                }
            }
        }, 20);
    }

    /**
     * Result code 910027 reloads the page only for actionName "op_finish" with Refresh "1".
     * onActivityResult and onFragmentResult both route results here.
     */
    private void handleOpFinishResult(int resultCode, Intent data) {
        if (resultCode == 910027 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String actionName = bundle.getString("actionName");
                String refresh = bundle.getString("Refresh");
                if ("op_finish".equals(actionName) && "1".equals(refresh) && getWebView() != null) {
                    getWebView().reload();
                }
            }
        }
    }

    /**
     * Turns the stored welfare parameters (a json object) into url query parameters.
     */
    private String getWelfareParams() {
        // Turns stored json into query text, skipping empty values. Example: {"a":"1","b":""}
        // gives "&a=1". Empty or unparsable input gives "".
        String welfareJson = LoginHelper.getWelfareParams();
        if (TextUtils.isEmpty(welfareJson)) {
            return "";
        }
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(welfareJson);
            if (jsonObject != null && !jsonObject.isEmpty()) {
                StringBuilder paramBuilder = new StringBuilder();
                for (String key : jsonObject.keySet()) {
                    String value = jsonObject.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        paramBuilder.append("&");
                        paramBuilder.append(key);
                        paramBuilder.append("=");
                        paramBuilder.append(value);
                    }
                }
                return paramBuilder.toString();
            }
            return "";
        } catch (Exception e) {
            LOG.E(TAG, "convertWelfareParamsJsonToUrlParams error: " + e.getMessage());
            return "";
        }
    }

    private TextMenu createBookshelfMenu(final String rightStr) {
        return new TextMenu.TextMenuBuilder()
                .text(TextUtils.isEmpty(rightStr) ? getString(R.string.top_bookshelf) : rightStr)
                .textColor(getResources().getColorStateList(R.color.bookshelf_icon_selector))
                .menuItemClick(new Menu.OnMenuItemListener() {
                    @Override
                    public void onMenuItemClick(View view) {
                        if (((OnlineHelper) mHelper).mIsPause) {
                            return;
                        }
                        if (!(getActivity() instanceof ActivityBookShelf)) {
                            if (TextUtils.equals(rightStr, APP.getString(R.string.feedback_response))) {
                                BEvent.event("myFeedback");
                                startCoverFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                            } else if (getActivity() instanceof ActivityOnline) {
                                getActivity().setResult(4098);
                                getActivity().finish();
                            }
                        }
                    }
                }).build();
    }

    private void reportStayTime() {
        // Reported only for discovery pages of the mall host. staytime uses elapsedRealtime, so
        // wall-clock changes do not affect it. Example: created at elapsed 10000 ms and destroyed
        // at 25000 ms gives staytime "15000".
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("mall.reader.example")
                && currentUrl.contains("pca=discovery")) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("page_type", "e_reader");
            params.put("cli_res_type", "stay");
            params.put("begintime", String.valueOf(pageStartTime));
            params.put("staytime", String.valueOf(SystemClock.elapsedRealtime() - pageStartElapsed));
            BEvent.showEvent(params, true, null);
        }
    }

    /**
     * The menu is cleared first, so the visible-items check passes whenever a menu exists and the
     * feedback item is always inflated. Taps while the helper is paused are only tracked and still
     * count as handled.
     */
    @Override
    public void showFeedbackMenu() {
        coverView.setMenuState(View.GONE);
        coverView.getToolbar().getMenu().clear();
        if (coverView.getToolbar().getMenu() != null && !coverView.getToolbar().getMenu().hasVisibleItems()) {
            coverView.getToolbar().inflateMenu(R.menu.menu_webfragment);
            toolbar.getMenu().findItem(R.id.menu_webfragment_top_id)
                    .setTitle(APP.getString(R.string.feedback_response));
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (((OnlineHelper) mHelper).mIsPause) {
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        return true;
                    }
                    BEvent.event("myFeedback");
                    startCoverFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return true;
                }
            });
            coverView.getToolbar().onThemeChanged(true);
        }
    }

    public void loadUrlInTab(String url, int tabIndex) {
        showToolbarIconIfNeeded();
        loadRefreshUrl(url);
    }

    /**
     * Starts login with request code 28672; that result case opens the shop because isWaitingLogin
     * is set here.
     */
    public void openLogin() {
        isWaitingLogin = true;
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.putExtra("LauncherBy", LauncherByType.OnlineShop);
        startActivityForResult(loginIntent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Loads the url, posting the stored post data when there is any, and clears history once loaded.
     */
    public void loadRefreshUrl(String url) {
        lastLoadUrl = url;
        needClearHistory = true;
        webView.resetEmptySkip();
        if (!TextUtils.isEmpty(postData)) {
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: postUrl");
            webView.postUrl(url, postData.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView,url, postData.getBytes());
        } else {
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: loadurl");
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
        }
    }

    public void setVipPage(boolean vipPage) {
        isVipPage = vipPage;
    }

    public void setCoverPullEnabled(boolean enable) {
        coverView.setMallPullRefresh(enable);
    }

    /**
     * After pushing the new page, this page closes itself when it only showed a blank page, so no
     * empty layer stays underneath.
     */
    public void startCoverFragment(BaseFragment fragment) {
        getCoverFragmentManager().startFragment(fragment);
        closeIfBlankPage();
    }

    public void setUrlAndLoad(String url) {
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
        }
    }

    /**
     * Reloads only when the web view's parent holds more than two children, and does nothing when
     * it is detached.
     */
    public void reloadIfHasSiblings() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null && parent.getChildCount() > 2) {
            webView.reload();
        }
    }

    public String getLoadedUrl() {
        return lastLoadUrl;
    }

    public NestedScrollWebView getScrollWebView() {
        return scrollWebView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return progressWebView != null ? progressWebView.getSwipeLayout() : null;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    /**
     * The "key" query parameter of the current url.
     */
    public String getPageKey() {
        // Returns "" for an empty url, and null when the url has no "key" parameter or cannot be
        // parsed. Example: "...?key=abc&x=1" gives "abc".
        String key = null;
        if (TextUtils.isEmpty(currentUrl))
            return "";
        try {
            Uri uri = Uri.parse(currentUrl);
            key = null == uri ? key : uri.getQueryParameter("key");
        } catch (Throwable e) {
        }
        return key;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Splits the comma-separated list, and each item is used as a fetch url. Example: "u1,u2,u3"
     * queues three STATE_ONE messages, and only u3 carries isEnd "1". Each call starts a new
     * background thread.
     */
    public void fetchHtmlPages(String intro_ids) {
        if ( TextUtils.isEmpty(intro_ids)) {
            return;
        }
        String[] intro_id_array = intro_ids.split(",");
        downloadThread = new HandlerThread(
                "downloadHtml",
                Process.THREAD_PRIORITY_BACKGROUND);
        downloadThread.start();
        downloadHandler = new FetchHtmlHandler(downloadThread.getLooper());
        for (int i = 0; i < intro_id_array.length; i++) {
            Message message = Message.obtain();
            message.what = STATE_ONE;
            Bundle bd = new Bundle();
            bd.putString("url", intro_id_array[i]);
            String iseEnd = i == intro_id_array.length - 1 ? "1":"0";
            bd.putString("isEnd", iseEnd);
            message.setData(bd);
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Sends message 910028 with the url and list position; this class's handleMessage has no case
     * for it, so it goes to the base handler.
     */
    @Override
    public void onUploadIcon(String uploadUrl, int position) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", uploadUrl);
        bundle.putInt("position", position);
        message.what = 910028;
        message.setData(bundle);
        getHandler().sendMessage(message);
    }

    @Override
    protected boolean enableGesture() {
        // The argument can only turn gestures off; otherwise the base class decides.
        if (!isEnableGesture) {
            return false;
        }
        return super.enableGesture();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_trigger_sdk_payment", "dj.action.welfare.showpop",
                "dj.action.welfare.refresh", "action_welfare_height", "dj.action.mall.effect.to.show");
    }

    @Override
    protected String getKey() {
        return currentUrl;
    }

    public String getPageName() {
        return pageTitle;
    }

    /**
     * 8100 ends an icon upload: the dialog is hidden, a toast is shown only when no page callback
     * is registered, and the result goes to callJsOnDelay. 910030 either scrolls to the top or
     * reloads currentUrl when already at the top. 8900000 sets the scroll code and still reaches
     * the base handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 8100:
                APP.hideProgressDialog();
                if (TextUtils.isEmpty(UploadIconUtil.sUploadCallback)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                String uploadResult = (String) msg.obj;
                callJsOnDelay(uploadResult == null ? "" : uploadResult);
                break;
            case 910030:
                if (needHandleNviAgainMsg) {
                    if (webView.getScrollY() != 0) {
                        webView.smoothScrollToTop();
                    } else {
                        loadUrlIfNotEmpty(currentUrl);
                    }
                } else {
                    handled = false;
                }
                break;
            case 8900000:
                LOG.E("jump_welfare", "handleMessage : \u6536\u5230\u6d88\u606f \uff1a ");
                if (webView != null && webView.getJavascriptAction() != null) {
                    LOG.E("jump_welfare", "handleMessage : set  \uff1a 1006");
                    webView.getJavascriptAction().setScroll(1006);
                }
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        if (handled) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Marks that a purchase started here; onDestroy uses it to check privileges after a VIP
        // page closes.
        if (action.equals("action_trigger_sdk_payment")) {
            isTriggerPay = true;
            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "\u5f53\u524d\u9875\u9762\u89e6\u53d1\u4e86\u8d2d\u4e70: isTriggerPay = " + isTriggerPay);
            }
        } else if (action.equals("dj.action.welfare.showpop")) {
            // Appends the pop parameter to the page's original url and reloads, unless the url
            // already contains it, so repeated broadcasts do not stack it.
            String mUpDateWelfarePop = intent.getStringExtra("param_update_welfare_show_pop");
            if (mUpDateWelfarePop != null) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("Withdraw_welfare", "\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1a" + mUpDateWelfarePop);
                }
                CustomWebView mWebView = webView;
                if (mWebView != null) {
                    String originalUrl = mWebView.getOriginalUrl();
                    if (!TextUtils.isEmpty(originalUrl)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("Withdraw_welfare", "\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1agetOriginalUrl:" + originalUrl);
                        }
                        if (!originalUrl.contains(mUpDateWelfarePop)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("Withdraw_welfare", "\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1aloadUrl--> " + originalUrl + mUpDateWelfarePop);
                            }
                            loadUrl(originalUrl + mUpDateWelfarePop);
                        }
                    }
                }
            }
        } else if (action.equals("dj.action.welfare.refresh")) {
            WelfareWidgetUtil.log("action.equals(ACTION.ACTION_UPDATE_WELFARE_PAGE)");
            String mWelfarePageToken = intent.getStringExtra("param_welfare_page_token");
            String jumpKey = intent.getStringExtra("param_welfare_jump_key");
            WelfareWidgetUtil.log("action.equals(ACTION.ACTION_UPDATE_WELFARE_PAGE) welfareJumpKey = " + jumpKey);
            LOG.I("\u6362\u91cf", "\u5f00\u59cb\u5237\u65b0\u798f\u5229\u9875 \u83b7\u53d6\u5230token \uff1a " + mWelfarePageToken);

            if (!TextUtils.isEmpty(mWelfarePageToken)) {
                CustomWebView mWebView = webView;
                if (mWebView != null) {
                    String originalUrl = mWebView.getOriginalUrl();
                    if (!TextUtils.isEmpty(originalUrl)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("\u6362\u91cf", "\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1agetOriginalUrl:" + originalUrl);
                        }
                        if (!originalUrl.contains(mWelfarePageToken)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("\u6362\u91cf", "\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1aloadUrl--> " + originalUrl + mWelfarePageToken);
                            }
                            loadUrl(originalUrl + mWelfarePageToken);
                        }
                    }
                }
            }

            // A jump key swaps the url's jumpkey. When the original url is not known yet, one
            // retry runs after 800 ms and does nothing if it is still empty.
            if (!TextUtils.isEmpty(jumpKey)){
                final CustomWebView mWebView = webView;
                if (mWebView != null) {
                    String originalUrl = mWebView.getOriginalUrl();
                    if (!TextUtils.isEmpty(originalUrl)) {
                        reloadWelfareUrl(originalUrl,jumpKey);
                    }else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String originalUrl = webView.getOriginalUrl();
                                if (!TextUtils.isEmpty(originalUrl)){
                                    reloadWelfareUrl(originalUrl,jumpKey);
                                }
                            }
                        },800);
                    }
                }

            }
        } else if (TextUtils.equals("action_welfare_height", action)) {
            // Stores the welfare height for the floating layout and then asks the floating view
            // manager to lay out again.
            LOG.D("do_command","receive height:"+intent.getIntExtra("param_welfare_height",0));
            FloatingLayout.welfareHeight = intent.getIntExtra("param_welfare_height",0);
            if (TtsFloatViewManager.getInstance().getFloatingView() != null) {
                TtsFloatViewManager.getInstance().getFloatingView().getVisibility();
            }
            TtsFloatViewManager.getInstance().updateLayout();
        } else if (TextUtils.equals("dj.action.mall.effect.to.show", action)){
            LOG.D("eye_catch_log","WebFragment receive ACTION_MALL_EFFECT_TO_SHOW");
            // Clearing needShowEffect also lets onPause pause the web view again.
            MallRedDotStats.needShowEffect = false;
            if (coverView != null) {
                LOG.D("eye_catch_log","WebFragment receive ACTION_MALL_EFFECT_TO_SHOW , mOnlineCoverView != null, toShowEffect()");
                coverView.showRedDotIfNeeded();
            }
        }
    }

    /**
     * Removes any jumpkey parameter and appends the new one with "&", so the url is expected to
     * carry a query already. Example: "...index?a=1&jumpkey=old" with key "new" gives
     * "...index?a=1&jumpkey=new".
     */
    private void reloadWelfareUrl(String originalUrl, String welfareJumpKey) {
        WelfareWidgetUtil.log("\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1agetOriginalUrl:" + originalUrl);
        // drop any jumpkey already in the url before appending the new one
        originalUrl = Util.removeUrlParam(originalUrl, "jumpkey");
        WelfareWidgetUtil.log("\u798f\u5229\u9875\u5904\u7406\u591a\u4e2ajumpkey\u540e --> " + originalUrl);
        String jumpKeyParam ="&jumpkey="+welfareJumpKey;
        WelfareWidgetUtil.log("\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1aloadUrl--> " + originalUrl + jumpKeyParam);
        loadUrl(originalUrl + jumpKeyParam);
        WelfareWidgetUtil.log("\u798f\u5229\u9875\u6536\u5230\u5237\u65b0\u5e7f\u64ad\uff1aloadUrl over ");
    }

    /**
     * Consumes the stored welfare parameters: they are cleared once read, so only the next url
     * receives them.
     */
    private String buildWelfareParamString() {
        StringBuilder paramBuilder = new StringBuilder();
        String welfareParams = getWelfareParams();
        if (!TextUtils.isEmpty(welfareParams)) {
            paramBuilder.append(welfareParams);
            // params has been appended the url, no more needed.
            LoginHelper.setWelfareParams("");
        }
        return paramBuilder.toString();
    }

    /**
     * The click event is logged before any check. With no network (type -1) only a toast is shown;
     * without a login, login opens; otherwise the shop url ending in the user name opens as a
     * cover page.
     */
    void openOnlineShop() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("pos", "online" + "#" + 0);
        BEvent.event("shopping_cart", params);

        String userName = Account.getInstance().getUserName();
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_tip);
            return;
        }
        if (TextUtils.isEmpty(userName) || !Account.getInstance().isLogin()) {
            openLogin();
        } else {
            String url = URL.URL_ONLINE_SHOP_ENTRANCE + userName;
            WebFragment mallCoverFragment = WebFragment.newInstanceWithUrl(url);
            startCoverFragment(mallCoverFragment);
        }
    }

    @Override
    public void onMallScroll(AbsDownloadWebView mallWebView, int flag, int value) {
        // Only this fragment's own web view counts. Bit 0x1 drives the navigation icon and bit 0x2
        // the menu state, both after 20 ms. Example: flag 3 applies value to both, flag 2 only to
        // the menu.
        if (mallWebView != webView)
            return;

        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // bit 0x1 updates the navigation icon, bit 0x2 the menu state
                if ((flag & 0x1) != 0) {
                    coverView.setNavigationIconVisible(value);
                }
                if ((flag & 0x2) != 0) {
                    coverView.setMenuState(value);
                }
            }
        }, 20);
    }

    public boolean isMallFlag() {
        return mallFlag;
    }

    public OnlineCoverView getCoverView() {
        return coverView;
    }

    @Override
    public void setMallFlag(boolean mallFlag) {
        this.mallFlag = mallFlag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every exception in result handling is swallowed, so a bad result never reaches the
        // caller.
        try {
            if (data != null && data.getExtras() != null) {
                String action = data.getAction();
                // Payment actions with this prefix forward message 614 for the success action and
                // 615 for any other, along with payStatus and payExtra.
                if (!STR.isEmpty(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
                    int what = action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS") ? 614: 615;
                    APP.sendMessage(what, payStatus, payExtra);
                } else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
                    String result = data.getExtras().getString("pay_result");
                    payStatus = 2;
                    result.equalsIgnoreCase("success");
                }
            }

            handleOpFinishResult(resultCode, data);

            switch (requestCode) {
                // 186 is the camera or picker result. Images that did not come from a file path go
                // to the edit screen first (request 187), and file images upload at once.
                case 186:
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    if (!UploadIconUtil.sFromFilePath) {
                        Intent editIntent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                        editIntent.putExtra("Album", UploadIconUtil.getCameraImageUri());
                        startActivityForResult(editIntent, 187);
                        return;
                    }
                    String imagePath = UploadIconUtil.getImagePath(UploadIconUtil.getCameraImageUri().toString());
                    UploadIconUtil.startUploadToCurrentUrl((ActivityBase) getActivity(), imagePath, true);
                    return;
                case 187:
                    if (resultCode != Activity.RESULT_OK) {
                        // Result 156 from the edit screen restarts the picker with request 186;
                        // any other non-OK result is ignored.
                        if (resultCode != 156) {
                            return;
                        }
                        // pick the image again
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(UploadIconUtil.createCameraIntent(), 186);
                            }
                        });
                        return;
                    }
                    try {
                        callJsOnDelay(data.getExtras().getString("upload_state"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                // Login result. A phone-change launch finishes this page, and a login started by
                // openLogin opens the shop. Otherwise the returned "data" action runs after 300 ms
                // through handleWebJsAction.
                case 28672:
                    Bundle bundle = data != null ? data.getExtras() : null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (data.hasExtra("LauncherBy")) {
                            Serializable launcherBy = data
                                    .getSerializableExtra("LauncherBy");
                            if (launcherBy != null
                                    && launcherBy == LauncherByType.JSChangePhone) {
                                finishWithoutAnimation();
                                return;
                            }
                        }
                        // login started from the online shop entrance: open the shop now
                        if (isWaitingLogin) {
                            isWaitingLogin = false;
                            if (Account.getInstance().isLogin() && getFragmentManager() != null) {
                                String url = URL.URL_ONLINE_SHOP_ENTRANCE
                                        + Account.getInstance().getUserName();
                                WebFragment onlineFragment = WebFragment.newInstanceWithUrl(url);
                                startCoverFragment(onlineFragment);
                            }
                            return;
                        }
                        String jsAction = bundle == null ? "" : bundle.getString("data");
                        if (bundle != null)
                            this.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleWebJsAction(jsAction);
                                }
                            }, 300);
                        return;
                    }
                    isWaitingLogin = false;
                    return;
                case 36864:
                    if (webView != null) {
                        webView.reload();
                    }
                    return;
                // The selected city extra is spliced into the getSpecificPrefer call as-is, not
                // through toJsStringLiteral.
                case 12304:
                    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                        String selectCity = data.getStringExtra("data");
                        CustomWebView webView = this.webView;
                        if (webView != null) {
                            String url = "javascript:getSpecificPrefer(" + selectCity + ")";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
                        }
                    }
                    return;
                case 8457:
                    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                        String callback = data.getExtras().getString("callback");
                        if (webView != null && !STR.isEmptyNull(callback)) {
                            String url = "javascript:" + callback + "()";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
                        }
                    }
                    return;
                case 8454:
                    if (null != data && resultCode == Activity.RESULT_OK) {
                        // A missing fee id arrives in the page as -1.
                        int emotFeeId          = data.getIntExtra("INTENT_KEY_EMOT_FEE_ID",-1);
                        String url = "javascript:emojiOrderFinishToWeb(" + emotFeeId + ")";
                        webView.loadUrl(url);
                        SensorsDataAutoTrackHelper.loadUrl2(webView,url);
                    }
                    return;
                case 8451:
                    if (data == null || resultCode != Activity.RESULT_OK) {
                        // Result 2 confirms the fee order for the current task's chapter; a cancel
                        // closes the page if it is blank.
                        if (resultCode == 2) {
                            ChapterFeeTask task = AutoOrderManager.getInstance().getCurrentTask();
                            Ebk3DownloadManager.getInstance().confirmFeeOrder(task.getChapterId());
                            return;
                        }
                        if (resultCode == Activity.RESULT_CANCELED) {
                            closeIfBlankPage();
                        }
                        return;
                    }
                    try {
                        // Successful login: the redirect "data" url carries the real target in its
                        // "url" parameter, and loginSuccessPending lets onResume add the login
                        // flags later.
                        DeepLinkHandler.setLoginFlowActive(false);
                        String redirectUrl = data.getStringExtra("data");
                        loginSuccessPending = true;
                        Uri uri = Uri.parse(redirectUrl);
                        String targetUrl = uri.getQueryParameter("url");
                        if (!STR.isEmptyNull(targetUrl)) {
                            targetUrl = URL.appendURLParamNoSign(targetUrl);
                            String ref = uri.getQueryParameter("ref");
                            // With ref=order inside ActivityFee, the activity result is set to OK
                            // and the page closes. Elsewhere the current fee task restarts, or,
                            // when there is none, the target goes through the web view's own
                            // override.
                            if (!STR.isEmptyNull(ref) && TextUtils.equals(ref, "order")) {
                                if(getActivity() instanceof ActivityFee){
                                    Intent intent = new Intent();
                                    intent.putExtra("from_login",true);
                                    getActivity().setResult(Activity.RESULT_OK, null);
                                    DeepLinkHandler.setLoginFlowActive(true);
                                    closeIfBlankPage();
                                    return;
                                }
                                ChapterFeeTask task = AutoOrderManager.getInstance().getCurrentTask();
                                if(task!=null){
                                    task.startRequest(targetUrl, task.getChapterId(), task.getType());
                                }else{
                                    webView.shouldOverrideUrlLoading(webView,targetUrl);
                                }
                            } else if (targetUrl.contains("&from_origin=meeting")) {
                                webView.shouldOverrideUrlLoading(webView,targetUrl + "&login_from=" + LoginHelper.getLoginType());
                            } else {
                                webView.shouldOverrideUrlLoading(webView,targetUrl);
                            }
                        }

                        // A tab with a channel key jumps to that main tab after 500 ms, but only
                        // for positions 0 to 4. A tab without a key is passed to the page's goTab.
                        String tab = data.getStringExtra("tab");
                        if(!TextUtils.isEmpty(tab)){
                            String channelKey = data.getStringExtra("channelKey");
                            if(!TextUtils.isEmpty(channelKey)){
                                final int tabPos = MineRely.getMainTabPosition(tab);
                                if(tabPos>=0 && tabPos<5){
                                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(APP.getCurrActivity()!=null){
                                                PluginRely.jumpToMainPage(APP.getCurrActivity(),tabPos,channelKey);
                                            }
                                        }
                                    },500);
                                }
                            }else{
                                getWebView().getJavascriptAction().goTab(tab);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public boolean onAfterAccountChange(String oldUserName, String newUserName) {
        // Only flags the change; onResume consumes it, and returning false leaves the change
        // itself to others.
        accountChanged = true;
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here, before onCreateView, so the deferred-load flag is known as early as possible.
        Bundle arguments = getArguments();
        if (arguments != null) {
            loadDataOnVisible = arguments.getBoolean(KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    @Override
    public boolean onBackPress() {
        // A stored "backFun" is run in the page on every back press, whatever the result.
        String backFunction = SPHelper.getInstance().getString("backFun", "");
        if (!STR.isEmptyNull(backFunction)) {
            String url = "javascript:" + backFunction;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
        }
        return ((OnlineHelper) mHelper).onBackPress()
                || webView.isCanGoBack() && progressWebView.isRefreshing();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded to the helper only while in multi-window mode.
        if(APP.isInMultiWindowMode)
            ((OnlineHelper)mHelper).onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageStartTime = DATE.getFixedTimeStamp();
        pageStartElapsed = SystemClock.elapsedRealtime();
    }

    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        // The helper created here is mHelper, later cast back to OnlineHelper for mIsPause and
        // back handling.
        return new OnlineHelper(getActivity(), webView, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        String rightStr = null;
        boolean need_pull = true;
        boolean showTitleInUrl = true;
        boolean immersive = false;
        if (arguments != null) {
            isLocalChapterTail = arguments.getBoolean(KEY_LOCAL_CHAPTER_TAIL, false);
            isShowTitle = arguments.getBoolean(KEY_IS_SHOW_TITLE, true);
            isShowLeftBtn = arguments.getBoolean(KEY_IS_SHOW_LEFT_BTN, true);
            needHandleNviAgainMsg = arguments.getBoolean(KEY_NEED_HANDLE_NVI, false);
            needHandleImmersive = arguments.getBoolean(KEY_NEED_HANDLE_IMMERSIVE, true);
            isInMainTab = arguments.getBoolean(KEY_IN_MAIN_TAB, false);
            eventPage = arguments.getString("event_parameter_page", "none");
            isEnableGesture = arguments.getBoolean(KEY_ENABLE_GESTURE, true);
            isTransparentContainer = arguments.getBoolean(KEY_TRANSPARENT_CONTAINER, false);
            isPullRefreshEnabled = arguments.getBoolean(KEY_SHOW_PULL_TO_REFRESH, true);
            need_pull = arguments.getBoolean(KEY_ENABLE_PULL, true);
            isLoad = arguments.getBoolean(KEY_IS_LOAD, true);
            currentUrl = arguments.getString(KEY_URL);
            isHomePage = arguments.getBoolean(KEY_IS_HOME_PAGE, false);
            if (!TextUtils.isEmpty(currentUrl)) {
                // Welfare index urls get the main-tab welfare parameter: with "&" when a "?" query
                // already exists, with "?" for the bare path. Example: ".../zycl/gold/index"
                // becomes ".../zycl/gold/index?" plus the parameter.
                if (currentUrl.contains("/zycl/gold/index?")) {
                    currentUrl += "&" + MainTabConfig.getWelfareParam();
                    appendWelfareParams(arguments);
                } else if (currentUrl.contains("/zycl/gold/index")) {
                    currentUrl += "?" + MainTabConfig.getWelfareParam();
                    appendWelfareParams(arguments);
                }
                // "&isShowTitle=0" in the url marks the toolbar for setup further down, without a
                // shadow.
                if (currentUrl.contains("&isShowTitle=0")) {
                    currentUrl.replace("&isShowTitle=0", "");
                    showTitleInUrl = false;
                }
                immersive = currentUrl.contains("showContentInStatusBar=1");
                // isClose comes from "&isClose=1" in the url or from the argument; it makes the
                // close action finish the fragment instead of going back.
                if (currentUrl.contains("&isClose=1")) {
                    isClose = true;
                }
                if (!isClose) {
                    isClose = arguments.getBoolean("isClose", false);
                }

            }
            rightStr = arguments.getString(KEY_RIGHT_STR);
            postData = arguments.getString(KEY_POST_DATA);
            // argsLoaded later hides the menu whenever arguments were given.
            argsLoaded = true;
        }

        if(savedInstanceState != null) {
            // A restored instance takes KEY_IS_LOAD from the saved state, which
            // onSaveInstanceState always writes as true.
            isLoad = savedInstanceState.getBoolean(KEY_IS_LOAD,isLoad);
        }
        boolean enabledInterface = CustomWebView.needEnableJavascriptInterface(currentUrl);
        LOG.E(TAG, "[WebView_Js]-onCreateView: init OnlineCoverView");
        coverView = new OnlineCoverView(getActivity(), isShowTitle, isClose, enabledInterface, isTransparentContainer, isInMainTab);
        coverView.setMallScrollListener(this);
        coverView.setEventListener(new CoverEventListener());
        coverView.getMallWebView().getWebView().resetEmptySkip();
        coverView.setMallScrollOffset(-1);
        coverView.setMallPullRefresh(isPullRefreshEnabled);
        // The cover view's own state replaces the argument value, which only served to build it.
        isTransparentContainer = coverView.isMallTabInitialized();
        scrollWebView = coverView.getCoverWebView();
        progressWebView = coverView.getMallWebView();
        progressWebView.setWebViewEventListener(webViewEventListener);
        progressWebView.setScrollListener(this);
        // Refresh reloads the original url the same way it was opened: a POST when postData is
        // set, a GET otherwise. Urls marked reloadPage=true and error pages use reload() instead.
        progressWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressWebView.refreshing = true;
                BEvent.event("pulldown_refresh");
                String url = webView.getOriginalUrl();
                if (!TextUtils.isEmpty(url)) {
                    webView.stopLoading();
                    if (url.contains("reloadPage=true")
                            || url.contains("data:text/html,chromewebdata")) {
                        webView.reload();
                    } else {
                        if (!TextUtils.isEmpty(postData)) {
                            webView.postUrl(url, postData.getBytes());
                            SensorsDataAutoTrackHelper.postUrl2(webView,url, postData.getBytes());
                        } else {
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,url);
                        }

                        // stop any pending intro downloads
                        if (downloadHandler != null) {
                            downloadHandler.removeMessages(STATE_ONE);
                            downloadHandler.sendEmptyMessage(STATE_TWO);
                        }
                    }
                }

                final EventMapData data = new EventMapData();
                data.biz_type = "";
                data.page_type = "freq";
                data.page_name = getPageName();
                data.page_key = getPageKey();
                data.cli_res_type="pull";
                Util.clickEvent(data);
            }
        });
        if (!need_pull) {
            progressWebView.disablePullRefresh();
        }

        if (isTransparentContainer) {
            // In a transparent container the background is forced back to color 0, fully
            // transparent, whenever it is reset or cleared.
            progressWebView.setBackgroundCallback(new ProgressWebView.BackgroundCallback() {
                @Override
                public void onBackgroundReset() {
                    progressWebView.setBackgroundColor(0);
                }

                @Override
                public void onBackgroundCleared() {
                    progressWebView.setBackgroundColor(0);
                }
            });
        }
        // From here on webView is set; most methods above dereference it, so they need
        // onCreateView to have run.
        webView = progressWebView.getWebView();
        webView.setmIsNeedShowProgress(false);
        webView.setFragment(this);
        if (isShowTitle) {
            toolbar = coverView.getToolbar();
            toolbar.setOverlay(true);
            // The toolbar stays hidden when the url asks for content under the status bar.
            toolbar.setVisibility((!immersive && isShowTitle) ? View.VISIBLE : View.GONE);
            toolbar.setImmersive(getIsImmersive());
            refreshCoverAfterDelay();
            coverView.setMenuState(argsLoaded ? View.GONE: View.VISIBLE);

            // A right-hand string adds one menu item: "feedback" opens the feedback page, and
            // anything else ends ActivityOnline with result 4098. The listener returns false after
            // handling.
            if (!TextUtils.isEmpty(rightStr)) {
                toolbar.inflateMenu(R.menu.menu_webfragment);
                toolbar.getMenu().findItem(R.id.menu_webfragment_top_id)
                        .setTitle((!TextUtils.isEmpty(rightStr)) ? rightStr : getString(R.string.top_bookshelf));
                final String menuTitle = rightStr;
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public boolean onMenuItemClick(MenuItem item) {
                        if(((OnlineHelper)mHelper).mIsPause){
                            SensorsDataAutoTrackHelper.trackMenuItem(item);
                            return true;
                        }
                        if (TextUtils.equals(menuTitle, APP.getString(R.string.feedback_response))) {
                            BEvent.event("myFeedback");
                            String url = URL.appendURLParam(URL.URL_MY_FEEDBACK);
                            WebFragment webFragment = WebFragment.newInstanceWithUrl(url);
                            startCoverFragment(webFragment);
                        } else {
                            if (getActivity() instanceof ActivityOnline) {
                                getActivity().setResult(4098);
                                getActivity().finish();
                            }
                        }
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        return false;
                    }
                });


            } else {
                // The trends view is tracked only here, and onDestroy untracks it whenever
                // isShowTitle is true.
                FloatClickTracker.track(coverView.getTrendsView());
            }
        } else {
            // Without a title bar, an immersive page that asks for it is padded by the status bar
            // height.
            if (getIsImmersive() && needHandleImmersive) {
                coverView.setPadding(coverView.getPaddingLeft(),
                        coverView.getPaddingTop() + Util.getStatusBarHeight(),
                        coverView.getPaddingRight(),
                        coverView.getPaddingBottom());
            }
        }

        if(!showTitleInUrl){
            toolbar = coverView.getToolbar();
            if(toolbar != null) {
                toolbar.setImmersive(getIsImmersive());
                toolbar.setShadowVisible(false);
            }
        }

        // The first load runs now unless the arguments disabled it or deferred it to the first
        // visible onResume.
        if (isLoad && !loadDataOnVisible) {
            if (!TextUtils.isEmpty(postData)) {
                postUrl(currentUrl, postData);
            } else {
                loadUrlIfNotEmpty(currentUrl);
            }
        }

        if (!TextUtils.isEmpty(currentUrl)) {
            // PayHelper inspects the start url and the web view for a payment request.
            PayHelper.handleAlipayUri(Uri.parse(currentUrl), webView);
        }

        addThemeView(coverView.getMallWebView());
        if (toolbar != null) {
            addThemeView(toolbar);
            toolbar.onThemeChanged(true);
        }
        if (!isShowLeftBtn && toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setTitleMargin(Util.dipToPixel(APP.getAppContext(), 20), 0, 0, 0);
        }

        // Only home pages listen for account changes; onDestroy removes the callback whatever the
        // page type.
        if(isHomePage){
            MineRely.addGlobalAccountChangeCallback(this);
        }

        if( (toolbar == null || toolbar.getVisibility() == View.GONE)
                && getIsImmersive() && !needHandleImmersive ){
            coverView.updateRefreshOffset();
        }

        return coverView;
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions from the base class are ignored so the web view and thread cleanup below
            // still run.
            super.onDestroy();
        } catch (Exception e) {
            // ignored
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "\u5173\u95edH5\u9875\u9762\uff1a\u5f53\u524d\u9875\u9762\u52a0\u8f7d\u7684\u662f\u5426\u8d2d\u4e70\u7279\u6743\u9875\u9762\uff1a" + isVipPage + "--\u662f\u5426\u89e6\u53d1\u4e86\u8d2d\u4e70\uff1a" + isTriggerPay);
        }
        // When a purchase started on a VIP page and no local privilege is found, privileges are
        // requested from the server 500 ms later.
        if (isTriggerPay && isVipPage) {
            boolean hasPri = PrivilegeManager.getInstance().checkLocalPrivilege(false);
            LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "\u8d2d\u4e70\u7279\u6743\u9875\u9762\uff0conDestroy\u65f6\u672c\u5730\u6821\u9a8c\u662f\u5426\u6709\u7279\u6743\uff1a" + hasPri);
            if (!hasPri) {
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "\u8d2d\u4e70\u7279\u6743\u9875\u9762\uff0conDestroy\u65f6\u672c\u5730\u6821\u9a8c\u6ca1\u6709\u7279\u6743\uff0c\u4e3b\u52a8\u8bf7\u6c42\u7279\u6743\u4fe1\u606f");
                        PrivilegeManager.getInstance().requestPrivilege();
                    }
                }, 500);
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "\u5173\u95ed\u8d2d\u4e70\u9875\uff0c\u6b64\u65f6\u662f\u5426\u6709\u7279\u6743\uff1a" + hasPri);
            }
        }
        if (isShowTitle)
            FloatClickTracker.untrack(coverView.getTrendsView());
        if (progressWebView != null)
            progressWebView.release();
        if (coverView != null)
           coverView.release();
        try {
            // The web view is detached before it is destroyed. On API 23 and lower, destroy waits
            // for the zoom-controls timeout plus 100 ms after the ad source is released.
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                webView.releaseAdSource();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if (webView != null)
                                webView.destroy();
                        }catch (Throwable e){
                            // ignored
                        }

                    }
                }, ViewConfiguration.getZoomControlsTimeout() + 100);
            } else
                webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (downloadThread != null)
            downloadThread.quit();

        MineRely.removeGlobalAccountChangeCallback(this);

        reportStayTime();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Fragment results get the same op_finish reload check as activity results, before the
        // base class sees them.
        handleOpFinishResult(resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // let the page handle back when it asked to intercept it
        if (keyCode == KeyEvent.KEYCODE_BACK && getWebView().getJavascriptAction().isH5InterceptBack) {
            try {
                webView.evaluateJavascript(getWebView().getJavascriptAction().mBackMethodName + "()", null);
                return true;
            } catch (Exception e) {
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode reloads the page.
        if (!isInMultiWindowMode) {
            webView.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (webView != null) {
            // While the mall effect is pending, the method returns before pausing, so the web view
            // keeps running; it resumes normal pausing once the effect broadcast clears the flag.
            if (MallRedDotStats.needShowEffect){
                // keep the page running so the effect can be shown
                LOG.D("eye_catch_log","WelfareMallRedDotManager.isNeedShowEffect is ture webView no onPause");
                return;
            }
            // Pages that registered for it receive onPause() before the web view itself is paused.
            if (webView.isRegistOnResume()) {
                webView.evaluateJavascript("javascript:onPause()" , null);
            }
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        // Page type and page name are set before super.onResume is called.
        mPageType = "H5\u9875\u9762";
        mPage = eventPage;

        WelfareWidgetUtil.onResume();

        super.onResume();

        SerialFloatingManager.INSTANCE.changeClickRewardFloatingViewVisibility("",requireActivity());

        if (coverView != null) {
            coverView.refreshRedDot();
        }

        isResumed = true;
        if (webView != null) {
            // For that single eventPage value, a pending javascript-interface reset is applied
            // once and the counter is reset.
            if("\u798f\u5229".equalsIgnoreCase(eventPage)){
                CountHelper.Companion cacheInstance = CountHelper.Companion;
                if(cacheInstance.isAddJs()){
                    webView.reseteJavascriptInterfaceEnable();
                    cacheInstance.reset();
                }

            }
            webView.resumeTimers();
            webView.onResume();
        }

        // A deferred first load happens here. Home pages whose account changed switch to the
        // user-specific url first and drop its registry entry.
        if (loadDataOnVisible) {
            reloadIfHasSiblings();
            if (!hasLoaded) {
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    String unLoginUrl = currentUrl;
                    currentUrl = UserUpdatePageManager.forceGet(unLoginUrl);
                    UserUpdatePageManager.remove(unLoginUrl);
                }
                loadUrlIfNotEmpty(currentUrl);
            }
        }
        if (webView != null) {
            String finalUrl;
            // The welfare index keeps currentUrl, which holds the appended parameters, and other
            // pages use the web view's original url. A data:text/html url is replaced by the real
            // http url when one is known.
            if ("\u798f\u5229".equalsIgnoreCase(eventPage) && currentUrl != null
                    && currentUrl.contains("/zycl/gold/index?")) {
                finalUrl = currentUrl;
            } else {
                finalUrl = webView.getOriginalUrl();
            }
            if (finalUrl != null && finalUrl.startsWith("data:text/html")) {
                String urlNormal = webView.getUrl();
                if (!TextUtils.isEmpty(urlNormal) && urlNormal.startsWith("http")) {
                    finalUrl = urlNormal;
                }
            }
            if (!TextUtils.isEmpty(finalUrl) && !TextUtils.equals("about:blank", webView.getTitle())) {
                String url = null;
                boolean needLoadUrl = false;
                // A registered user update or, on home pages, an account change picks the
                // replacement url and removes its entry, so each one is applied once.
                if (UserUpdatePageManager.isUpdateUsr(finalUrl)) {
                    url = UserUpdatePageManager.get(finalUrl);
                    UserUpdatePageManager.remove(finalUrl);
                    needLoadUrl = true;
                }
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    url = UserUpdatePageManager.forceGet(finalUrl);
                    UserUpdatePageManager.remove(finalUrl);
                    needLoadUrl = true;
                }
                String loginUrl = "&login_from=" + LoginHelper.getLoginType();
                String welfareParams = buildWelfareParamString();
                if (loginSuccessPending && !TextUtils.isEmpty(url)) {
                    if (!url.contains("&loginSuccess=1")) {
                        url += "&loginSuccess=1";
                    }
                    if (!url.contains(loginUrl)) {
                        url += loginUrl;
                    }
                    if (!TextUtils.isEmpty(welfareParams)) {
                        url += welfareParams;
                    }
                }
                if (!TextUtils.isEmpty(url) && needLoadUrl) {
                    webView.enableChlearHistory();
                    LOG.D("web_log", "onResume homePage loadUrlNoFroce:--" + url);
                    currentUrl = url;
                    webView.loadUrlNoFroce(url);
                }
                if (loginSuccessPending) {
                    loginSuccessPending = false;
                    if (!TextUtils.isEmpty(url)) {
                        url.replace("&loginSuccess=1", "");
                        url.replace(loginUrl, "");
                    }
                }
            }
            if (webView.isRegistOnResume()) {
                webView.evaluateJavascript("javascript:onResume()" , null);
            }
        }
        // A one-shot navigation url set elsewhere is loaded and then emptied; local chapter tail
        // pages skip it and leave it set.
        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && !isLocalChapterTail) {
            loadUrlIfNotEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }

        // The auto-order manager is told the download finished, except for current types 9, 10 and
        // 11.
        int cut = AutoOrderManager.getInstance().getCurrentType();
        if(cut != 11 && cut != 9 && cut != 10) {
            AutoOrderManager.getInstance().onDownloadFinish();
        }
        DownloadReceiver.getInstance().registerWebView(webView);
        PayHelper.notifyPayResult(webView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always saves true, so a recreated fragment loads at once even when the original was
        // created with loading off.
        outState.putBoolean(KEY_IS_LOAD,true);
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public int getInputMode() {
        return 16;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    @Override
    public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
        return false;
    }

    private OnWebViewEventListener webViewEventListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView webView, int what, Object arg) {
            switch (what) {
                case 0:
                    pageFinished = false;
                    // Events 0 and 3 (page start and page finish, judged by pageFinished) both
                    // clear history when asked; whichever fires first does it, and resetting the
                    // flag prevents a second clear.
                    if (needClearHistory) {
                        needClearHistory = false;
                        try {
                            WebFragment.this.webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case 1:
                    try {
                        String url = (String) arg;
                        // Each loaded url decides isVipPage; an empty url or a parse error leaves
                        // it false.
                        if (!TextUtils.isEmpty(url) && Util.isVipH5(url)) {
                            isVipPage = true;
                        } else {
                            isVipPage = false;
                        }
                        if (PluginRely.isDebuggable())
                            LOG.D("privilege", "\u5f53\u524d\u9875\u9762\u52a0\u8f7d\u7684URL\u662f\u5426\u5f00\u901a\u7279\u6743: " + isVipPage + "\n url--> " + url);
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    pageFinished = true;
                    if (needClearHistory) {
                        needClearHistory = false;
                        try {
                            WebFragment.this.webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case 4:
                    pageTitle = (String) arg;
                    // The page title is shown unless titles are off, it is empty, or it contains
                    // the site host string.
                    if (isShowTitle && !TextUtils.isEmpty(pageTitle) && !pageTitle.contains("reader.example")) {
                        toolbar.setTitle(pageTitle);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private class CoverEventListener implements OnlineCoverView.OnCoverActionListener {
        @Override
        public void onCoverAction(OnlineCoverView view, int what, Object data) {
            // Action 1 finishes when isClose is set and otherwise goes back. Action 2 clears the
            // cover stack inside the bookshelf and ends the activity elsewhere. Action 4 opens the
            // shop.
            switch (what) {
                case 1:
                    if (isClose) {
                        finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case 2:
                    if (getActivity() instanceof ActivityBookShelf) {
                        getCoverFragmentManager().clearTop();
                    } else {
                        getActivity().finish();
                    }
                    break;
                case 4:
                    openOnlineShop();
                    break;
                default:
                    break;
            }
        }
    }
}
