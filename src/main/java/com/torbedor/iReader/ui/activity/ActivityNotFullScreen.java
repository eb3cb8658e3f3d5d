/*
 * Shows one fragment in a window anchored at the bottom and sized to match its parent, with an
 * optional title bar. beforeOnCreate builds the fragment: a BookListDetailFragment when a
 * bookListId extra is present, otherwise a plugin fragment for the url, falling back to
 * WebFragment. For a WebFragment, missing title and pull-refresh arguments default to false.
 * onCreate then inflates the layout, starts the fragment, sets the title bar margin and listens to
 * web view events, which switch the page's transparency and the title text. finish returns the
 * book list's fav and like counts as a result and slides out, while onNewIntent starts a further
 * fragment.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 不规则的全屏窗口页
 */
public class ActivityNotFullScreen extends ActivityBase {

    public static final String TAG = "ActivityNotFullScreen";
    private View titleBar;
    private TextView titleNameView;
    /**
     * Starts true; only a WebFragment's isShowTitle argument turns it off, and
     * configureFragmentArguments defaults that to false, so web pages have no title bar unless the
     * caller asks for one.
     */
    private boolean showTitle = true;
    protected ViewGroup viewContainer;
    /**
     * Set from BUNDLE_KEY_NOT_FULLSCREEN_TITLE in createFragment; a page title received later may
     * replace it on screen.
     */
    private String title;
    /**
     * Built in beforeOnCreate and later read by onCreate, updateTitleMargin,
     * setTransparentBackground and initWebViewListener.
     */
    private BaseFragment fragment;

