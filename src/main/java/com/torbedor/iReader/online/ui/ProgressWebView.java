package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnPullDownListener;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.OnTabColorChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CustomWebView} inside a pull-to-refresh layout. It also links the page to the bookstore
 * toolbar ({@link ILibraryTabLinkageItem}) and reports the mall scroll state.
 */
public class ProgressWebView extends SwipeRefreshLayout implements ILibraryTabLinkageItem, OnWebViewEventListener, OnThemeChangedListener {

    /** bit 0x1：导航图标显隐，bit 0x2：菜单显隐 */
    public static final int FLAG_NAVIGATION = 0x1;
    public static final int FLAG_MENU = 0x2;

    private static final int DEFAULT_SELECTED_TAB_COLOR = 0xFF222222;
    private static final int DEFAULT_UNSELECTED_TAB_COLOR = 0xD9000000;

    /**
     * 福利商城页的滚动：flag 见 FLAG_*，value 为 View.VISIBLE / View.GONE
     */
    public interface MallScrollListener {
        void onMallScroll(AbsDownloadWebView mallWebView, int flag, int value);
    }

    /**
     * 背景的重置（重新加载时）与清除（页面显示后）
     */
    public interface BackgroundCallback {
        void onBackgroundReset();

        void onBackgroundCleared();
    }

    /** 是否由下拉触发的刷新 */
    public boolean refreshing;

    protected CustomWebView mWebView;
    private OnWebViewEventListener mEventListener;
    private MallScrollListener mScrollListener;
    private final List<MallScrollListener> mScrollListeners = new ArrayList<>();
    private BackgroundCallback mBackgroundCallback;
    private String mPageTag;
    private boolean mPullDisabled;
    private int mScrollOffset = -1;
    private int mScrollState = View.VISIBLE;

    private int mSelectedTabColor = DEFAULT_SELECTED_TAB_COLOR;
    private int mUnSelectedTabColor = DEFAULT_UNSELECTED_TAB_COLOR;
    private boolean mRetrenchToolBar;
    private float mPullDownPercent;
    private float mDownY = -1;
    private OnPullDownListener mPullDownListener;
    private OnScrollChangedListener mScrollChangedListener;
    private OnTabColorChangeListener mTabColorChangeListener;

