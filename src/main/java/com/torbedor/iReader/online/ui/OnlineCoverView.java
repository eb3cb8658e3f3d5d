/*
 * Hosts web pages inside a FrameLayout and, when the welfare-mall flag is on, a two-tab pager with
 * a badge over its tab strip. Every constructor ends in initWebViews, which first adds a full-size
 * cover web view and then builds a second web view. With the flag off, that second view sits in a
 * vertical container under an optional toolbar that reports navigation and menu clicks to the
 * listener. With the flag on, initMallTabs puts it in page 0 of a pager with a scroll-driven
 * header mask, and adds a page 1 only when an ad view is returned and allowed. A red dot or a text
 * coupon is placed after layout, and whether it shows depends on the ad config bundle, a daily
 * count, a first-show flag and a ten-minute interval since the last mall-tab click.
 */
package com.torbedor.iReader.online.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.dj.cihuai.track.FloatClickTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.WelfareTabRedDotShowCountManager;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 封面页
 */
public class OnlineCoverView extends FrameLayout implements OnWebViewEventListener {
    /**
     * 600 * 1000 ms is 600 seconds, or ten minutes. refreshRedDot shows the badge again only when
     * more time than this has passed since the last mall-tab click.
     */
    private static final int FRESH_TIME = 600 * 1000;
    /**
     * 点击返回键
     */
    public static final int ACTION_NAVIGATION = 1;
    /**
     * 点击菜单
     */
    public static final int ACTION_MENU_CLICK = 2;
    /**
     * web标题变化
     */
    public static final int EVENT_TITLE_CHANGED = 4;
    //头部相关
    private LinearLayout webContainer;//整体的容器
    /**
     * Used to build every child view; release() sets it to null.
     */
    private Context context;
    /**
     * Always added first at full size, so every later child draws above it.
     */
    private NestedScrollWebView coverWebView;
    /**
     * Declared as ProgressWebView but always created as a NestedScrollWebView. It sends title
     * events to this view and sits in webContainer or mallPageContainer depending on the mall
     * flag.
     */
    private ProgressWebView mallWebView;
    private ZYToolbar toolbar;//顶部的toolBar
    private MenuItem homeMenuItem;//Actionbar首页图标
    private Drawable shadowDrawable;//阴影的drawable
    /**
     * The home menu item is visible only while this is 0; both updateHomeMenuItem and setMenuState
     * apply that rule.
     */
    private int menuState = 0;
    private ImageMenu imageMenu;
    private OnCoverActionListener eventListener;//覆盖层的监听
    /**
     * dispatchDraw paints the shadow only when this is true, the toolbar exists and is visible,
     * and the drawable loaded.
     */
    private boolean shadowVisible = false;//默认不显示阴影
    /**
     * Pixel height of the shadow band drawn below the toolbar; onLayout uses it for the drawable
     * bounds.
     */
    private int shadowHeight;
    //福利商城界面
    private ZYViewPager pager;
    /**
     * Page 0 of the pager; holds the mall web view and the header mask drawn over its top.
     */
    private FrameLayout mallPageContainer;//福利中心的的容器
    /**
     * White backdrop that holds the pager; added after the cover web view, so it covers it.
     */
    private FrameLayout mallContainer;//顶层的容器
    /**
     * Added to this view above the pager, offset by the status bar height. Because its parent is
     * this view, its getLeft() is in the same coordinates as the badge margins.
     */
    private TabStripView tabStrip;//指示部分
    /**
     * Text color restored to the tabs when the pager leaves the mall page.
     */
    private int tabTextColor;
    private ImageView mallTabTopImage;
    /**
     * Text badge, created once by showWelfareCoupon; stays null when the dot style is configured.
     */
    private TextView welfareCouponView;
    /**
     * Its background alpha runs from 0 to 255 with the mall web view's scroll position.
     */
    private View headerMaskView;
    private PlayTrendsView redDotTrendsView;
    private View tabRedDotView;//福利商城红点
    /**
     * Height of the tab strip, and part of the height of the header mask and the mall top image.
     */
    private int tabHeight = Util.dipToPixel2(50);
    /**
     * Scroll distance at which the header mask reaches full opacity.
     */
    private int scrollThreshold = Util.dipToPixel2(25);
    /**
     * Chooses the mall layout in initWebViews, so it must be set before that call runs.
     */
    private boolean welfareMallEnabled;
    /**
     * Set by initMallTabs. loadMallAd and refreshRedDot do nothing while it is false.
     */
    private boolean mallPageEnabled;
    private boolean mallTabInitialized = false;
    /**
     * Computed once in initMallTabs from shouldShowMallAd. It gates the second pager page and
     * every badge rule.
     */
    private boolean showMall = false;//是否展示 总的条件
    private AdProxy adProxy;
    /**
     * Filled by shouldShowMallAd, and kept even when the ad is then judged not showable.
     */
    private IAdView mallAdView;
    /**
     * Millisecond time of the last mall-tab click or of the default jump to the mall; 0 means
     * none, and then refreshRedDot leaves the badge as it is.
     */
    private long lastClickTime = 0;
    /**
     * -1 until a tab is tapped or a page is selected.
     */
    private int lastTabIndex = -1;//上一次的tab索引



    /**
     * Goes through initView, so pull-to-refresh is on, the navigation icon uses the back style,
     * the web views are opaque and the mall flag stays false.
     */
    public OnlineCoverView(Context context, boolean isInitImageMenu) {
        super(context);
        this.context = context;
        initView(isInitImageMenu, true);

    }

    /**
     * Opaque web views and no mall layout; the caller chooses the icon style and pull-to-refresh.
     */
    public OnlineCoverView(Context context, boolean isInitImageMenu, boolean initBottom, boolean supportsPullToRefresh) {
        super(context);
        this.context = context;
        initWebViewsSimple(isInitImageMenu, initBottom, supportsPullToRefresh);
    }

    /**
     * As above, but the caller also chooses transparency; the mall flag stays false.
     */
    public OnlineCoverView(Context context, boolean isInitImageMenu, boolean initBottom, boolean supportsPullToRefresh, boolean transparent) {
        super(context);
        this.context = context;
        initWebViews(isInitImageMenu, initBottom, supportsPullToRefresh, transparent);
    }