    /**
     * A multi-window change recomputes the title margin and applies it right away by passing true.
     */
    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        updateTitleMargin(true);
    }

    /**
     * 如果是WebFragment,isShowTitle（是否需要显示标题）、isEnablePull（是否需要下拉刷新）默认给false，除非被重写
     */
    private void configureFragmentArguments() {
        // A WebFragment with null arguments gets no defaults, so its title bar stays visible in
        // onCreate.
        if (fragment == null) return;
        if (fragment instanceof WebFragment) {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                if (!bundle.containsKey("isShowTitle")) {
                    bundle.putBoolean("isShowTitle", false);
                }
                if (!bundle.containsKey("isEnablePull")) {
                    bundle.putBoolean("isEnablePull", false);
                }
                // Overwritten every time, unlike the two keys above, which are set only when
                // absent.
                bundle.putBoolean("needHandleImmersive", false);
            }
        }
    }

    /**
     * Returns null only for a null intent; otherwise the result is the book list fragment, the
     * plugin fragment, or WebFragment.newInstance when the plugin launcher returns null.
     */
    private BaseFragment createFragment(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The title is stored on every path, including the book list path.
        title = intent.getStringExtra("BUNDLE_KEY_NOT_FULLSCREEN_TITLE");
        /**书单详情*/
        String bookListId = intent.getStringExtra("bookListId");
        // A non-empty bookListId takes priority over url; that fragment gets only the id, not the
        // other extras.
        if (!STR.isEmptyNull(bookListId)) {
            return BookListDetailFragment.newInstance(bookListId);
        }
        /**其它url*/
        String url = intent.getStringExtra("url");
        // url, rightStr and hideRightIcon=true are written into the extras bundle, which is then
        // passed to the plugin or web fragment.
        bundle.putString("url", url);
        String rightUrl = intent.getStringExtra("rightStr");
        bundle.putString("rightStr", rightUrl);
        bundle.putBoolean("hideRightIcon", true);
        BaseFragment fragment = DynamicPluginLauncher.createFragment(url, bundle);
        if (fragment == null) {
            fragment = WebFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    protected void beforeOnCreate() {
        // Runs before onCreate so that onCreate can read the fragment's arguments when it decides
        // on the title bar; a null fragment finishes the activity.
        fragment = createFragment(getIntent());
        configureFragmentArguments();
        if (fragment == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_fullscreen);
        View rootView = findViewById(R.id.root_view);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar = findViewById(R.id.rl_title);
        if (fragment instanceof WebFragment) {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                showTitle = bundle.getBoolean("isShowTitle", true);
            }
        }
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
            titleNameView = (TextView) findViewById(R.id.rl_title_name);
            titleNameView.setText(title);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        titleNameView = (TextView) findViewById(R.id.rl_title_name);
        titleNameView.setText(title);
        viewContainer = (ViewGroup) findViewById(R.id.view_container);
        // A failure while starting the fragment goes to CrashHandler.throwCustomCrash instead of
        // escaping onCreate directly.
        try {
            getCoverFragmentManager().startFragment(fragment, viewContainer);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
        findViewById(R.id.rl_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Passing false changes the params object in place before the first layout, so no
        // setLayoutParams call is made here.
        updateTitleMargin(false);
        initWebViewListener();
        // The window sits at the bottom and matches the parent in both directions, and a touch
        // outside it does not finish the activity.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setFinishOnTouchOutside(false);

        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onCreate", false);
    }

    /**
     * Key events go to the window controller first; when the controller consumes one, the activity
     * never sees it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.mControl != null) {
            if (this.mControl.dispathKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Without a title bar, the web content is made transparent and no margin is set. Otherwise the
     * top margin is a quarter of the longer screen side (1080x2340 gives 2340/4 = 585 px), or a
     * fixed 100 dp in multi-window mode.
     */
    private void updateTitleMargin(boolean bLayout) {
        if (!showTitle) {
            setTransparentBackground(true);
            return;
        }
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            param.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int widthPixels = metrics.widthPixels;
            final int heightPixels = metrics.heightPixels;
            int min = widthPixels < heightPixels ? widthPixels : heightPixels;
            int max = min == widthPixels ? heightPixels : widthPixels;
            param.topMargin = max / 4;
        }
        // True when the layout already exists and must be told that its params changed.
        if (bLayout) {
            titleBar.setLayoutParams(param);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            // Message 920009 closes the page and is not passed on to super.
            case 920009: {
                finish();
                ret = true;
            }
            break;
            default:
                break;
        }
        return ret || super.handleMessage(msg);
    }

    /**
     * When the first fragment on the cover stack is a BookListDetailFragment with a loaded detail
     * bean, its mFavNum and mLikeNum go back as collect and doLike with RESULT_OK; otherwise no
     * result is set here.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof BookListDetailFragment) {
            BookListDetailFragment detailFragment = (BookListDetailFragment) getCoverFragmentManager().getFragmentByIndex(0);
            if (detailFragment != null && detailFragment.getDetailBean() != null) {
                intent.putExtra("collect", detailFragment.getDetailBean().mFavNum);
                intent.putExtra("doLike", detailFragment.getDetailBean().mLikeNum);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // Throwables from super.finish and from the exit animation are caught and printed rather
        // than propagated.
        try {
            super.finish();
            Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // createFragment also overwrites title here, and a null fragment is ignored without
        // finishing the activity.
        BaseFragment fragment = createFragment(intent);
        configureFragmentArguments();
        if (fragment == null) {
            return;
        }
        try {
            // Started without a container view, unlike the start in onCreate.
            getCoverFragmentManager().startFragment(fragment);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onStart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityNotFullScreen", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * With hidden true, the scroll web view is hidden and the web view and its parent become
     * transparent; with false, the scroll web view is shown and both are painted white. Only a
     * WebFragment is affected.
     */
    private void setTransparentBackground(boolean hidden) {
        if (fragment instanceof WebFragment) {
            WebFragment fragment = (WebFragment) this.fragment;
            ViewGroup scrollWebView = fragment.getScrollWebView();
            if (scrollWebView != null) {
                scrollWebView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
            WebView web = fragment.getWebView();
            if (web != null) {
                web.setBackgroundColor(getResources().getColor(hidden ? R.color.transparent : com.kwad.sdk.R.color.white));
                if (web.getParent() != null) {
                    ((ViewGroup) web.getParent()).setBackgroundColor(getResources().getColor(hidden ? R.color.transparent : com.kwad.sdk.R.color.white));
                }
            }
        }
    }

    /**
     * Nothing is registered unless the fragment is a WebFragment whose web view already exists.
     */
    private void initWebViewListener() {
        if (fragment == null || !(fragment instanceof WebFragment)) {
            return;
        }
        LOG.E(TAG, "[WebView_Js]-initListener: start init");
        WebFragment fragment = (WebFragment) this.fragment;
        CustomWebView webView = fragment.getWebView();
        if (webView != null) {
            webView.init(new OnWebViewEventListener() {
                @Override
                public void onWebViewEvent(CustomWebView customWebView, int what, Object arg) {
                    switch (what) {
                        case 0:
                            // 页面加载完成
                            if (!showTitle) {
                                // Once the page has loaded, a page without a title bar is shown on
                                // white, and its progress view is told that loading finished.
                                setTransparentBackground(false);
                                ((WebFragment) fragment).getProgressWebView().notifyPageFinished();
                            }
                            break;
                        case 6:
                            // 页面加载出错
                            if (!showTitle) {
                                ((WebFragment) fragment).getProgressWebView().reload();
                                setTransparentBackground(true);
                            }
                            break;
                        case 4:
                            // 收到页面标题
                            String title = (String) arg;
                            // A title that is empty or contains "reader.example" is ignored, and
                            // the title from the intent stays.
                            if (!TextUtils.isEmpty(title)
                                    && !title.contains("reader.example")
                                    && titleNameView != null) {
                                titleNameView.setText(title);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * This page turns off gestures and night support and turns on translucent bars.
     */
    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportNight() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return true;
    }
}