    public ProgressWebView(Context context) {
        this(context, true);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    public ProgressWebView(Context context, boolean supportsPullToRefresh) {
        super(context);
        init(supportsPullToRefresh);
    }

    private void init(boolean supportsPullToRefresh) {
        mWebView = createWebView(getContext());
        mWebView.setProgressWebView(this);
        mWebView.setContainerEventListener(this);
        mWebView.setBackgroundColor(Color.WHITE);
        addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.addScrollContainerListener(new CustomWebView.OnScrollContainerListener() {
            @Override
            public void onWebScrollChanged(CustomWebView webView, int l, int t, int oldl, int oldt) {
                onWebScroll(l, t);
            }
        });
        if (!supportsPullToRefresh) {
            disablePullRefresh();
        }
    }

    protected CustomWebView createWebView(Context context) {
        return new CustomWebView(context);
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    /** 页面所属的宿主：它的 getFragment() 是承载页面的 WebFragment */
    public CustomWebView getFragmentOwner() {
        return mWebView;
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return this;
    }

    public void setWebViewEventListener(OnWebViewEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onWebViewEvent(CustomWebView webView, int what, Object arg) {
        if (mEventListener != null) {
            mEventListener.onWebViewEvent(webView, what, arg);
        }
    }

    public void setScrollListener(MallScrollListener listener) {
        mScrollListener = listener;
    }

    public void addScrollListener(MallScrollListener listener) {
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    /**
     * 通知滚动监听（页面滚动越过偏移量、或页面通过 JS 要求时）
     */
    public void notifyMallScroll(int flag, int value) {
        if (mScrollListener != null) {
            mScrollListener.onMallScroll(mWebView, flag, value);
        }
        for (int i = 0; i < mScrollListeners.size(); i++) {
            MallScrollListener l = mScrollListeners.get(i);
            if (l != mScrollListener) {
                l.onMallScroll(mWebView, flag, value);
            }
        }
    }

    /**
     * 滚动越过 offset 时隐藏导航图标与菜单，回到 offset 以内时显示；offset 小于 0 时不处理
     */
    public void setScrollOffset(int offset) {
        mScrollOffset = offset;
    }

    private void onWebScroll(int l, int t) {
        if (mScrollOffset >= 0) {
            int state = t > mScrollOffset ? View.GONE : View.VISIBLE;
            if (state != mScrollState) {
                mScrollState = state;
                notifyMallScroll(FLAG_NAVIGATION | FLAG_MENU, state);
            }
        }
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t);
        }
    }

    public void setH5NativeAdInterface(CustomWebView.IH5NativeAdInterface h5NativeAdInterface) {
        mWebView.setH5NativeAdInterface(h5NativeAdInterface);
    }

    /**
     * 日夜间切换：刷新圆圈的颜色，通知页面
     */
    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        boolean night = PluginRely.getEnableNight();
        setProgressBackgroundColorSchemeColor(night ? 0xFF333333 : Color.WHITE);
        if (isNightModeChange) {
            mWebView.evaluateJavascript("javascript:onThemeChanged(" + night + ")", null);
        }
    }

    public void setBackgroundCallback(BackgroundCallback callback) {
        mBackgroundCallback = callback;
    }

    public void setPageTag(String tag) {
        mPageTag = tag;
    }

    public String getPageTag() {
        return mPageTag;
    }

    public void disablePullRefresh() {
        mPullDisabled = true;
        setEnabled(false);
    }

    public void setPullRefreshEnabled(boolean enable) {
        setEnabled(enable && !mPullDisabled);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        if (mBackgroundCallback != null) {
            mBackgroundCallback.onBackgroundReset();
        }
        mWebView.reload();
    }

    /** 加载进度 */
    void onProgressChanged(int progress) {
        if (progress >= 100 && isRefreshing()) {
            notifyPageFinished();
        }
    }

    /**
     * 页面加载完成：结束刷新动画，清除占位背景
     */
    public void notifyPageFinished() {
        refreshing = false;
        if (isRefreshing()) {
            setRefreshing(false);
        }
        if (mBackgroundCallback != null) {
            mBackgroundCallback.onBackgroundCleared();
        }
    }

    public void release() {
        mScrollListener = null;
        mScrollListeners.clear();
        mEventListener = null;
        mBackgroundCallback = null;
        mPullDownListener = null;
        mScrollChangedListener = null;
        mTabColorChangeListener = null;
        setOnRefreshListener(null);
    }

    /*------------------------- 书城工具条联动 -------------------------*/

    /** 页面（JS）设置 tab 颜色 */
    public void setTabColors(int unselectedColor, int selectedColor) {
        mUnSelectedTabColor = unselectedColor;
        mSelectedTabColor = selectedColor;
        if (mTabColorChangeListener != null) {
            mTabColorChangeListener.onTabColorChange(unselectedColor, selectedColor);
        }
    }

    public void setRetrenchToolBar(boolean retrench) {
        mRetrenchToolBar = retrench;
    }

    @Override
    public int getSelectedTabColor() {
        return mSelectedTabColor;
    }

    @Override
    public int getUnSelectedTabColor() {
        return mUnSelectedTabColor;
    }

    @Override
    public int getCustomScrollY() {
        return mWebView.getScrollY();
    }

    @Override
    public float getPullDownPercent() {
        return mPullDownPercent;
    }

    @Override
    public boolean isRetrenchToolBar() {
        return mRetrenchToolBar;
    }

    @Override
    public void setOnPullDownListener(OnPullDownListener listener) {
        mPullDownListener = listener;
    }

    @Override
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    public void setOnTabColorChangeListener(OnTabColorChangeListener listener) {
        mTabColorChangeListener = listener;
    }

    /**
     * 页面在顶部时向下拖动：按拖动距离 / 最大下拉距离报告下拉进度
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mWebView.getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && isEnabled()) {
                    int distance = (int) Math.max(0, ev.getY() - mDownY);
                    updatePullDown(distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                updatePullDown(0);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updatePullDown(int distance) {
        int max = getProgressViewEndOffset() > 0 ? getProgressViewEndOffset() * 2 : (int) (getResources().getDisplayMetrics().density * 128);
        float percent = Math.min(1f, distance / (float) max);
        if (percent == mPullDownPercent) {
            return;
        }
        mPullDownPercent = percent;
        if (mPullDownListener != null) {
            mPullDownListener.onPullDown(percent, distance, mWebView.getContentHeight(), max);
        }
    }
}