    /**
     * The only constructor that enables the mall layout. The assignment must come before
     * initWebViews, which reads the flag.
     */
    public OnlineCoverView(Context context, boolean isInitImageMenu, boolean initBottom, boolean supportsPullToRefresh, boolean transparent, boolean isWelfareMallEnabled) {
        super(context);
        this.context = context;
        this.welfareMallEnabled = isWelfareMallEnabled;
        initWebViews(isInitImageMenu, initBottom, supportsPullToRefresh, transparent);
    }

    /**
     * Inflation path: toolbar with the back icon, pull-to-refresh on, opaque web views, no mall
     * layout.
     */
    public OnlineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(true, true);
    }

    public OnlineCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(true, true);
    }

    /**
     * 初始化广告代理
     */
    private void initAdProxy() {
        // Only the first call does work. The factory is tried first and a plain AdProxy is the
        // fallback, so adProxy is non-null after any call.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            //没有获取到，创建一个新的
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
    }

    /**
     * 初始化顶部工具条
     *
     * @param isInitImageMenu 是否初始化顶部工具条
     * @param isInitBottom    导航图标是否使用关闭样式
     */
    private void initToolbar(boolean isInitImageMenu, boolean isInitBottom) {
        // When false, no toolbar is built. updateHomeMenuItem, setNavigationIconVisible,
        // removeTrendsView and title events all use toolbar, so they assume this branch ran.
        if (isInitImageMenu) {
            toolbar = new ZYToolbar(getContext());
            // A true flag shows the close icon; otherwise the back arrow is used.
            toolbar.setNavigationIcon(isInitBottom ? R.drawable.off : R.drawable.titlebar_navi_back_icon);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme_bottom_bar_light));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.general_titlebar_height));
            toolbar.setLayoutParams(lp);
            toolbar.inflateMenu(R.menu.menu_online_coverview);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    // A click on any menu item is reported as ACTION_MENU_CLICK with a null
                    // payload. Returning false leaves the click unconsumed.
                    if (eventListener != null)
                        eventListener.onCoverAction(OnlineCoverView.this, ACTION_MENU_CLICK, null);
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    if (eventListener != null)
                        eventListener.onCoverAction(OnlineCoverView.this, ACTION_MENU_CLICK, null);
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return false;
                }
            });

            // removeTrendsView later stops, detaches and drops this view.
            redDotTrendsView = new PlayTrendsView(getContext());
            redDotTrendsView.setDefaultPadding();
            toolbar.addTrendsView(redDotTrendsView);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The navigation icon is reported as ACTION_NAVIGATION with a null payload.
                    if (eventListener != null)
                        eventListener.onCoverAction(OnlineCoverView.this, ACTION_NAVIGATION, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Index 0 puts the toolbar above the mall web view in the vertical container.
            webContainer.addView(toolbar, 0);
            // The shadow drawable has no bounds until onLayout sets them below the toolbar.
            shadowDrawable = ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer);//設置陰影
            shadowHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        }
    }

    /**
     * 判断是否应该显示福利商城广告
     */
    private boolean shouldShowMallAd() {
        // Returns false with the flag off, without touching the proxy. Otherwise it asks the proxy
        // for the ad view keyed "WELFARE_MALL_TAB"; a null result also means false.
        if (!welfareMallEnabled) return false;
        initAdProxy();
        mallAdView = adProxy.getAdView(getContext(), getHandler(), "WELFARE_MALL_TAB");

        if (mallAdView == null) return false;

        ReadDuration readDuration = ReadDuration.create();
        Bundle extra = new Bundle();
        // The current read duration goes into the extras as "read_time" for the showability check.
        extra.putLong("read_time", readDuration.getReadDuration());

        return AdUtil.isShowAd(mallAdView, extra);
    }

    /**
     * 优惠券淡出动画
     */
    private void fadeOutCouponView() {
        // Runs a 250 ms fade from opaque to clear, then sets the badge to GONE.
        if (welfareCouponView == null) return;

        // 淡出动画
        welfareCouponView.setAlpha(1f);
        // Alpha is set to 1 first, so the fade always starts from fully opaque.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(welfareCouponView, "alpha", 1f, 0f);
        fadeOut.setDuration(250);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback runs later, so the field is checked again.
                if (welfareCouponView != null) {
                    welfareCouponView.setVisibility(View.GONE);
                }
            }
        });
        fadeOut.start();
    }

    /**
     * 处理Tab点击事件
     */
    private void onMallTabClicked() {
        // Clears the first-show flag and marks the badge read. Then it hides the badge of the
        // configured style and stores the click time both here and in the shared count manager,
        // which refreshRedDot's ten-minute rule reads.
        try {
            // 清除首次显示标记
            if (MallRedDotStats.isFirstShowRedDot) {
                MallRedDotStats.isFirstShowRedDot = false;
            }
            // 红点或优惠券可见时记录
            if (tabRedDotView == null || tabRedDotView.getVisibility() != View.VISIBLE) {
                // Marks read only when a badge is actually on screen: the dot if it is visible,
                // otherwise the coupon.
                if (welfareCouponView != null && welfareCouponView.getVisibility() == View.VISIBLE) {
                    MallRedDotStats.markRead();
                }
            } else {
                MallRedDotStats.markRead();
            }
            if (isTextRedDotStyle()) {
                hideCouponView();
            } else {
                hideRedDot();
            }
            // 记录点击时间
            lastClickTime = System.currentTimeMillis();
            WelfareTabRedDotShowCountManager.INSTANCE.setClickTime(lastClickTime);
            LOG.I("OnlineCoverView", "用户点击福利商城tab");
        } catch (Exception e) {
            LOG.E("OnlineCoverView", "处理tab点击事件失败", e);
        }
    }

    /**
     * 加载福利商城广告
     */
    private void loadMallAd() {
        // Page 1 exists only when showMall is true, which means shouldShowMallAd returned a
        // non-null mallAdView, so the ad loads only while that page is current.
        if (mallPageEnabled && pager != null && pager.getCurrentItem() == TAB_INDEX_MALL) {
            mallAdView.loadAd();
        }
    }


    /**
     * 设置WebView 背景
     *
     * @param webView
     * @param useTransparent
     */
    private void setWebViewBackground(ProgressWebView webView, boolean useTransparent) {
        // Opaque mode paints only the outer view white; transparent mode also clears the inner web
        // view when it exists.
        int color = useTransparent ? Color.TRANSPARENT : Color.WHITE;
        webView.setBackgroundColor(color);
        if (useTransparent && webView.getWebView() != null) {
            webView.getWebView().setBackgroundColor(color);
        }
    }

    /**
     * 绑定Js事件
     */
    private void bindJavascriptAction() {
        // Gives the mall web view's JS bridge a reference to this view, when both the web view and
        // the bridge exist.
        if (mallWebView.getWebView() != null) {
            JavascriptAction localJs = mallWebView.getWebView().getJavascriptAction();
            if (localJs != null) {
                localJs.setWebViewContainer(this);
            }
        }
    }

    /**
     * 优惠券显示动画
     */
    private void animateCouponIn() {
        // The pivot sits at the top-left corner, so the badge grows out of that corner over 250 ms
        // on both axes together. It is made visible and brought to front before scaling, so it
        // draws above the pager and the tab strip.
        if (welfareCouponView == null) return;
        welfareCouponView.setPivotX(0);
        welfareCouponView.setPivotY(0);
        welfareCouponView.setScaleX(0);
        welfareCouponView.setScaleY(0);
        welfareCouponView.setVisibility(View.VISIBLE);
        welfareCouponView.bringToFront();

        // 缩放动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(welfareCouponView, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(welfareCouponView, "scaleY", 0f, 1f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(250);
        scaleSet.start();
    }

    /**
     * 简化版调整红点位置
     */
    private void adjustRedDotPosition() {
        // Runs through post so the tab strip has been laid out. While the strip's width or height
        // is still 0, it retries every 100 ms.
        if (tabRedDotView == null || tabStrip == null) {
            LOG.E("OnlineCoverView", "红点或TabView为null，无法调整位置");
            return;
        }

        try {
            // 获取TabView的位置和大小
            int tabViewRight = tabStrip.getLeft();
            int tabViewTop = tabStrip.getTop();
            int tabViewWidth = tabStrip.getWidth();
            int tabViewHeight = tabStrip.getHeight();

            // 验证必要参数
            if (tabViewWidth <= 0 || tabViewHeight <= 0) {
                LOG.E("OnlineCoverView", "TabView尺寸无效: " + tabViewWidth + "x" + tabViewHeight + "，延迟重试");
                tabRedDotView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustRedDotPosition();
                    }
                }, 100);
                return;
            }

            // 更新红点位置
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabRedDotView.getLayoutParams();

            // Puts the dot just past the total tab width. Example: a left edge of 0 and a total
            // tab width of 200 px give a leftMargin of 200.
            params.leftMargin = tabViewRight + tabStrip.getTabTotalWidth();

            // 放到最后一个标签的右上角
            // 红点Y位置：距离状态栏8dp
            params.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(8);

            tabRedDotView.setLayoutParams(params);
            // Visibility follows the configured rules rather than the caller, so a later layout
            // can hide the dot again.
            if (isRedDotShowable()) {
                showRedDot();
            } else {
                hideRedDot();
            }


            LOG.I("OnlineCoverView", "简化版调整红点位置完成:");
            LOG.I("OnlineCoverView", "  TabView位置=(" + tabViewRight + "," + tabViewTop + "), 大小=" + tabViewWidth + "x" + tabViewHeight);

        } catch (Exception e) {
            LOG.E("OnlineCoverView", "调整红点位置失败", e);
        }
    }

    /**
     * The work is posted so it runs on the UI thread after the current pass. The null check means
     * only the first call builds the badge.
     */
    private void showWelfareCoupon() {
        try {
            OnlineCoverView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (welfareCouponView != null) {
                        LOG.I("OnlineCoverView", "已经存在福利商城优惠券，则不再new");
                        return;
                    }

                    LOG.I("OnlineCoverView", "开始创建福利商城优惠券，添加到TabStripView区域");

                    try {

                        // 创建优惠券视图
                        welfareCouponView = new TextView(context);
                        Drawable drawable = APP.getResources().getDrawable(R.drawable.welfare_slidingtab_shape_coupon);
                        welfareCouponView.setBackground(drawable);

                        // 设置LayoutParams - 自适应尺寸
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Text comes from the ad config; it is empty when no config or key exists.
                        welfareCouponView.setText(getMallRedText());
                        welfareCouponView.setTextColor(Color.WHITE);
                        welfareCouponView.setTypeface(null, Typeface.BOLD);
                        welfareCouponView.setTextSize(10);
                        // 设置padding参数
                        final int padding = Util.dipToPixel2(2);
                        welfareCouponView.setPadding(Util.dipToPixel2(8), padding, Util.dipToPixel2(8), padding);
                        // These margins are overwritten by adjustCouponPosition once the tab strip
                        // has a size.
                        params.gravity = Gravity.LEFT;
                        params.leftMargin = Util.dipToPixel2(160);
                        params.topMargin = Util.dipToPixel2(4);

                        // 初始隐藏
                        welfareCouponView.setVisibility(View.GONE);

                        OnlineCoverView.this.removeView(welfareCouponView);
                        // 添加到OnlineCoverView，而不是TabStripView
                        OnlineCoverView.this.addView(welfareCouponView, params);
                        LOG.I("OnlineCoverView", "福利商城红点已添加到OnlineCoverView，初始位置: leftMargin=" + params.leftMargin + ", topMargin=" + params.topMargin + ", 大小=" + params + "x" + params + ", 可见性=" + (welfareCouponView.getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE"));

                        // 调整优惠券位置
                        welfareCouponView.post(new Runnable() {
                            @Override
                            public void run() {
                                adjustCouponPosition();
                            }
                        });
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            });
        } catch (Exception e) {
            LOG.E("OnlineCoverView", "创建福利商城红点失败", e);
        }
    }
    /**
     * Same retry-and-place flow as the dot, with its own offsets. After placing, shouldShowCoupon
     * decides whether the badge shows or hides.
     */
    private void adjustCouponPosition() {
        if (welfareCouponView == null || tabStrip == null) {
            LOG.E("OnlineCoverView", "红点或TabView为null，无法调整位置");
            return;
        }

        try {
            // 获取TabView的位置和大小
            int tabViewRight = tabStrip.getLeft();
            int tabViewTop = tabStrip.getTop();
            int tabViewWidth = tabStrip.getWidth();
            int tabViewHeight = tabStrip.getHeight();

            // 验证必要参数
            if (tabViewWidth <= 0 || tabViewHeight <= 0) {
                LOG.E("OnlineCoverView", "TabView尺寸无效: " + tabViewWidth + "x" + tabViewHeight + "，延迟重试");
                welfareCouponView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustCouponPosition();
                    }
                }, 100);
                return;
            }

            // 更新优惠券位置
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) welfareCouponView.getLayoutParams();

            // Sits 5 dp further right than the dot. At density 3, that adds 15 px past the tab
            // total.
            params.leftMargin = tabViewRight + tabStrip.getTabTotalWidth()+ Util.dipToPixel2(5);

            // 放到最后一个标签的右上角
            // 优惠券Y位置：距离状态栏14dp
            params.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(14);

            welfareCouponView.setLayoutParams(params);
            if (shouldShowCoupon()) {
                showCouponIfReady();
            } else {
                hideCouponView();
            }


            LOG.I("OnlineCoverView", "简化版调整优惠券位置完成:");
            LOG.I("OnlineCoverView", "  TabView位置=(" + tabViewRight + "," + tabViewTop + "), 大小=" + tabViewWidth + "x" + tabViewHeight);

        } catch (Exception e) {
            LOG.E("OnlineCoverView", "调整优惠券位置失败", e);
        }
    }


    /**
     * 福利商城页面埋点
     */
    public static void sendMallPageTrack() {
        // Sends "get_welfaremall_content" with page, page type, position and top tab fields.
        // refreshRedDot calls it only when the pager has two pages; JSON errors are only printed.
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("page", "福利商城");
            eventObj.put("page_type", "welfaremall");
            eventObj.put("position", "福利商城");
            eventObj.put("top_tab", "福利商城");
            MineRely.sensorsTrack("get_welfaremall_content", eventObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 埋点统计
     */
    private static void trackMallContentClick() {
        // Sends "click_welfaremall_content" with the same four fields. Called from onPageSelected,
        // so it fires for both taps and swipes onto the mall page.
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("position", "福利商城");
            eventObj.put("page", "福利商城");
            eventObj.put("page_type", "welfaremall");
            eventObj.put("top_tab", "福利商城");
            SensorsDataHelper.trackEvent2("click_welfaremall_content", eventObj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * 初始化福利中心和福利商城TAB
     */
    private void initMallTabs() {
        // Builds the tab strip and pager. Page 0 is always mallPageContainer; page 1 is the ad
        // container, added only when the ad is showable.
        mallWebView.setPageTag("mall");
        mallPageEnabled = true;
        tabStrip = new TabStripView(context);
        tabStrip.setTabPaddingLR(Util.dipToPixel2(12));
        tabStrip.setPadding(Util.dipToPixel2(12), 0, 0, 0);//前面还要留白
        tabStrip.setDrawCenter(true);//把指示器居中
        // Used as the tab strip's height when it is added below.
        int scrollOffset = tabHeight;
        mallContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mallContainer.setLayoutParams(params);

        pager = new ZYViewPager(context);
        // Swiping stays off while only one page exists; the mall branch turns it on.
        pager.setCanScroll(false);
        // 福利中心总是显示，福利商城按广告配置显示
        showMall = shouldShowMallAd();

        // 页面元数据（标题和视图）
        List<String> titles = new ArrayList<>();
        titles.add("福利中心");

        List<View> views = new ArrayList<>();
        views.add(mallPageContainer);


        // 第二页 - 福利商城
        if (showMall) {
            bindJavascriptAction();
            pager.setCanScroll(true);
            // The ad view is wrapped in a transparent container. A top image of tab height plus
            // status bar height is laid over its top edge.
            View adView = mallAdView.getAdView(null);
            FrameLayout mallWebContainer = new FrameLayout(context);
            mallWebContainer.setBackgroundColor(Color.TRANSPARENT);
            mallWebContainer.addView(adView);
            titles.add("福利商城");
            mallTabTopImage = new ImageView(getContext());

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabHeight + Util.getStatusBarHeight());
            mallTabTopImage.setLayoutParams(param);
            mallTabTopImage.setVisibility(View.VISIBLE);
            mallTabTopImage.setBackgroundResource(R.drawable.bg_web_converview_tab2_top);
            mallWebContainer.addView(mallTabTopImage);
            views.add(mallWebContainer);
        }
        // Titles and views are parallel lists, so title index i names page i.
        final MallPagerAdapter pagerAdapter = new MallPagerAdapter(views, titles);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive while the other is shown.
        pager.setOffscreenPageLimit(2);

        // 按配置默认定位到福利商城
        if (showMall) {
            // When config asks for it, the pager opens on the mall page. That counts as a click,
            // and setting the first-show flag makes isRedDotShowable return false while the user
            // starts there.
            if (AdUtil.getIsGoToWelfareMall()) {
                pager.setCurrentItem(1, false);
                lastClickTime = System.currentTimeMillis();
                LOG.D("OnlineCoverView", "默认定位到福利商城 - clickRedDotTime = " + lastClickTime);
                LOG.D("OnlineCoverView", "默认定位到福利商城 - isFirstShowRedDot to true");
                MallRedDotStats.isFirstShowRedDot = true;
            }
        }

        // An indicator height of 0 hides the underline. The selected tab is told apart only by
        // being bold and 20 sp instead of 16 sp.
        tabStrip.setIndicatorHeight(0);
        tabTextColor = Color.BLACK;
        tabStrip.setTextTabSelectedColor(Color.BLACK);
        tabStrip.setTextTabColor(Color.BLACK);
        tabStrip.setTabPaddingLR(Util.dipToPixel2(10));//设置tab间距
        // 设置Tab样式和资源
        tabStrip.setTextTabStyle(Typeface.NORMAL);
        tabStrip.setTextTabSelectedStyle(Typeface.BOLD);
        tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
        tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
        mallPageContainer.setBackgroundColor(Color.TRANSPARENT);
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                return pagerAdapter.getPageTitle(position).toString();
            }
        });
        tabStrip.setViewPager(pager);
        // A tap switches pages with animation. On the mall tab it clears the badge only when the
        // rules would show it; on the welfare center tab it clears the first-show flag.
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStrip, int pos) {
                // 设置ViewPager为当前选中页
                pager.setCurrentItem(pos, true);

                if (pos == TAB_INDEX_MALL) {
                    if (isRedDotShowable()) {
                        // 处理Tab点击事件
                        onMallTabClicked();
                    }
                } else if (pos == TAB_INDEX_WELFARE_CENTER) {
                    // 选中福利中心时清除首次标记，避免影响后续红点显示
                    if (MallRedDotStats.isFirstShowRedDot) {
                        LOG.D("OnlineCoverView", "onTabClick - pos = 0 ,WelfareMallRedDotManager.isFirstShowRedDot set it to false");
                        MallRedDotStats.isFirstShowRedDot = false;
                    }
                }
                lastTabIndex = pos;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当切换到福利商城页面时，触发广告加载
                if (position == TAB_INDEX_MALL) {

                    loadMallAd();

                    tabStrip.setTextTabSelectedColor(Color.BLACK);
                    tabStrip.setTextTabColor(Color.BLACK);

                    // 切换页面的时候发送点击监控
                    trackMallContentClick();

                    if (isRedDotShowable()) {
                        // 处理Tab点击事件
                        onMallTabClicked();
                    }
                } else {
                    // 切换到福利中心时，确保第一次显示标记为false，避免影响后续红点显示
                    if (position == TAB_INDEX_WELFARE_CENTER && MallRedDotStats.isFirstShowRedDot) {
                        LOG.D("OnlineCoverView", "position == TAB_INDEX_WELFARE_CENTER && WelfareMallRedDotManager.isFirstShowRedDot set it to false");
                        MallRedDotStats.isFirstShowRedDot = false;
                    }
                    // Restores the stored text color and full opacity, which the scroll callback
                    // may have changed.
                    tabStrip.setTextTabSelectedColor(tabTextColor);
                    tabStrip.setTextTabColor(tabTextColor);
                    tabStrip.setAlpha(1f);
                }
                lastTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mallContainer.addView(pager);
        mallContainer.setBackgroundColor(Color.WHITE);
        pager.setBackgroundColor(Color.TRANSPARENT);

        // Added after the cover web view, so the pager covers it. The strip is added next and
        // draws over the pager.
        addView(mallContainer);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scrollOffset);
        // The strip sits just below the status bar and is tabHeight tall.
        layoutParams.setMargins(0, Util.getStatusBarHeight(), 0, 0);
        addView(tabStrip, layoutParams);
        LOG.D("eye_catch_log", "OnlineCoverView --- isShowMall = " + showMall);
        // The badge is built here only when the mall shows and needShowEffect is false; otherwise
        // showRedDotIfNeeded builds it later.
        if (showMall) {// 只有当广告显示时才需要创建红点
            if (!MallRedDotStats.needShowEffect) {
                if (isTextRedDotStyle()) {
                    showWelfareCoupon();
                } else {
                    showRedDotView();
                }
            } else {
                LOG.D("eye_catch_log", "OnlineCoverView --- isShowMall isNeedShowEffect is true,so no show red dot");
            }
        }
    }

    /**
     * 创建并配置福利商城红点，将其添加到TabStripView区域
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void showRedDotView() {
        // Makes a 6 dp dot anchored top-left, added GONE to this view and placed after layout by
        // adjustRedDotPosition.
        try {

            LOG.I("OnlineCoverView", "开始创建福利商城红点，添加到TabStripView区域");
            tabRedDotView = new View(context);
            Drawable drawable = APP.getResources().getDrawable(R.drawable.slidingtab_shape_red_point);
            tabRedDotView.setBackgroundDrawable(drawable);

            int size = Util.dipToPixel2(6);
            // 设置LayoutParams - 固定尺寸
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = Util.dipToPixel2(160);
            params.topMargin = Util.dipToPixel2(4);

            // 初始隐藏
            tabRedDotView.setVisibility(View.GONE);

            addView(tabRedDotView, params);
            LOG.I("OnlineCoverView", "福利商城红点已添加到OnlineCoverView，初始位置: leftMargin=" + params.leftMargin + ", topMargin=" + params.topMargin + ", 大小=" + size + "x" + size + ", 可见性=" + (tabRedDotView.getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE"));

            // 调整红点位置
            tabRedDotView.post(new Runnable() {
                @Override
                public void run() {
                    adjustRedDotPosition();
                }
            });
        } catch (Exception e) {
            LOG.E("OnlineCoverView", "创建福利商城红点失败", e);
        }
    }

    /**
     * 隐藏福利商城优惠券
     */
    public void hideCouponView() {
        // Hides the text badge at once, with no fade.
        if (welfareCouponView == null) return;

        // 检查是否使用动效
        if (isUseMotionEffect()) {
            welfareCouponView.setVisibility(View.GONE);
        } else {
            welfareCouponView.setVisibility(View.GONE);
        }
    }

    public boolean isWelfareMallEnabled() {
        return welfareMallEnabled;
    }

    /**
     * Caches the home item so setMenuState can toggle it later. It needs the toolbar menu inflated
     * by initToolbar.
     */
    public void updateHomeMenuItem() {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
        MenuItem homeItem = toolbar.getMenu().findItem(R.id.menu_online_coverview_home_id);
        this.homeMenuItem = homeItem;
        homeItem.setVisible(menuState == 0);
    }

    public boolean isShowMall() {
        return showMall;
    }

    /**
     * 判断是否应该展示小红点
     *
     * @return
     */
    public boolean isRedDotShowable() {
        // Returns true only when all of these hold: the mall shows, config exists, the show key is
        // 1, the first-show flag is clear, the maximum is positive and today's count is below it.
        // Missing keys default to -1 and so give false. Example: a maximum of 3 with 2 shown today
        // gives true, and 3 shown gives false.
        if (!showMall) {
            LOG.E("OnlineCoverView", "福利商城不展示");
            return false;
        }
        Bundle bundle = AdUtil.getMallRedDotTractic();
        if (bundle == null) {
            LOG.E("OnlineCoverView", "没有获取到广告插件的配置");
            return false;
        }
        // param_show_mall_show_reddot 是否显示福利商城小红点（1显示）
        int isShowMallShowRedDot = bundle.getInt("param_show_mall_show_reddot", -1);
        LOG.E("OnlineCoverView", "配置是否显示红点：" + isShowMallShowRedDot);
        if (isShowMallShowRedDot != 1) {
            return false;
        } else {
            // 默认进入到福利商城时不显示红点
            if (MallRedDotStats.isFirstShowRedDot) {
                LOG.E("OnlineCoverView", "默认进入到福利商城 WelfareMallRedDotManager.isFirstShowRedDot = " + MallRedDotStats.isFirstShowRedDot);
                return false;
            }
            // param_show_mall_show_reddot_number 配置小红点展示的最大次数
            int maxRedDot = bundle.getInt("param_show_mall_show_reddot_number", -1);
            LOG.E("OnlineCoverView", "配置显示红点最大次数：" + maxRedDot);
            if (maxRedDot <= 0) return false;
            // 获取当日小红点已经展示的次数
            int todayShowNumber = MallRedDotStats.todayShowCount();
            LOG.E("OnlineCoverView", "今日已展示次数：" + todayShowNumber);
            if (todayShowNumber >= maxRedDot) {
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean shouldShowCoupon() {
        // The coupon needs the dot rules, the text style and a clear first-show flag all at once.
        return isRedDotShowable() && isTextRedDotStyle() && !MallRedDotStats.isFirstShowRedDot;
    }

    /**
     * 隐藏福利商城红点
     */
    public void hideRedDot() {
        if (tabRedDotView == null) return;
        tabRedDotView.setVisibility(View.GONE);
    }

    /**
     * 初始化覆盖层
     *
     * @param isInitImageMenu       是否初始化顶部工具条
     * @param supportsPullToRefresh 是否支持下拉刷新
     */
    public void initView(boolean isInitImageMenu, boolean supportsPullToRefresh) {
        // Always uses the back-arrow style.
        boolean isInitBottom = false;
        initWebViewsSimple(isInitImageMenu, isInitBottom, supportsPullToRefresh);
    }

    /**
     * 初始化覆盖层的子view
     *
     * @param isInitImageMenu 是否初始化顶部工具条
     * @param isInitBottom    导航图标是否使用关闭样式
     */
    public void initWebViewsSimple(boolean isInitImageMenu, boolean isInitBottom, boolean supportsPullToRefresh) {
        // Always opaque.
        boolean transparent = false;
        initWebViews(isInitImageMenu, isInitBottom, supportsPullToRefresh, transparent);
    }

    /**
     * Order matters. The cover web view goes in first, and the mall web view is built before
     * either layout branch uses it.
     */
    public void initWebViews(boolean isInitImageMenu, boolean isInitBottom, boolean supportsPullToRefresh, boolean transparent) {
        //初始化封面WebView
        coverWebView = new NestedScrollWebView(context, supportsPullToRefresh);
        setWebViewBackground(coverWebView, transparent);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverWebView.setLayoutParams(layoutParams);
        addView(coverWebView);
        //初始化福利中心WebView
        mallWebView = new NestedScrollWebView(context, supportsPullToRefresh);
        setWebViewBackground(mallWebView, transparent);
        // Title changes from the mall web view arrive in onWebViewEvent.
        mallWebView.setWebViewEventListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mallWebView.setLayoutParams(params);


        webContainer = new LinearLayout(context);
        webContainer.setOrientation(LinearLayout.VERTICAL);

        if (isWelfareMallEnabled()) {
            mallWebView.setH5NativeAdInterface(new CustomWebView.IH5NativeAdInterface() {
                @Override
                public void onScrollAfterFling(int finalY, int scrollY, int dx, int dy) {
                    // The scroll callback's work is posted to the UI thread because it changes
                    // views.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Multiplying by 1.0f avoids integer division. With a 75 px threshold,
                            // scrollY 30 gives 0.4; the ratio caps at 1.
                            float alpha = scrollY * 1.0f / scrollThreshold;
                            if (alpha > 1) {
                                alpha = 1.0f;
                            }
                            // The ratio is scaled to 0 to 255 before the 0.55 check. Any positive
                            // scroll therefore takes the else branch; for example, scrollY 30
                            // gives 102, which becomes the mask's alpha.
                            alpha = alpha * 255;

                            if (alpha < 0.55f) {
                                resetTabStyle();
                                // A scrollY of exactly 0 clears the mask. A negative scrollY gives
                                // a nonzero value under 0.55, which makes the mask fully opaque.
                                if (alpha != 0) {
                                    headerMaskView.getBackground().setAlpha(255);
                                } else {
                                    headerMaskView.getBackground().setAlpha(0);
                                }
                            } else {
                                headerMaskView.getBackground().setAlpha((int) alpha);
                                tabStrip.setAlpha(alpha);

                                tabStrip.setTextTabSelectedColor(Color.BLACK);
                                // 0xd9000000 is black at about 85 percent opacity, so unselected
                                // tabs look lighter than the selected one.
                                tabStrip.setTextTabColor(0xd9000000);
                                tabTextColor = Color.BLACK;
                            }
                        }

                        private void resetTabStyle() {
                            tabStrip.setAlpha(1.0f);
                            tabStrip.setTextTabSelectedColor(Color.BLACK);
                            tabStrip.setTextTabColor(Color.BLACK);
                        }
                    });

                }
            });

            mallPageContainer = new FrameLayout(context);
            mallPageContainer.addView(mallWebView);
            mallTabInitialized = true;

            // Mall mode forces both web views transparent, whatever the transparent argument says,
            // so the backgrounds behind them show.
            setWebViewBackground(mallWebView, true);
            setWebViewBackground(coverWebView, true);

            // The mask spans the status bar plus the tab strip and starts fully clear; the null
            // check covers a drawable that failed to load.
            headerMaskView = new View(getContext());

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabHeight + Util.getStatusBarHeight());

            headerMaskView.setLayoutParams(params2);
            headerMaskView.setBackgroundResource(R.drawable.bg_web_converview_tab1_top);
            if (headerMaskView.getBackground() != null) {
                headerMaskView.getBackground().setAlpha(0);
            }
            // Added after the web view so it draws over the top of the page.
            mallPageContainer.addView(headerMaskView);
            // Must run after mallPageContainer and headerMaskView are built, since it puts the
            // container into the pager.
            initMallTabs();
        } else {
            // Without the mall flag, initToolbar inserts the toolbar above the web view before the
            // container is added over the cover web view.
            webContainer.addView(mallWebView);
            initToolbar(isInitImageMenu, isInitBottom);
            addView(webContainer);
        }

    }

    /**
     * 刷新福利商城红点状态
     */
    public void refreshRedDot() {
        // Loads the ad if the mall page is current, sends the page event when two pages exist, and
        // applies the ten-minute rule.
        loadMallAd();
        if (this.mallPageEnabled) {
            if (this.pager != null) {
                PagerAdapter adapter = this.pager.getAdapter();
                if (adapter != null && adapter.getCount() == 2) {
                    sendMallPageTrack();
                }
            }

            LOG.D("OnlineCoverView", "click_time:" + lastClickTime);

            // 有点击时间记录且上次不在福利商城tab
            if (lastClickTime > 0 && lastTabIndex != TAB_INDEX_MALL) {
                long timeDiff = System.currentTimeMillis() - lastClickTime;// 距离上次点击时间
                LOG.D("OnlineCoverView", "interval:" + timeDiff);
                // 只有时间间隔大于FTRESHTIME（600s）才继续显示红点
                LOG.D("OnlineCoverView", "interval 需要大于 FTRESHTIME = " + FRESH_TIME + " 才会继续展示红点");
                if (isRedDotShowable() && timeDiff > FRESH_TIME) {
                    if (isTextRedDotStyle()) {
                        showCouponIfReady();
                    } else {
                        // 显示红点
                        showRedDot();
                    }
                } else {
                    if (isTextRedDotStyle()) {
                        hideCouponView();
                    } else {
                        hideRedDot();
                    }
                }
            }
        }
    }

    /**
     * Changes only the icon drawable's visible flag, not the view's visibility.
     */
    public void setNavigationIconVisible(int visibility) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(visibility == View.VISIBLE, true);
        }
    }

    /**
     * 移除动态视图
     */
    public void removeTrendsView() {
        // Stops the animation, hides the view, detaches click tracking and removes it from the
        // toolbar. Nulling the field makes repeated calls do nothing.
        if (redDotTrendsView != null) {
            redDotTrendsView.endAnim();
            redDotTrendsView.setVisibility(GONE);
            FloatClickTracker.detachView(redDotTrendsView);
            toolbar.removeView(redDotTrendsView);
            redDotTrendsView = null;
        }
    }

    /**
     * 判断 福利商城小红点是否展示显示<br/> false--显示图片   true--显示文本信息
     *
     * @return
     */
    public boolean isTextRedDotStyle() {
        // With no mall or no config this returns false, which selects the dot style.
        if (!showMall) {
            LOG.E("OnlineCoverView", "福利商城不展示");
            return false;
        }
        Bundle bundle = AdUtil.getMallRedDotTractic();
        if (bundle == null) {
            LOG.E("OnlineCoverView", "没有获取到广告插件的配置");
            return false;
        }
        boolean useTextStyle = bundle.getBoolean("param_reddot_show_style", false);
        LOG.D("OnlineCoverView", "isUseTextStyle：" + useTextStyle);
        return useTextStyle;
    }

    /**
     * 判断是否使用动效 true--使用   false--不使用
     *
     * @return
     */
    public boolean isUseMotionEffect() {
        // Defaults to false, so showCouponIfReady shows the badge without animation.
        if (!showMall) {
            LOG.E("OnlineCoverView", "福利商城不展示");
            return false;
        }
        Bundle bundle = AdUtil.getMallRedDotTractic();
        if (bundle == null) {
            LOG.E("OnlineCoverView", " 没有获取到广告插件的配置");
            return false;
        }
        boolean useMotionEffect = bundle.getBoolean("param_show_red_dot_motion_effect", false);
        LOG.D("OnlineCoverView", "isUseMotionEffect：" + useMotionEffect);
        return useMotionEffect;
    }

    /**
     * 在界面退出的时候释放资源
     */
    public void release() {
        // Resets the click time here and in the shared manager, so a later view does not apply the
        // ten-minute interval from this one.
        context = null;
        lastClickTime = 0;
        WelfareTabRedDotShowCountManager.INSTANCE.setClickTime(0);
    }

    public ProgressWebView getMallWebView() {
        return mallWebView;
    }

    public NestedScrollWebView getCoverWebView() {
        return coverWebView;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    public ZYViewPager getViewPager() {
        return pager;
    }

    /**
     * Returns an empty string when the config or the "mall_show_red_text" key is missing.
     */
    public String getMallRedText() {
        Bundle bundle = AdUtil.getMallRedDotTractic();
        if (bundle == null) {
            LOG.E("OnlineCoverView", "没有获取到广告插件的配置");
            return "";
        } else {
            // 获取 文本样式下的 文案配置
            String text = bundle.getString("mall_show_red_text", "");
            return text;
        }
    }

    /**
     * 显示福利商城红点
     */
    public void showRedDot() {
        // Checks the rules again, so a direct call cannot show the dot when they fail.
        // bringToFront keeps it above the pager and strip.
        if (tabRedDotView == null) return;

        if (!isRedDotShowable()) return;// 规则检查

        // 显示红点
        tabRedDotView.setVisibility(View.VISIBLE);
        tabRedDotView.bringToFront();
    }


    public void setEventListener(OnCoverActionListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 禁用 mallWebView 父容器拦截触摸事件
     *
     * @param disallowIntercept
     */
    public void requestDisallowIntercept(boolean disallowIntercept) {
        // In mall mode the parent is mallPageContainer, so this controls whether it and its
        // ancestors intercept touches.
        if (showMall) {
            mallWebView.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 设置是否需要显示阴影
     *
     * @param shadowVisible 是否需要显示阴影
     */
    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
        // Forces dispatchDraw to run again so the shadow appears or disappears.
        invalidate();
    }

    /**
     * 设置福利中心下拉刷新
     *
     * @param isEnable
     */
    public void setMallPullRefresh(boolean isEnable) {
        mallWebView.setPullRefreshEnabled(isEnable);
    }

    /**
     * 如果需要显示优惠券，则显示
     */
    public void showCouponIfReady() {
        // Needs the badge already built by showWelfareCoupon. It then scales the badge in or shows
        // it at once, according to the motion-effect setting.
        if (welfareCouponView == null) return;
        if (!shouldShowCoupon()) return;
        // 检查是否使用动效
        if (isUseMotionEffect()) {
            animateCouponIn();
        } else {
            welfareCouponView.setVisibility(View.VISIBLE);
            welfareCouponView.bringToFront();
        }
    }

    /**
     * 设置福利商城的滑动偏移
     *
     * @param offset
     */
    public void setMallScrollOffset(int offset) {
        mallWebView.setScrollOffset(offset);
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
        // Applies at once only after updateHomeMenuItem has cached the item; otherwise the state
        // waits for that call.
        if (homeMenuItem != null) {
            homeMenuItem.setVisible(menuState == 0);
        }
    }

    /**
     * 绘制阴影
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after the children, so it lies over the top of the web content.
        super.dispatchDraw(canvas);
        if (toolbar != null && toolbar.getVisibility() == VISIBLE && shadowVisible && shadowDrawable != null) {
            shadowDrawable.draw(canvas);
        }
    }

    public boolean isMallTabInitialized() {
        return mallTabInitialized;
    }

    /**
     * 设置刷新时下拉距离
     */
    public void updateRefreshOffset() {
        // Offsets the pull-to-refresh indicator below the tab strip in mall mode. Example at
        // density 3 with a 150 px strip and 72 px status bar: start 237, end 297. Otherwise it
        // sits just under the status bar.
        if (isWelfareMallEnabled()) {
            mallWebView.setProgressViewOffset(true, tabHeight + PluginRely.getStatusBarHeight() + Util.dipToPixel2(5), tabHeight + PluginRely.getStatusBarHeight() + Util.dipToPixel2(25));
        } else {
            getMallWebView().setProgressViewOffset(true, PluginRely.getStatusBarHeight(), PluginRely.getStatusBarHeight() + Util.dipToPixel(getContext(), 20));
        }
    }

    public PlayTrendsView getTrendsView() {
        return redDotTrendsView;
    }

    /**
     * 展示福利商城的入口
     */
    public void showRedDotIfNeeded() {
        // Builds the badge of the configured style and clears needShowEffect, which initMallTabs
        // checked when it skipped building it.
        if (showMall) {
            if (isTextRedDotStyle()) {
                LOG.D("eye_catch_log", "OnlineCoverView --- toShowEffect isUseTextStyle to show welfareCouponView");
                showWelfareCoupon();
            } else {
                showRedDotView();
                LOG.D("eye_catch_log", "OnlineCoverView --- toShowEffect isUseTextStyle to show red dot");
            }
            MallRedDotStats.needShowEffect = false;
        }
    }

    /**
     * 给福利商城添加滑动监听器
     *
     * @param listener
     */
    public void setMallScrollListener(ProgressWebView.MallScrollListener listener) {
        mallWebView.addScrollListener(listener);
    }


    /**
     * 加载URL
     *
     * @param url
     */
    public void loadUrl(String url) {
        mallWebView.loadUrl(url);
    }


    /**
     * 为了让阴影显示正确，需要调整toolbar的shadow的绘制范围
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (toolbar != null && shadowDrawable != null) {
            // The shadow band spans the full width, from the toolbar's bottom edge down by
            // shadowHeight.
            shadowDrawable.setBounds(0, toolbar.getMeasuredHeight(), getMeasuredWidth(), toolbar.getMeasuredHeight() + shadowHeight);
        }
    }


    /**
     * Web页面事件监听 来自{@link NestedScrollWebView#setWebViewEventListener(OnWebViewEventListener)}
     * 、{@link ProgressWebView#setWebViewEventListener(OnWebViewEventListener)}
     *
     * @param view      {@link CustomWebView}
     * @param event
     * @param arguments
     */
    @Override
    public void onWebViewEvent(CustomWebView view, int event, Object arguments) {
        // Only title changes are handled. Empty titles and titles containing the filtered domain
        // string are ignored, so the toolbar keeps its previous title.
        switch (event) {
            case EVENT_TITLE_CHANGED:
                String title = (String) arguments;
                if (!TextUtils.isEmpty(title) && !title.contains("torbedor.com")) {
                    toolbar.setTitle(title);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives ACTION_NAVIGATION or ACTION_MENU_CLICK, each with a null object.
     */
    public interface OnCoverActionListener {
        /**
         * 通知接口
         */
        void onCoverAction(OnlineCoverView view, int action, Object obj);
    }

    /**
     * Page indexes match the order in which initMallTabs adds views: the welfare center is 0 and
     * the mall is 1.
     */
    public final static int TAB_INDEX_WELFARE_CENTER = 0;
    public final static int TAB_INDEX_MALL = 1;
    public final static int FLAG_8 = 8;
    public final static int FLAG_16 = 16;
    public final static int FLAG_32 = 32;


}
