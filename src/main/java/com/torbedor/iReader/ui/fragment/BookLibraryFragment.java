/*
 * Runs the book-store screen. A ViewPager of channel pages is backed by ChannelPagerAdapter and
 * mirrored by a TabStripView. The toolbar's background alpha, whole-view alpha, tab text colors,
 * search-icon tint and search-area alpha all follow the current page's ILibraryTabLinkageItem,
 * both while it scrolls and while the pager is swiped between two pages. Several overlays are
 * coordinated around the pager: the operate float and its pendant dialog, the cold-open
 * continue-reading pop, a recommend guide gated by a countdown, the new-user welfare dialog and a
 * phone-state permission prompt. Lifecycle calls, back presses, results and the Handler are
 * forwarded to the adapter's current child fragment. Messages and broadcasts rebuild the channel
 * list through updateChannels or switch the toolbar between its light theme and the dark
 * short-play theme.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.dj.cihuai.tracker.FloatClickTracker;
import com.torbedor.app.shortplay.player.provider.FeedProviderImpl;
import com.torbedor.app.shortplay.player.utils.Utils;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.PermissionTracker;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.DefaultAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.bean.ColdOpenContinueReadConfig;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView3;
import com.torbedor.iReader.bookshelf.coldread.ColdReadHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NaviManager;
import com.torbedor.iReader.bookshelf.ui.view.ChapListCallback;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginPathUtil;
import com.torbedor.iReader.read.TtsNew.utils.TtsDrawableUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.dialog.SurpriseRedPacketPresenter;
import com.torbedor.iReader.read.task.dialog.NewUserTaskDialogHelper;
import com.torbedor.iReader.read.ui.ReadTimeChecker;
import com.torbedor.iReader.recommend.presenter.RecommendManager;
import com.torbedor.iReader.recommend.presenter.RecommendTipsHelper;
import com.torbedor.iReader.recommend.util.CountdownTimer;
import com.torbedor.iReader.thirdplatform.push.OppoPushAgent;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fetcher.OperateInfo;
import com.torbedor.iReader.ui.fetcher.OperateManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnPullDownListener;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.OnTabColorChangeListener;
import com.torbedor.iReader.ui.window.ITransformDialogDismiss;
import com.torbedor.iReader.ui.window.TransformDialogToPendantDialog;
import com.torbedor.iReader.widget.novelrecommend.RecommendTipsView;
import com.torbedor.iReader.widget.novelrecommend.RecommendTipsDialog;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter is created in the constructor, so mPresenter already exists when onViewCreated
 * calls into it. Most UI fields stay null until onViewCreated binds them.
 */
public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter> {

    /**
     * Static, so the flag is shared by every instance of this fragment. onChannelPageChanged uses
     * it as an edge detector: the show/hide messages 11001 and 11002 go out only when the flag
     * actually flips.
     */
    public static boolean isVideoChannelShow;
    private EmptyUI emptyPage;
    private static final long animationDelay = 500;
    // 倒计时结束后尝试展示推荐引导
    public static final long GUIDE_COUNTDOWN_MILLIS = 10000L;
    /**
     * Kept as one final instance so that onDestroyView can remove the same object that
     * setupRecommendTips registered with RecommendManager. When a recommend task completes, it
     * hides any tips currently showing.
     */
    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = () -> hideRecommendTips();
    /**
     * Stays null when the guide is already completed or not configured at setup time. In that case
     * onDestroyView has nothing to unregister.
     */
    private PluginRely.IRecommendTaskWrapper.UserStateCallback userStateCallback;
    private DefaultAccountChangeCallback accountListener;
    TabStripView tabStrip;
    /**
     * The linkage item whose pull-down, scroll and color listeners are currently attached.
     * switchTabItem clears those listeners before it replaces the item, so a page that is no
     * longer current cannot keep driving the toolbar.
     */
    private ILibraryTabLinkageItem currentTabItem;
    /**
     * The toolbar background. Its alpha is mirrored in toolBarAlpha by setMainTabDrawableAlpha,
     * and that mirror is what the 127 threshold checks read.
     */
    private MainTabDrawable mainTabDrawable;
    /**
     * Cancelled whenever colors are applied directly (during swipes and on tab color changes), so
     * a finishing animation cannot overwrite newer colors.
     */
    private ValueAnimator colorAnimator;
    private ChannelPagerAdapter channelAdapter;
    // 工具栏高度，用于计算滚动 alpha
    private int toolBarHeight;
    private ColdOpenBookPopView3 coldOpenPopView3;
    /**
     * Set on a tab click that changes the page. onPageSelected reads it to report "click" rather
     * than "slide", then resets it to false.
     */
    private boolean tabClicked;
    // 缓存当前selected/unselected颜色
    private int tabSelectedColor = 0xFF333333;
    /**
     * The current page's own palette. It is applied while the toolbar background is mostly
     * transparent (toolBarAlpha below 127).
     */
    private int tabUnselectedColor = 0x80333333;
    // 默认selected/unselected颜色
    private int defaultTabSelectedColor = 0xFF333333;
    /**
     * Palette used once the toolbar background is at least half opaque, and whenever no tab item
     * exists. initTabStrip and applyDarkTheme overwrite these values.
     */
    private int defaultTabUnselectedColor = 0x80333333;
    // ===== 根布局 =====
    ViewGroup rootView;
    // ===== 顶部工具栏 =====
    private ViewGroup toolBar;
    // 导航栏alpha（影响Drawable滚动的渐变背景透明度）
    private int toolBarAlpha;
    ValueAnimator barAnimator;
    /**
     * Drives toolBarAlpha toward the current page's scroll alpha after a page switch. Any scroll
     * event from the page cancels it, so real scroll positions win.
     */
    private ValueAnimator alphaAnimator;
    // 当前 tab 是否收起工具栏
    boolean toolBarRetrenched;
    // ===== 搜索区 =====
    ViewGroup toolSearchLayout;
    ImageView searchIcon;
    //分类布局
    private LinearLayout classifyHistoryLayout;
    private LinearLayout searchButtonLayout;
    private LinearLayout classifyLayout;
    private LinearLayout readHistoryLayout;
    private ImageView classifyIcon;
    private TextView classifyText;
    private ImageView readHistoryIcon;
    private TextView readHistoryText;
    private TextView searchWordText;// 小说名
    // ===== 内容区 =====
    private ViewPager channelViewPager;

    /**
     * Records whether the float was visible before the feed channel hid it. On leaving the feed
     * channel it decides whether to restore the float, and it is then reset.
     */
    boolean needResetFloatVisible;
    private ColdOpenBookPopView coldOpenPopView;
    private ViewGroup coldParent;
    private ViewGroup recommendGuideContainer;
    private RecommendTipsView recommendTipsView;
    @Nullable
    private CountdownTimer guideCountdown;
    /**
     * Becomes true once the countdown has finished. Later triggers (an account switch, or the
     * 30-day guide completing) use it to retry showing the guide.
     */
    private boolean guideDue;
    /**
     * Set at the start of onDestroyView. onRecommendUserState checks it because the user-state
     * answer arrives asynchronously, possibly after the view is gone.
     */
    private boolean destroyed;
    private boolean welfarePopShown;
    /**
     * Created in onViewCreated, posted 2800 ms after a successful welfare check, and removed by
     * cancelWelfarePop.
     */
    private Runnable welfarePopRunnable;
    FrameLayout floatContainer;
    private float floatViewWidth;
    /**
     * True only while the scroll-to-top animation in reselectCurrentTab runs. A reselect during
     * that time takes the reload branch instead of starting a second animation.
     */
    private boolean scrollingToTop;

    /**
     * Removes the explanatory announcement view and reports the result. Device phone information
     * is initialized only when the permission was granted.
     */
    private PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            PermissionUtils.removePermissionView();
            PermissionTracker.trackPhoneStateResult(granted);
            if (granted) {
                DeviceInfor.initTelepone(APP.getAppContext());
            }
        }
    };

    /**
     * Setting the presenter here, before any view exists, lets onViewCreated call
     * mPresenter.loadSearchKeywords safely.
     */
    public BookLibraryFragment() {
        super();
        //初始化P层
        setPresenter(new BookLibraryPresenter(this));
    }

    /**
     * Replaces any earlier float container with a new 100x100dp FrameLayout anchored bottom-right,
     * with a 104dp bottom margin and a 2dp right margin. It is inserted at index childCount minus
     * 2, so the last two root children stay drawn above it; with 6 children it lands at index 4.
     * floatViewWidth stores the width plus horizontal margins, 102dp in pixels here.
     */
    final void addFloatView(View view) {
        FragmentActivity activity = getActivity();
        if (floatContainer != null) {
            rootView.removeView(floatContainer);
        }
        floatContainer = new FrameLayout(activity);
        floatContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int width = Util.dipToPixel2(100);
        int height = Util.dipToPixel2(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Util.dipToPixel2(104);
        params.rightMargin = Util.dipToPixel2(2);
        rootView.addView(floatContainer, rootView.getChildCount() - 2, params);
        floatViewWidth = width + params.leftMargin + params.rightMargin;
    }

    /**
     * Prompts only when all of these hold: the permission is not granted, the reminder keyed
     * "disagree_phone_state_time" is due, privacy was agreed, and SDK_INT is 28 or lower.
     * Otherwise it removes a leftover announcement view and reports the current grant state.
     * onResume calls it after 5 seconds and only if the fragment is still resumed.
     */
    private void checkPermission() {
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        boolean granted = PermissionUtils.isPermissionGranted("android.permission.READ_PHONE_STATE");
        if (!granted && PermissionUtils.isReminderDue("disagree_phone_state_time") && PrivacyDialogs.isUserAgreedPrivacy()
                && Build.VERSION.SDK_INT <= 28) {
            PermissionTracker.trackPhoneStateRequest();
            // The time is saved before any answer arrives, so the reminder interval counts from
            // this request whether the user accepts or refuses.
            PermissionUtils.saveDisagreeTime("disagree_phone_state_time");
            PermissionUtils.showPermissionAnnouncement(rootView, getString(R.string.request_phone_state_tip));
            // The system permission request runs only after the explanatory dialog is confirmed.
            // Request code 0 is used, and the result reaches permissionCallback.
            PermissionUtils.showPermissionDialog(permissions, new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.requestPermissionsWithCallback(permissions, 0, permissionCallback);
                }
            });
        } else if (PermissionUtils.permissionView != null) {
            PermissionUtils.removePermissionView();
            PermissionTracker.trackPhoneStateResult(granted);
        }
    }

    /**
     * 切换频道时处理短剧频道的显示与隐藏
     */
    private void onChannelPageChanged(int position) {
        // The channel type at the new position decides the branch. Swiping between two non-feed
        // pages, or between two feed pages, returns early because isVideoChannelShow already
        // matches.
        String pageTitle = channelAdapter.getChannelType(position);
        LOG.D(Utils.ZJJ_TAG, "onPageSelected position:" + position + ", pageTitle:" + pageTitle + ", mIsVideoChannelShow:" + isVideoChannelShow);
        // Captured only while the flag is still false. It therefore remembers the float's
        // visibility from before entering the feed channel, not the GONE state the feed branch
        // sets.
        if (floatContainer != null && !needResetFloatVisible) {
            needResetFloatVisible = floatContainer.getVisibility() == View.VISIBLE;
        }
        LOG.D("mlt", "notifyPagerChange needResetFloatVisible:" + needResetFloatVisible);
        if (TextUtils.equals(pageTitle, "feed")) {
            if (isVideoChannelShow) {
                return;
            }
            isVideoChannelShow = true;
            LOG.E(Utils.ZJJ_TAG, "BookLibrary APP.sendEmptyMessage(MSG.MSG_VIDEO_CHANNEL_SHOW)");
            // 11001 is the code this fragment's handleMessage treats as "short-play channel
            // shown". That handler switches to the dark toolbar when the fragment is resumed.
            APP.sendEmptyMessage(11001);
            // The float is hidden only if it was visible, so a float the user had closed stays
            // closed.
            if (floatContainer != null && needResetFloatVisible) {
                floatContainer.setVisibility(View.GONE);
            }
            setClassifyStyle(true);
        } else {
            if (!isVideoChannelShow) {
                return;
            }
            isVideoChannelShow = false;
            setClassifyStyle(false);
            // Leaving the feed channel clears the shared tab red-dot flag.
            MainTabConfig.isTabRedDotVisible = false;
            LOG.E(Utils.ZJJ_TAG, "BookLibrary APP.sendEmptyMessage(MSG.MSG_VIDEO_CHANNEL_HIDE)");
            APP.sendEmptyMessage(11002);
            if (floatContainer != null) {
                // The float is restored only if the feed branch hid it. The flag is then cleared
                // so the next entry captures visibility again.
                if (needResetFloatVisible) {
                    floatContainer.setVisibility(View.VISIBLE);
                }
                needResetFloatVisible = false;
            }
            // Stops feed playback once the feed page is no longer selected.
            FeedProviderImpl.INSTANCE.pausePlay();
        }
    }

    /**
     * 获取当前tab的颜色
     */
    private int getTabColor(ILibraryTabLinkageItem tabItem, boolean isSelectedColor) {
        // A null item means the page has no linkage view. The default palette is then returned,
        // which follows the current light or dark theme.
        if (tabItem == null) {
            // 返回默认颜色
            return isSelectedColor ? defaultTabSelectedColor : defaultTabUnselectedColor;
        }
        return isSelectedColor ? tabItem.getSelectedTabColor() : tabItem.getUnSelectedTabColor();
    }

    /**
     * Swaps the classify button between its immersive resources (video channel, about 85% white
     * text) and its normal resources (black text). It returns without changes if any bound view is
     * null or the fragment has no context, for example before onViewCreated.
     */
    private void setClassifyStyle(boolean videoChannel) {
        // 添加空值检查
        if (classifyHistoryLayout == null || classifyText == null || classifyIcon == null || classifyLayout == null || readHistoryText == null || readHistoryIcon == null || getContext() == null) {
            return;
        }

        int bgRes;
        int textColor;
        int classifyIconRes;

        if (videoChannel) {
            bgRes = R.drawable.bg_book_library_classify_immersion;
            textColor = 0xD9FFFFFF; // 文字颜色（半透明白色）
            classifyIconRes = R.drawable.icon_classify_immersion;
        } else {
            bgRes = R.drawable.bg_book_library_classify_normal;
            textColor = 0xFF000000; // 黑色
            classifyIconRes = R.drawable.icon_classify_normal;
        }
        Drawable bg = ContextCompat.getDrawable(getContext(), bgRes);
        // 应用分类样式
        classifyIcon.setImageResource(classifyIconRes);
        classifyText.setTextColor(textColor);
        classifyHistoryLayout.setBackground(bg);
    }

    /**
     * Gives the alpha of the search/classify area while swiping from one page to the next. Both
     * pages retrenched gives 0. Retrenched to normal fades in as progress. Normal to retrenched
     * fades out as 1 - progress, so 0.3 gives 0.7. Neither retrenched gives 1.
     */
    public float blendRetrenchProgress(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float progress) {
        boolean fromRetrench = isRetrenchTabItem(fromItem);
        boolean toRetrench = isRetrenchTabItem(toItem);
        if (fromRetrench) {
            if (toRetrench) return 0;
            return progress;
        }
        if (toRetrench) {
            return 1-progress;
        }
        return 1;
    }

    /**
     * 查找ViewTree中的TabItem
     */
    private ILibraryTabLinkageItem findTabItem(View view) {
        // Depth-first search that returns the first ILibraryTabLinkageItem in child order, or null
        // when the subtree has none.
        if (view instanceof ILibraryTabLinkageItem) {
            return (ILibraryTabLinkageItem) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ILibraryTabLinkageItem item = findTabItem(group.getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Reaches the base Handler directly, bypassing this class's getHandler override, which
     * otherwise returns the current child fragment's handler.
     */
    private Handler getSuperHandler() {
        return super.getHandler();
    }

    /**
     * The float view gets id_operate_float, which eventShowFloat later uses to find it. A click on
     * a time-challenge operation reports a window click; any other operation reports a BEvent
     * click plus a float-ad click. Both then open op.getImageUrl() as the target page in a new
     * activity. A close hides the container and records the operation's code segment as today's
     * close event.
     */
    final View createOperateFloatView(OperateInfo op) {
        ChapListCallback view = new ChapListCallback(getActivity());
        view.setId(R.id.id_operate_float);
        view.setOperateInfo(op);
        view.setOperateCallback(new ChapListCallback.OperateCallback() {

            @Override
            public void onFloatClick(ChapListCallback f, OperateInfo op) {
                if (op.isTimeChallenge()) {
                    eventTimeChallengeClick(op.getTitle());
                } else {
                    // 点击上报
                    Map<String, String> params = new HashMap<>();
                    params.put("page_type", "float_window");
                    params.put("page_key", "BookStore");
                    params.put("cli_res_type", "float_window");
                    params.put("cli_res_name", op.getSubtitle());
                    params.put("cli_res_id", String.valueOf(op.getPosition()));
                    params.put("block_type", "float_window");
                    params.put("block_name", op.getTitle());
                    params.put("block_id", String.valueOf(op.getPriority()));
                    BEvent.clickEvent(params, true, null);

                    // 神策点击事件上报
                    SensorsDataHelper.trackFloatAdClick("书城浮层", String.valueOf(op.getPosition()), String.valueOf(op.getPriority()), "浮层");
                }

                // Navigation happens after either kind of report. The destination comes from the
                // operation's image URL field.
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(getActivity(), op.getImageUrl(), bundle);
            }

            @Override
            public void onFloatClose(ChapListCallback f, OperateInfo op) {
                // Only the container is hidden; the float view itself stays inside it.
                floatContainer.setVisibility(View.GONE);
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", op.getRawCodeSegment());

                if (op.isTimeChallenge()) {
                    eventTimeChallengeClick("关闭");
                } else {
                    // 点击关闭上报
                    Map<String, String> params = new HashMap<>();
                    params.put("page_type", "float_window");
                    params.put("page_key", "BookStore");
                    params.put("cli_res_type", "close");
                    params.put("cli_res_name", op.getSubtitle());
                    params.put("cli_res_id", String.valueOf(op.getPosition()));
                    params.put("block_type", "float_window");
                    params.put("block_name", op.getTitle());
                    params.put("block_id", String.valueOf(op.getPriority()));
                    BEvent.clickEvent(params, true, null);

                    // 神策关闭事件上报
                    SensorsDataHelper.trackFloatAdClick("书城浮层", String.valueOf(op.getPosition()), String.valueOf(op.getPriority()), "关闭");
                }
            }
        });
        return view;
    }

    /**
     * 浮层曝光上报
     */
    private void eventShowFloat() {
        // Exposure is reported only when the container exists, is visible, and holds a float view
        // with operation info. Each missing piece returns silently. onResume and showFloatView
        // both call this.
        FrameLayout container = floatContainer;
        if (container == null) {
            return;
        }
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        ChapListCallback floatView = (ChapListCallback) floatContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }
        OperateInfo op = floatView.getOperateInfo();
        if (op == null) {
            return;
        }
        if (op.isTimeChallenge()) {
            // JSON errors are swallowed so that tracking cannot interrupt the UI path.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "浮窗");
                jsonObject.put("window_name", "时长挑战赛浮窗");
                SensorsDataHelper.trackEvent2("pop_window", jsonObject);
            } catch (Exception e) {
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("page_type", "float_window");
            params.put("page_key", "BookStore");
            params.put("cli_res_type", "expose");
            params.put("cli_res_name", op.getSubtitle());
            params.put("cli_res_id", String.valueOf(op.getPosition()));
            params.put("block_type", "float_window");
            params.put("block_name", op.getTitle());
            params.put("block_id", String.valueOf(op.getPriority()));
            BEvent.showEvent(params, false, null);
            SensorsDataHelper.trackFloatAdExposure("书城浮层", String.valueOf(op.getPosition()), String.valueOf(op.getPriority()));
        }
    }

    /**
     * The content is the operation title on a click, or the fixed close label when the float is
     * closed.
     */
    private void eventTimeChallengeClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "浮窗");
            jsonObject.put("window_name", "时长挑战赛浮窗");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    private void initOperateFloat() {
        // OperateManager is a singleton, so registration happens only while it reports not
        // initialized. Repeated onResume calls do not add duplicate listeners once it is
        // initialized.
        if (OperateManager.getInstance().isInitialized()) return;

        // Marked as requested before the listener is added. The callback object receives this
        // fragment so it can create and show float views.
        OperateManager.getInstance().setRequested(true);
        OperateManager.getInstance().addOperateListener(new BookLibraryFragment$PendantOperateCallback(this));
    }
    /**
     * 继续阅读显示弹窗
     *
     * @param topIndex
     */
    private void refreshContinueReadView(int topIndex) {
        // The presenter selects the item synchronously; showing the pop and applying the cover
        // happen on the UI thread. topIndex is 0 after the initial fetch, 1 on the hot-launch
        // broadcast, and 2 on returning from the reader.
        mPresenter.setCurrentItemById(topIndex);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.getCurrentItem();//获取当前的书籍数据
                //设置数据,刷新界面
                coldOpenPopView.setPresenter(mPresenter);
                coldOpenPopView.tryShow(topIndex);
                // 将封面设置ColdOpenBookPopView
                setupColdOpenBookCover();
            }
        });
    }

    /**
     * 拉取继续阅读的书籍
     */
    private void checkContinueReadView() {
        // Event 5 parses the response's "body" array into ColdOpenContinueReadConfig objects,
        // stores them in the presenter and shows index 0. Event 0 shows index 0 on the UI thread
        // without a new list. Other events do nothing. A parse failure inside the success branch
        // is rethrown as a RuntimeException.
        ColdReadHelper.fetchContinueReadConfig(new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... extras) {
                if (event != 0) {
                    if (event == 5) {
                        try {
                            String result = (String) data;
                            LOG.D("ContinueRead", "checkContinueReadView-result:" + result);
                            JSONArray body = new JSONObject(result).optJSONArray("body");
                            if (body != null) {
                                List<ColdOpenContinueReadConfig> books = new ArrayList<>();
                                // Each array element is re-serialized to a string and parsed on
                                // its own, so the list keeps the server's order.
                                for (int i = 0; i < body.length(); i++) {
                                    books.add(JSON.parseObject(body.get(i).toString(), ColdOpenContinueReadConfig.class));
                                }
                                mPresenter.setBookList(books);
                                refreshContinueReadView(0);
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coldOpenPopView.setPresenter(mPresenter);
                            mPresenter.setCurrentItemById(0);
                            coldOpenPopView.tryShow(0);
                            LOG.D("ContinueRead", "checkContinueReadView:event_on_error");
                        }
                    });
                }
            }
        });
    }

    /**
     * 页面滚动的时候， alpha的计算
     */
    public int getScrollAlpha(ILibraryTabLinkageItem tabItem) {
        if (tabItem == null) {
            return 0;
        }
        return Math.max(Math.min(tabItem.getCustomScrollY() * 255 / toolBarHeight, 255), 0);
    }

    /**
     * Called when the pendant dialog is about to dismiss, so the float appears where the dialog
     * animates to and its exposure is reported.
     */
    final void showFloatView() {
        floatContainer.setVisibility(View.VISIBLE);
        eventShowFloat();
    }

    // 切换工具栏明暗主题
    private void applyDarkTheme(boolean isDark) {
        // Writes both the default and the current cached colors, so later blends, animations and
        // null-item fallbacks use the themed palette. Dark uses white with 0xD9 (about 85%)
        // unselected; light uses black with the same alpha.
        int selectedColor, unselectedColor, searchButtonBgRes, searchTextColor, searchIconRes;

        if (isDark) {
            selectedColor = 0xFFFFFFFF;
            unselectedColor = 0xD9FFFFFF;
            searchButtonBgRes = R.drawable.shelf_search_layout_bg_style_dark_theme;
            searchTextColor = 0x59FFFFFF;
            searchIconRes = R.drawable.icon_shelf_search_new_dark_theme;
        } else {
            selectedColor = 0xFF000000;
            unselectedColor = 0xD9000000;
            searchButtonBgRes = R.drawable.shelf_search_layout_bg_style1;
            searchTextColor = 0x80333333;
            searchIconRes = R.drawable.icon_shelf_search_new;
        }

        defaultTabSelectedColor = selectedColor;
        tabSelectedColor = selectedColor;
        defaultTabUnselectedColor = unselectedColor;
        tabUnselectedColor = unselectedColor;

        searchButtonLayout.setBackgroundResource(searchButtonBgRes);
        searchWordText.setTextColor(searchTextColor);
        searchWordText.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, 0, 0);

        tabStrip.setTextTabColor(tabUnselectedColor);
        tabStrip.setTextTabSelectedColor(tabSelectedColor);

        // The tab strip cover is enabled only in the light theme.
        tabStrip.setShowCoverEnabled(!isDark);

    }

    private void trackSearchClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "搜小说");
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as userStateCallback. The guide is retried only when the 30-day guide reports
     * completion after the countdown has already finished.
     */
    private void onGuideStateChanged(boolean completed) {
        if (completed && guideDue) {
            retryShowRecommendGuide();
        }
    }

    private void setupColdOpenBookCover() {
        // Applies a 20dp horizontal margin to the cold-open container, but only when its parent
        // uses FrameLayout params. The default cover is set only if the drawable resolves to a
        // BitmapDrawable.
        int p = Util.dipToPixel2(20);
        ViewGroup coldFrame = coldParent;
        ViewGroup.LayoutParams tempParams = coldFrame.getLayoutParams();
        if (tempParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) tempParams;
            fl.rightMargin = p;
            fl.leftMargin = p;
            coldFrame.setLayoutParams(fl);
        }
        Drawable coverDrawable = TtsDrawableUtils.getDrawable(R.drawable.ic_read_end_default_cover_1);
        if (coverDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) coverDrawable).getBitmap();
            coldOpenPopView.setCover(bitmap);
        }
    }

    /**
     * Returns false and reports a failure when the bitmap is null or recycled, when the fragment
     * is not resumed, or when another global dialog is showing. It returns false without a report
     * when a pendant dialog is already showing. On success it shows the dialog aimed at the float
     * container, sets the global-dialog flag and schedules an auto-dismiss after 3000 ms.
     */
    final boolean showPendantDialog(Bitmap iconBitmap, OperateInfo opInfo) {
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "图片加载失败了");
            }
            String error = "图片加载失败了";
            reportPopFailure(opInfo, error);
            return false;
        }
        if (!mIsOnResume) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "书城页面退到后台了");
            }
            String error = "书城页面退到后台了";
            reportPopFailure(opInfo, error);
            return false;
        }

        if (GlobalFieldRely.isShowingGlobalDialog) {//弹窗互斥处理,处于弹窗展示时不展示弹窗
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "有全局弹窗在展示");
            }
            String error = "有全局弹窗在展示";
            reportPopFailure(opInfo, error);
            return false;
        }

        if (pendantDialog != null && pendantDialog.isShowing()) {//避免重复
            return false;
        }

        //创建转挂件弹窗，并展示
        pendantDialog = new TransformDialogToPendantDialog(getActivity(), iconBitmap, opInfo);
        pendantDialog.setSelfDismissListener(new ITransformDialogDismiss() {
            @Override
            public void beforeDismiss(boolean needAnim) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "弹窗 即将执行 onDismiss 展示挂件,需要执行动画：" + needAnim);
                }
                //弹窗消失
                showFloatView();
            }
        });
        pendantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the flag set after show(), releasing mutual exclusion with other
                // global dialogs.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        int[] targetLocation = new int[2];
        // The target is the float container's on-screen position offset by 16dp right and 8dp
        // down, where the dialog's animation ends.
        floatContainer.getLocationOnScreen(targetLocation);
        targetLocation[0] += Util.dipToPixel2(16);
        targetLocation[1] += Util.dipToPixel2(8);
        pendantDialog.setTargetLocation(targetLocation);
        pendantDialog.show();
        // Removing before posting keeps at most one pending auto-dismiss. onPause removes it and
        // onResume re-arms it.
        APP.getCurrHandler().removeCallbacks(dismissPopRunnable);
        APP.getCurrHandler().postDelayed(dismissPopRunnable, 3000);
        GlobalFieldRely.isShowingGlobalDialog = true;
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "弹窗 onShow");
        }
        return true;
    }

    private TransformDialogToPendantDialog pendantDialog;
    /**
     * Dismisses with animation only if the dialog is still showing when the 3-second delay
     * elapses.
     */
    private Runnable dismissPopRunnable = new Runnable() {
        @Override
        public void run() {

            if (pendantDialog != null && pendantDialog.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "触发延迟关闭弹窗");
                }
                pendantDialog.dismissWithAnim(true);//带动画关闭
            }
        }
    };

    /**
     * content_id is added only when operation info is available; the error message is always sent.
     */
    final void reportPopFailure(OperateInfo info, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "弹窗转挂件弹窗曝光失败");
            if (info != null) {
                jsonObject.put("content_id", info.getPriority());
            }
            jsonObject.put("err_msg", errorMsg);
            SensorsDataHelper.trackEvent2("popup_Toast", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Fades the whole search/classify area. During a swipe it is driven by blendRetrenchProgress,
     * but only for non-retrenched toolbars.
     */
    final void setClassifyAlpha(float alpha) {
        toolSearchLayout.setAlpha(alpha);
    }

    /**
     * Sets the alpha of the whole toolbar view, separate from the background drawable's alpha.
     * Pull-down sets it to 1 - percent, so a 0.3 pull gives 0.7.
     */
    private void setToolBarViewAlpha(float alpha) {
        toolBar.setAlpha(alpha);
    }

    /**
     * 设置alpha
     */
    private void setMainTabDrawableAlpha(int alpha) {
        // Updating toolBarAlpha together with the drawable keeps the 127 threshold checks in sync
        // with what is drawn.
        mainTabDrawable.setAlpha(alpha);
        toolBarAlpha = alpha;
    }

    // ---------- 导航条配色动画 ----------
    private void animateTabColors(final int fromUnselected, final int toUnselected) {
        // Callers pass the target unselected color first and the target selected color second. A
        // running animation is cancelled, and nothing starts when the strip already shows both
        // targets. Otherwise it animates from the strip's current colors over 350 ms.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        final int startUnselected = tabStrip.getTextTabColor();
        final int startSelected = tabStrip.getSelectedTextTabColor();
        if (startUnselected == fromUnselected && startSelected == toUnselected) {
            return;
        }
        colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.setDuration(350);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame recomputes both colors from the animated fraction 0..1 and applies
                // them together with the indicator and search-icon tint.
                int c1 = Util.getColor(((Float) animation.getAnimatedValue()).floatValue(), startUnselected, fromUnselected);
                int c2 = Util.getColor(((Float) animation.getAnimatedValue()).floatValue(), startSelected, toUnselected);
                applyTabColors(c1, c2);
            }
        });
        colorAnimator.start();
    }

    /**
     * Returns null when no EmptyUI factory is registered in ApiMgr. Every use of emptyPage checks
     * for null.
     */
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI.Factory componentFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (componentFactory == null) {
            return null;
        }
        return componentFactory.create(rootView);
    }

    private void setupToolBarLayout() {
        // 7dp vertical and 12dp horizontal padding. The classify entry replaces read history, and
        // the search button gets an 8dp right margin. This assumes the search button sits in a
        // ConstraintLayout.
        int padding = Util.dipToPixel(getResources(), 7);
        int margin = Util.dipToPixel(getResources(), 12);
        int searchRightMargin = Util.dipToPixel(getResources(), 8);

        toolSearchLayout.setPadding(margin, padding, margin, padding);

        // 隐藏阅读历史布局，显示分类布局
        readHistoryLayout.setVisibility(View.GONE);
        classifyLayout.setVisibility(View.VISIBLE);
        searchButtonLayout.setBackgroundResource(R.drawable.shelf_search_layout_bg_style1);
        // 调整搜索按钮右边距
        ConstraintLayout.LayoutParams searchLayoutParams = (ConstraintLayout.LayoutParams) searchButtonLayout.getLayoutParams();
        searchLayoutParams.rightMargin = searchRightMargin;
        searchButtonLayout.setLayoutParams(searchLayoutParams);
    }

    /**
     * A missing linkage item counts as not retrenched.
     */
    public boolean isRetrenchTabItem(ILibraryTabLinkageItem tabItem) {
        if (tabItem == null) {
            return false;
        }
        return tabItem.isRetrenchToolBar();
    }

    /**
     * 初始化tabStrip
     */
    private void initTabStrip() {
        // With a context, sets 20sp selected and 16sp unselected text, the light palette (black,
        // and black at 0xD9 alpha), and a 50dp height for both the strip and the search icon.
        // Retrenched pages later shift both up by this same 50dp.
        if (getContext() != null) {
            tabStrip.setShowCoverEnabled(true);
            tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
            tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
            defaultTabSelectedColor = 0xff000000;
            tabSelectedColor = 0xff000000;
            defaultTabUnselectedColor = 0xd9000000;
            tabUnselectedColor = 0xd9000000;
            tabStrip.setTextTabColor(0xd9000000);
            tabStrip.setTextTabSelectedColor(tabSelectedColor);
            ViewGroup.LayoutParams layoutParams = tabStrip.getLayoutParams();
            layoutParams.height = Util.dipToPixel2(50);
            tabStrip.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams searchIconParams = searchIcon.getLayoutParams();
            searchIconParams.height = Util.dipToPixel2(50);
            searchIcon.setLayoutParams(searchIconParams);
        }
        tabStrip.setIndicatorHeight(0);
        // Titles come from the adapter, and the red-point provider reports no red point for any
        // tab. Both providers are set before setViewPager binds the pager.
        tabStrip.setTabProvider((position) -> {
            return getPageTitleAt(position);
        });
        tabStrip.setRedPointProvider((tabPosition) -> {
            return false;
        });
        tabStrip.setViewPager(channelViewPager);
    }

    /**
     * 搜索、分类、tab 与 ViewPager 的监听
     */
    private void initListeners() {
        // Both the search area and the standalone search icon open search with the presenter's
        // current keyword.
        toolSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginFactory.launchSearchPlugin(getActivity(), 2, mPresenter.getCurrentKeyword());
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginFactory.launchSearchPlugin(getActivity(), 2, mPresenter.getCurrentKeyword());
            }
        });
        // Opens the category page from the web plugin path, then sends a content-click event. A
        // tracking failure is ignored.
        classifyHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("argument_pageType", "书城");
                bundle.putString("previous_page", "阅读记录_书城");
                String url = PluginPathUtil.getPluginPath("pluginwebdiff_djbookstore") + "/BookCategoryFragment";
                PluginRely.startActivityOrFragment(getActivity(), url, bundle);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page_type", "bookmail");
                    jsonObject.put("page", "书城");
                    jsonObject.put("position", "分类");
                    SensorsDataHelper.trackEvent2("click_bookmall_content", jsonObject);
                } catch (Exception e) {
                }
            }
        });
        // switchTabItem does nothing while the current page's fragment has no linkage view yet.
        // This listener retries it once the current position's fragment is created.
        channelAdapter.setOnFragmentCreatedListener(new ChannelPagerAdapter.OnFragmentCreatedListener() {
            @Override
            public void onFragmentCreated(int position) {
                if (position == channelViewPager.getCurrentItem()) {
                    switchTabItem(position);
                }
            }
        });
        tabStrip.setLeftCoverbottomOffset(Util.dipToPixel2(10));
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                // Tabs fewer than 2 pages away scroll smoothly; farther jumps switch instantly.
                // From 0, tab 1 animates and tab 3 jumps.
                tabClicked = channelViewPager.getCurrentItem() != position;
                if (Math.abs(channelViewPager.getCurrentItem() - position) < 2) {
                    channelViewPager.setCurrentItem(position, true);
                } else {
                    channelViewPager.setCurrentItem(position, false);
                }
            }
        });
        channelViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int scrollState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // Web view timers pause while the pager is dragging or settling and resume once it
                // is idle.
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    APP.resumeWebViewTimers();
                } else {
                    APP.pauseWebViewTimers();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends from the page at position toward the page at position + 1 by
                // positionOffset. A page without a linkage item, or past the last page,
                // contributes defaults.
                ILibraryTabLinkageItem fromItem = getTabItemAt(position);
                ILibraryTabLinkageItem toItem = getTabItemAt(position + 1);
                // Only during drag or settle. Idle-state values come from switchTabItem and the
                // page's own listeners.
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    if (colorAnimator != null && colorAnimator.isRunning()) {
                        colorAnimator.cancel();
                    }
                    // Example: from-page pull 0 and to-page pull 0.5 at offset 0.4 give 0.2, so
                    // the toolbar view alpha is 0.8.
                    setToolBarViewAlpha(1 - blendPullDownPercent(fromItem, toItem, positionOffset));
                    setMainTabDrawableAlpha(blendScrollAlpha(fromItem, toItem, positionOffset));
                    applyTabColors(blendUnselectedTabColor(fromItem, toItem, positionOffset),
                            blendSelectedTabColor(fromItem, toItem, positionOffset));
                    // A retrenched toolbar keeps its search area hidden, so its alpha is not
                    // blended.
                    if (!toolBarRetrenched) {
                        setClassifyAlpha(blendRetrenchProgress(fromItem, toItem, positionOffset));
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Reporting is wrapped so that a tracking failure cannot stop the tab switch that
                // follows.
                try {
                    EventMapData data = new EventMapData();
                    data.page_type = "top_nav";
                    data.cli_res_type = "freq";
                    data.cli_res_name = tabStrip.getTabContent(position);
                    SimpleArrayMap<String, String> ext = new ArrayMap<>();
                    ext.put("act_type", tabClicked ? "click" : "slide");
                    data.ext = ext;
                    Util.clickEvent(data);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("item_type", "tab");
                        jsonObject.put("action", tabClicked ? "点击" : "滑动");
                        SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                    } catch (Exception e) {
                    }
                } catch (Throwable e) {
                    LOG.D(Utils.ZJJ_TAG, "onPageSelected e:" + e.getMessage());
                }
                // Reset before switching, so a later swipe is reported as a slide.
                tabClicked = false;
                switchTabItem(position);
                onChannelPageChanged(position);
            }
        });
    }

    private void checkNewUserWelfarePop() {
        // 先清除之前的调用
        cancelWelfarePop();
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查新用户福利
                if (NewUserTaskDialogHelper.getInstance().canShowDialog(requireActivity(), ReadTaskManager.getInstance().getNewUsrGiftData())) {
                    LOG.I("ad_ActiveIncentiveVideo", "新人福利弹窗弹出");
                    // 2.8秒后执行newUserTask任务
                    APP.getCurrHandler().postDelayed(welfarePopRunnable, 2800);
                } else {
                    if (SurpriseRedPacketPresenter.tryShowDialog(getActivity())) {
                        return;
                    }
                    LOG.I("ad_ActiveIncentiveVideo", "新人福利弹窗不弹出");
                    if (!welfarePopShown) {
                        welfarePopShown = true;
                    }
                }
            }
        }, 200);
    }

    private void cancelWelfarePop() {
        // Removes only the delayed welfarePopRunnable, and only after onViewCreated has created
        // it.
        if (welfarePopRunnable != null) {
            APP.getCurrHandler().removeCallbacks(welfarePopRunnable);
        }
    }

    private void trackClassifyExpose() {
        // Sends one classify exposure event per view creation; JSON errors are logged.
        try {
            SensorsDataHelper.trackEvent2("get_bookmall_content",
                    new JSONObject().put("page_type", "bookmail").put("position", "分类").put("page", "书城"));
        } catch (JSONException e) {
            LOG.E("trackClassify", "jsonexception:" + e.getMessage());
        }
    }

    private void setupRecommendTips() {
        // Returns without setup when detached. The account listener hides the tips on any account
        // switch. Once the switch settles on the handler, it retries the guide only if the
        // countdown already finished and the fragment is resumed.
        Context context = getContext();
        if (context == null) {
            return;
        }
        accountListener = new DefaultAccountChangeCallback() {
            @Override
            public boolean onAfterAccountChange(String fromID, String toID) {
                LOG.I("book_library_recommend_guide", "账号切换");
                hideRecommendTips();
                BookLibraryFragment.this.getHandler().post(() -> {
                    retryGuideIfNeeded();
                });
                // Returns false from the account-change callback, as the base callback contract
                // requires; no state here depends on it.
                return false;
            }

            private void retryGuideIfNeeded() {
                if (guideDue && isResumed()) {
                    retryShowRecommendGuide();
                }
            }
        };
        Account.getInstance().addAccountChangeListener(accountListener);
        recommendTipsView = new RecommendTipsView(context, 2);
        recommendTipsView.setParentView(recommendGuideContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 注册30天引导完成监听
        RecommendManager recommendManager = RecommendManager.INSTANCE;
        // Registered before the completion check, so onDestroyView's unconditional removal always
        // has a matching registration.
        recommendManager.addListener(taskCompleteListener);
        // 检查是否已完成引导
        if (RecommendTipsHelper.Companion.isGuideCompletedOrNotConfigured()) {
            return;
        }
        // 监听30天任务状态
        userStateCallback = BookLibraryFragment.this::onGuideStateChanged;
        recommendManager.addThirtyTaskGuide(userStateCallback);

        // Only the "flow3" strategy starts the 30-day task guide right away.
        if ("flow3".equals(ABTestUtil.getRecommendGuideStrategy())) {
            recommendManager.startThirtyTaskGuide(null);
        }
        // 启动倒计时
        guideCountdown = new CountdownTimer(GUIDE_COUNTDOWN_MILLIS, 1000);
        guideCountdown.setCountdownListener(new CountdownTimer.SimpleCountdownListener() {
            @Override
            public void onFinish() {
                LOG.I("book_library_recommend_guide", "倒计时结束");
                // Cleared so that later onStart calls do not restart a countdown that has already
                // fired.
                guideCountdown = null;
                guideDue = true;
                // 30天引导流程未完成时不展示
                if (!recommendManager.isThirtyTaskGuideCompleted() && recommendManager.isStartThirtyTask()) {
                    LOG.I("book_library_recommend_guide", "不显示：30天引导流程未完成");
                    return;
                }
                retryShowRecommendGuide();
            }
        });
    }

    private void hideRecommendTips() {
        if (isRecommendGuideShowing()) {
            recommendTipsView.hide();
        }
    }

    private boolean isRecommendGuideShowing() {
        // A null view counts as not showing.
        RecommendTipsDialog tips = recommendTipsView;
        return tips != null && tips.isShowing();
    }

    @Override
    public void onStart() {
        super.onStart();
        //支持其他地方指定tab页面进入
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tabKey = bundle.getString("go_bookstore_channel", "");
            if (!TextUtils.isEmpty(tabKey)) {
                if ("SHORTPLAY02".equals(tabKey)) {
                    mPresenter.resetRefreshFlag();
                }
                bundle.putString("go_bookstore_channel", "");//去掉配置,不在影响跳转
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().findTabIndex(tabKey), false);
            }
        }

        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            adapter.getCurFragment().onStart();
        }
        // If the guide was completed while stopped, the countdown stops for good. Otherwise it
        // restarts from the full 10 seconds.
        if (guideCountdown != null) {
            // 检查是否已完成引导
            if (RecommendTipsHelper.Companion.isGuideCompletedOrNotConfigured()) {
                guideCountdown.stop();
                return;
            }
            guideCountdown.stop();
            guideCountdown.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown; onStart restarts it from the beginning.
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            adapter.getCurFragment().onStop();
        }
        CountdownTimer guideCountdown = this.guideCountdown;
        if (guideCountdown != null) {
            guideCountdown.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        OppoPushAgent.pushPermissionEnabled = true;
        ChannelPagerAdapter adapter = channelAdapter;
        // 检查adapter是否为空
        if (adapter != null) {
            // 检查当前页面数量
            if (adapter.getCount() == 0) {
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
            } else if (adapter.getCurFragment() != null) {
                adapter.getCurFragment().onResume();
            }

            // enableRecommend is captured when this fragment is constructed. If the setting
            // changed while away, the channel category is re-selected once and the new value is
            // stored.
            if (enableRecommend != PluginRely.getEnableRecommend()) {
                ChannelManager.getInstance().selectCategoryWithCallback(null, null);
                enableRecommend = PluginRely.getEnableRecommend();
            }
        }
        initOperateFloat();
        eventShowFloat();

        // A new search hint is taken from the presenter on every resume.
        setSearchWord(mPresenter.nextSearchKeyword());

        // The permission prompt waits 5 seconds and is skipped if the page left the foreground in
        // the meantime.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 只有当 Fragment 还在前台时才执行
                if (mIsOnResume) {
                    checkPermission();
                }
            }
        }, 5000);

        if (PermissionUtils.permissionView != null) {
            PermissionUtils.removePermissionView();
        }

        // onPause removed the auto-dismiss, so a pendant dialog still showing gets a fresh
        // 3-second timer.
        if (pendantDialog != null && pendantDialog.isShowing() && !pendantDialog.isHasDoDismiss()) {
            APP.getCurrHandler().removeCallbacks(dismissPopRunnable);
            APP.getCurrHandler().postDelayed(dismissPopRunnable, 3000);//重新计算并自动关闭弹窗
        }
        LOG.D("ContinueRead", "resume，刷新书城 续读组件");
        if (coldOpenPopView != null && coldOpenPopView.isShowing()) {
            coldOpenPopView.scheduleDismiss();
        }

        if (coldOpenPopView != null) {
            coldOpenPopView.setDismissListener(FloatClickTracker::registerDismissTracker);
        }

        // Runs the welfare check on every resume; it first cancels any dialog still pending.
        checkNewUserWelfarePop();

    }

    public void onHistoryRefresh() {
        cancelWelfarePop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabStrip != null) {
            // Saves the strip's horizontal scroll. onViewStateRestored restores it and keeps the
            // current value when the key is absent.
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (tabStrip != null && savedInstanceState != null) {
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));
        }

    }

    @Override
    public void replaceFragment(BaseFragment fragment, BaseFragment replaceFragment) {
        // The adapter is told too, so it can swap the page it holds.
        super.replaceFragment(fragment, replaceFragment);
        if (channelAdapter != null) {
            channelAdapter.replaceFragment(fragment, replaceFragment);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            adapter.getCurFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onDestroyView() {
        // Set first so async guide callbacks that arrive during or after teardown stop at the
        // destroyed check.
        destroyed = true;
        RecommendManager recommendManager = RecommendManager.INSTANCE;
        recommendManager.removeListener(taskCompleteListener);
        if (accountListener != null) {
            Account.getInstance().removeAccountChangeListener(accountListener);
        }
        PluginRely.IRecommendTaskWrapper.UserStateCallback callback = userStateCallback;
        if (callback != null) {
            recommendManager.removeThirtyTaskGuide(callback);
        }
        super.onDestroyView();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onBackPress() {
        // A new-user dialog shown here consumes the back press and cancels the delayed one.
        // Otherwise the current child decides, and the base class decides only when there is no
        // child.
        boolean showDialog = NewUserTaskDialogHelper.getInstance().tryShowDialog(requireActivity(), ReadTaskManager.getInstance().getNewUsrGiftData());
        if (showDialog) {
            cancelWelfarePop();
            return true;
        }
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            return adapter.getCurFragment().onBackPress();
        }
        return super.onBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child sees the result before the base class.
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            adapter.getCurFragment().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将结果转发给当前频道页面
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // onFragmentResult is protected in BaseFragment, which lives in another package, so Java
        // does not allow a direct call on another instance from here; reflection is used instead.
        // Access and invocation errors are logged and the base call still runs.
        if (channelViewPager != null) {
            ChannelPagerAdapter adapter = channelAdapter;
            if (adapter != null) {
                BaseFragment frag = adapter.getCurFragment();
                if (frag != null) {
                    Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class<?>[]{int.class, int.class, Intent.class});
                    try {
                        method.invoke(frag, requestCode, resultCode, data);
                    } catch (IllegalAccessException e) {
                        LOG.E("log", e.getMessage());
                    } catch (InvocationTargetException e) {
                        LOG.E("log", e.getMessage());
                    }
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            adapter.getCurFragment().onPause();
        }
        // Stops the pendant auto-dismiss while paused; onResume re-arms it.
        APP.getCurrHandler().removeCallbacks(dismissPopRunnable);
        if (coldOpenPopView != null && coldOpenPopView.isShowing()) {
            coldOpenPopView.onPause();
        }
        cancelWelfarePop();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_booklibrary_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyPage = createEmptyPageComponent();
        channelViewPager = (ViewPager) findViewById(R.id.channel_viewpager);
        toolBar = (ViewGroup) findViewById(R.id.tool_bar);
        tabStrip = (TabStripView) findViewById(R.id.channel_tab);
        searchIcon = (ImageView) findViewById(R.id.search);
        toolSearchLayout = (ViewGroup) findViewById(R.id.tool_search);
        classifyHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_classify_and_history_layout);
        readHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_read_history);
        classifyLayout = (LinearLayout) view.findViewById(R.id.ll_classify_layout);
        readHistoryIcon = (ImageView) view.findViewById(R.id.iv_read_history);
        readHistoryText = (TextView) view.findViewById(R.id.Id_read_history);
        searchButtonLayout = (LinearLayout) view.findViewById(R.id.tool_search_button);
        classifyText = (TextView) findViewById(R.id.id_classify_tv);
        classifyIcon = (ImageView) view.findViewById(R.id.iv_classify);
        searchWordText = (TextView) findViewById(R.id.Id_search_word);
        coldOpenPopView = (ColdOpenBookPopView) findViewById(R.id.cold_open_book_pop);
        coldOpenPopView3 = (ColdOpenBookPopView3) view.findViewById(R.id.cold_open_book_pop3);
        coldParent = (ViewGroup) findViewById(R.id.cold_parent);
        recommendGuideContainer = (ViewGroup) findViewById(R.id.recommend_guide_container);
        // Keywords load early so that onResume's nextSearchKeyword has data.
        mPresenter.loadSearchKeywords();
        FloatClickTracker.registerDismissTracker();
        checkContinueReadView();
        setupToolBarLayout();
        // The toolbar background drawable is built with the loaded bitmap. Its alpha starts from
        // toolBarAlpha, which is 0 unless it was set earlier.
        mainTabDrawable = new MainTabDrawable(0,
                VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bg_book_library_tool_bar_527));
        toolBar.setBackgroundDrawable(mainTabDrawable);
        mainTabDrawable.setImmersive(getIsImmersive());
        mainTabDrawable.setAlpha(toolBarAlpha);
        // The adapter must exist before initTabStrip binds the pager and before initListeners
        // registers the fragment-created listener on it.
        channelAdapter = new ChannelPagerAdapter(this, (ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"));
        channelViewPager.setAdapter(channelAdapter);
        channelViewPager.setCurrentItem(ChannelManager.getInstance().getCurrentChannelIndex(), false);
        initTabStrip();
        // Example: at 3x density 56dp is 168px. With a 72px status bar the height becomes 240px,
        // and scrollY 120 then yields alpha 127.
        toolBarHeight = Util.dipToPixel2(56);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            toolBar.setPadding(toolBar.getPaddingLeft(), Util.getStatusBarHeight(),
                    toolBar.getPaddingRight(), toolBar.getPaddingBottom());
            toolBarHeight += Util.getStatusBarHeight();
        }
        initListeners();
        // Shows loading only when a factory produced the empty page and there are no channels yet;
        // updateChannels hides it later.
        if (emptyPage != null && channelAdapter.getCount() == 0) {
            emptyPage.onLoading();
        }
        setupRecommendTips();
        // Created here so that checkNewUserWelfarePop, called from onResume, has a runnable to
        // post.
        welfarePopRunnable = new Runnable() {
            @Override
            public void run() {
                NewUserTaskDialogHelper.getInstance().tryShowDialog(requireActivity(), ReadTaskManager.getInstance().getNewUsrGiftData());
            }
        };
        // The add-widget prompt waits 2 seconds and is skipped while any global dialog shows.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GlobalFieldRely.isShowingGlobalDialog && WidgetUtil.canShowWidgetAdd(0)) {
                    WidgetUtil.showAddWidgetInfo(0);
                }
            }
        }, 2000);
        // Applied last, once mainTabDrawable and the views are bound.
        checkShortPlayChannel();
        trackClassifyExpose();
    }

    public void setSearchWord(final String word) {
        // Posted through getHandler, which may be the current child's handler. The text view is
        // checked because the post can run after teardown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchWordText != null) {
                    searchWordText.setText(word);
                }
            }
        });
    }

    public List<ReadHistoryModel> loadRecentBooks() {
        // Uses the current item's day count when the presenter has one; otherwise the window is 7.
        int currentBookType = mPresenter.getCurrentItem() != null ? mPresenter.getCurrentItem().lastReadingDayNum : 7;
        return ColdReadHelper.getRecentlyReadBooks(0, currentBookType);
    }

    /**
     * 再次选中当前tab：网页回到顶部或刷新
     */
    public void reselectCurrentTab() {
        // On a web page scrolled down, with no scroll already running, animates scrollY to 0 over
        // 500 ms. A page already at the top, or a second reselect mid-animation, reloads the page
        // instead. Any other page handles it through onSmoothScrollToTop.
        final BaseFragment currentChannelFragment = channelAdapter.getCurFragment();
        if (currentChannelFragment instanceof WebFragment) {
            WebFragment fragment = ((WebFragment) currentChannelFragment);
            final CustomWebView webView = fragment.getWebView();
            if (webView != null) {
                int pullY = webView.getScrollY();
                if (pullY > 0 && !scrollingToTop) {
                    final int finalPullY = pullY;
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Values 1..100 become 0.01..1.0. With scrollY 1200, value 50 scrolls
                            // to 600, and value 100 reaches 0.
                            float percent = (Integer) animation.getAnimatedValue() / (float) 100;
                            webView.scrollTo(0, (int) (finalPullY - finalPullY * percent));
                        }

                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scrollingToTop = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            scrollingToTop = true;
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.start();

                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "tab_bar");
                    params.put("cli_res_type", "fn_tab");
                    params.put("cli_res_id", String.valueOf(1));
                    params.put("act_type", "top");
                    BEvent.clickEvent(params, true, null);
                } else {
                    webView.reload();
                    EventMapData data = new EventMapData();
                    data.biz_type = "";
                    data.page_type = "freq";
                    data.page_name = fragment.getPageName();
                    data.page_key = fragment.getPageKey();
                    data.cli_res_type = "tab_pull";// 具体操作场景
                    Util.clickEvent(data);
                }
            }
        } else if (currentChannelFragment != null) {
            currentChannelFragment.onSmoothScrollToTop();
        }
    }

    /**
     * ===== Handler 转发 =====
     */
    @Override
    public Handler getHandler() {
        // Returns the current child's handler when one exists, so posts made through it, such as
        // in updateChannels and setSearchWord, run on that handler.
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter == null || adapter.getCurFragment() == null) {
            return super.getHandler();
        }
        return channelAdapter.getCurFragment().getHandler();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected void setPageInfo() {

    }

    @Override
    protected IntentFilter getIntentFilter() {
        // These six actions are the ones handlerReceive dispatches on.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.guidePreference", "dj.action.preference_sex_change",
                "action_has_real_read", "dj.action.ad.wall.destroy", "dj.action.hot_launch_refresh_book_store",
                "dj.action.back_read_refresh_book_store");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 210006 rebuilds the channels. 11001 and 11002 switch the dark and light toolbar
        // only while resumed. 9000000 jumps to the short-play channel. For 455, msg.obj must be a
        // Long; the message is consumed only if reading time is reached and an evaluation dialog
        // was shown. Every other path still reaches the base handler.
        switch (msg.what) {
            case 210006: {
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
            }
            break;
            case 11001: {
                // 短剧频道显示
                if (mIsOnResume) {
                    // 书城页面在前台才处理
                    mainTabDrawable.setShowBitmap(false);
                    toolBar.setBackgroundResource(R.drawable.bg_shape_gradient_bookshelf_feed_top);
                    hideColdOpenPop();
                    applyDarkTheme(true); // 应用暗主题
                }
            }
            break;
            case 11002: {
                // 短剧频道隐藏
                if (mIsOnResume) {
                    // Restores the bitmap drawable as the toolbar background and the light
                    // palette.
                    mainTabDrawable.setShowBitmap(true);
                    toolBar.setBackgroundDrawable(mainTabDrawable);
                    applyDarkTheme(false); // 应用明主题
                }
            }
            break;
            case 9000000:
                switchToShortPlayChannel();
                break;
            case 455:
                if (ReadTimeChecker.checkReadTimeReached((Long) msg.obj)
                        && MineRely.showEvaluationDialog(false, "书城") != null) {
                    return true;
                }
                break;
            default: {
                break;
            }
        }

        return super.handleMessage(msg);
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // A missing intent or empty action is ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;

        if ("com.torbedor.iReader.dj.guidePreference".equals(intent.getAction())) {

            // An optional preferred channel key is selected first. A missing list-change extra
            // defaults to true, which forces a full rebuild.
            String user_ori_prefer = intent.getStringExtra("user_ori_prefer");
            if (!TextUtils.isEmpty(user_ori_prefer)) {
                ChannelManager.getInstance().setSelectedChannelKey(user_ori_prefer);
            }
            boolean isListChange = intent.getBooleanExtra("user_prefer_list_change", true);

            updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), isListChange);

        } else if ("dj.action.preference_sex_change".equals(intent.getAction())) {

            //更换频道列表
            ChannelManager.getInstance().selectCategoryWithCallback(null, new Runnable() {
                @Override
                public void run() {
                    SPHelperTemp.getInstance().setString("sp_key_refresh_netdata_channel_key", ChannelManager.getInstance().getSelectedChannelKey());
                    updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"), ChannelManager.getInstance().getCurrentChannelIndex(), true);
                }
            });
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            }
            // A showing pop gets refreshDismiss first. The view is then set GONE either way.
            if (coldOpenPopView != null && coldOpenPopView.isShowing()) {
                coldOpenPopView.refreshDismiss();
            }
            hideColdOpenPop();

        } else if ("dj.action.ad.wall.destroy".equals(intent.getAction())) {
            //从福利页返回
            String backType = intent.getStringExtra("backType");
            // Only the "to_welfare" back type jumps to main-page index 2.
            if (TextUtils.equals(backType, "to_welfare")) {
                PluginRely.jumpToMainPage(getActivity(), 2);
            }
        } else if ("dj.action.hot_launch_refresh_book_store".equals(intent.getAction())) {
            LOG.D("ContinueRead", "热启动，刷新书城 续读组件");

            refreshContinueReadView(1);

        } else if ("dj.action.back_read_refresh_book_store".equals(intent.getAction())) {
            LOG.D("ContinueRead", "从阅读器退出，刷新书城 续读组件");

            refreshContinueReadView(2);
        }
    }

    /**
     * Initialized when this fragment is constructed; onResume compares against it and updates it.
     */
    private boolean enableRecommend = PluginRely.getEnableRecommend();

    /**
     * 隐藏继续阅读弹窗
     */
    public void hideColdOpenPop() {
        // Only sets the view GONE; no dismiss callback of the pop is invoked.
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "继续阅读 setColdPopGone");
        }
        if (coldOpenPopView != null) {
            coldOpenPopView.setVisibility(View.GONE);
        }
    }

    public void setOpenBookPopData(List<ReadHistoryModel> list, int topIndex) {
        LOG.I("ContinueRead", "setOpenBookPop2Data: 四本书样式已停用，直接返回");
    }

    private boolean isPop3TodayCanNotShow(int index) {
        LOG.I("ContinueRead", "checkPop3TodayCanNotShow: 四本书样式已停用，返回true");
        return true;
    }

    /**
     * 解析历史对应的Json
     */
    public List<ReadHistoryModel> parseReadHistory(JSONObject jsonObject) {
        // Returns null for a null object or a missing or empty "books" array. Each parsed model is
        // marked as a recommendation. The first failing entry ends the loop, so 5 entries with the
        // third failing give a list of 2.
        if (jsonObject == null) return null;
        JSONArray booksArray = jsonObject.optJSONArray("books");
        if (booksArray == null || booksArray.length() == 0) return null;

        List<ReadHistoryModel> models = new ArrayList<>();
        for (int i = 0, count = booksArray.length(); i < count; i++) {
            try {
                ReadHistoryModel model = JSON.parseObject(booksArray.opt(i).toString(), ReadHistoryModel.class);
                model.isRecommend = true;
                models.add(model);
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("ContinueRead", "解析书籍信息失败", e);
                }
                break;
            }
        }
        return models;
    }

    /**
     * 滚动到顶部
     */
    public void scrollCurrentPageToTop() {
        // Does nothing until the adapter has a current child.
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getCurFragment() != null) {
            reselectCurrentTab();
        }
    }

    /**
     * 切换到短剧频道
     */
    public void switchToShortPlayChannel() {
        // Selects the first channel whose type is "shortplay", using ViewPager's default smooth
        // scroll. Without such a channel nothing changes.
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null && adapter.getChannels() != null) {
            for (int i = 0; i < channelAdapter.getChannels().size(); i++) {
                if (TextUtils.equals(((Channel) channelAdapter.getChannels().get(i)).type, "shortplay")) {
                    channelViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    // ===== ViewPager/页面切换处理 =====
    private void switchTabItem(int position) {
        // A null item returns and is retried by the fragment-created listener; the same item
        // returns too. The old item's listeners are detached. The retrench layout is decided only
        // for the very first item, which hides the search area and lifts the strip and icon 50dp.
        ILibraryTabLinkageItem tabItem = getTabItemAt(position);
        if (tabItem != null) {
            if (currentTabItem == tabItem) {
                return;
            }
            // 释放之前的 tab item
            if (currentTabItem != null) {
                currentTabItem.setOnPullDownListener(null);
                currentTabItem.setOnScrollChangedListener(null);
                currentTabItem.setOnTabColorChangeListener(null);
            } else {
                toolBarRetrenched = isRetrenchTabItem(tabItem);
                // 第一次进入
                if (toolBarRetrenched) {
                    toolSearchLayout.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
                    tabStrip.setTranslationY(-Util.dipToPixel2(50));
                    searchIcon.setTranslationY(-Util.dipToPixel2(50));
                } else {
                    toolSearchLayout.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    tabStrip.setRightTransparentShaderWidth(0);
                    tabStrip.setTranslationY(0);
                    searchIcon.setTranslationY(0);
                }
            }
            currentTabItem = tabItem;
            // 同步当前 tab 状态
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentTabItem == null) {
                        return;
                    }
                    // 同步 alpha
                    animateToolBarAlpha(getScrollAlpha(currentTabItem));
                    updateClassifyStyleDelayed(isRetrenchTabItem(currentTabItem));
                    // 同步颜色
                    tabSelectedColor = currentTabItem.getSelectedTabColor();
                    tabUnselectedColor = currentTabItem.getUnSelectedTabColor();
                    // Moves the strip to the new page's own palette, whatever the toolbar alpha is
                    // at that moment.
                    animateTabColors(getTabColor(currentTabItem, false), getTabColor(currentTabItem, true));
                    currentTabItem.setOnTabColorChangeListener(new OnTabColorChangeListener() {
                        @Override
                        public void onTabColorChange(int unselectedColor, int selectedColor) {
                            tabSelectedColor = selectedColor;
                            tabUnselectedColor = unselectedColor;
                            // New colors are applied immediately only while the background is
                            // below half opacity (127 of 255). Otherwise they are just cached for
                            // when the page scrolls back.
                            if (toolBarAlpha < 127) {
                                if (colorAnimator != null && colorAnimator.isRunning()) {
                                    colorAnimator.cancel();
                                }
                                applyTabColors(unselectedColor, selectedColor);
                            }

                        }
                    });
                    currentTabItem.setOnPullDownListener(new OnPullDownListener() {
                        @Override
                        public void onPullDown(float percent, int distanceY, int mListViewContentHeight, int mMaxPullDistance) {
                            float pullDown = 1 - percent;
                            setToolBarViewAlpha(pullDown);
                        }
                    });
                    currentTabItem.setOnScrollChangedListener(new OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(ILibraryTabLinkageItem who, int l, int t) {
                            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                                alphaAnimator.cancel();
                            }
                            // Crossing 127 swaps palettes. Going from 140 to 100 animates to the
                            // page's colors; going from 100 to 140 animates to the defaults.
                            // Staying on one side changes nothing.
                            int originAlpha = toolBarAlpha;
                            setMainTabDrawableAlpha(getScrollAlpha(who));
                            if (originAlpha >= 127 && toolBarAlpha < 127) {
                                animateTabColors(tabUnselectedColor, tabSelectedColor);
                            } else if (originAlpha < 127 && toolBarAlpha >= 127) {
                                animateTabColors(defaultTabUnselectedColor, defaultTabSelectedColor);
                            }
                        }
                    });
                }
            }, 0);

        }
    }

    private void updateClassifyStyleDelayed(final boolean alphaDirectly) {
        // Posted on the root view 250 ms later, carrying whether the current page is retrenched.
        rootView.postDelayed(new BookLibraryFragment$ToggleRunnable(this, alphaDirectly), 250);
    }

    private void animateToolBarAlpha(int newAlpha) {
        // Duration scales with the change: 200*|delta|/255 ms in integer math. 0 to 255 takes 200
        // ms, and 0 to 127 takes 99 ms. An equal target returns after cancelling.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (newAlpha == toolBarAlpha) {
            return;
        }
        alphaAnimator = ValueAnimator.ofInt(toolBarAlpha, newAlpha);

        // 根据透明度变化量来决定动画时长，变化越大，动画时间越长
        long duration = 200 * Math.abs(toolBarAlpha - newAlpha) / 255;
        alphaAnimator.setDuration(duration);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setMainTabDrawableAlpha((int) animation.getAnimatedValue());
            }
        });
        alphaAnimator.start();
    }

    private BaseFragment getFragmentAt(int position) {
        // Returns null if any link is missing or the position is past the end. The mapped fragment
        // itself can still be null before the page is created.
        if (channelAdapter == null || channelAdapter.getChannels() == null || position >= channelAdapter.getChannels().size() || channelAdapter.getChannels().get(position) == null || ((Channel) channelAdapter.getChannels().get(position)).mFragmentClient == null) {
            return null;
        }
        return ((Channel) channelAdapter.getChannels().get(position)).mFragmentClient.getFragment();
    }

    /**
     * 获取指定位置页面中的联动TabItem
     */
    private ILibraryTabLinkageItem getTabItemAt(int position) {
        // Web pages are searched from their progress web view; other pages are searched from their
        // root view.
        Fragment frag = getFragmentAt(position);
        if (frag instanceof WebFragment) {
            return findTabItem(((WebFragment) frag).getProgressWebView());
        }
        if (frag != null) {
            return findTabItem(frag.getView());
        }
        return null;
    }

    public float getPullDownPercentClamped(ILibraryTabLinkageItem tabItem) {
        if (tabItem == null) {
            return 0;
        }

        // Clamped to 0..1, so a percent of 1.3 becomes 1 and -0.2 becomes 0.
        float percent = tabItem.getPullDownPercent();
        percent = Math.min(percent, 1);
        percent = Math.max(percent, 0);
        return percent;
    }

    public float blendPullDownPercent(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float progress) {
        float fromPercent = getPullDownPercentClamped(fromItem);
        float toPercent = getPullDownPercentClamped(toItem);
        // Linear blend. From 0.2 to 0.6 at progress 0.5 gives 0.4.
        return fromPercent + progress * (toPercent - fromPercent);
    }

    private int blendUnselectedTabColor(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float progress) {
        // Null items fall back to the default unselected color, so swiping toward a page without a
        // linkage item moves toward the theme palette.
        int fromColor = getTabColor(fromItem, false);
        int toColor = getTabColor(toItem, false);
        return Util.getColor(progress, fromColor, toColor);
    }

    /**
     * ===== TabStrip 配色与动画 =====
     */
    private int blendSelectedTabColor(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float progress) {
        int fromColor = getTabColor(fromItem, true);
        int toColor = getTabColor(toItem, true);
        return Util.getColor(progress, fromColor, toColor);
    }

    /* （支持工具栏的TabFragment）受控联动 alpha */
    public int blendScrollAlpha(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float progress) {
        // Truncating blend. 255 to 0 at progress 0.25 gives 191.25, stored as 191.
        int fromAlpha = getScrollAlpha(fromItem);
        int toAlpha = getScrollAlpha(toItem);
        return (int) (fromAlpha + progress * (toAlpha - fromAlpha));
    }

    private void applyTabColors(int unselected, int selected) {
        // The indicator follows the selected color. The search icon is tinted with the unselected
        // color using SRC_ATOP, which needs the icon to have a drawable.
        tabStrip.setTextTabColor(unselected);
        tabStrip.setTextTabSelectedColor(selected);
        tabStrip.setIndicatorColor(selected);
        Drawable searchIconDrawable = searchIcon.getDrawable();
        // 使用SRC_ATOP模式，根据unselected调整图标颜色
        searchIconDrawable.setColorFilter(unselected, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 进入时默认为短剧频道则切换为暗色样式
     */
    private void checkShortPlayChannel() {
        LOG.D("kestrel", "BookLibraryFragment - checkIsToVideo() --");
        // Applies the dark setup at view creation when the remembered channel key is
        // "SHORTPLAY03". It does what message 11001 does, plus the immersive classify style,
        // without the resumed check.
        String channelKey = NaviManager.INSTANCE.getChannelKey();
        if (!channelKey.isEmpty() && channelKey.equals("SHORTPLAY03")) {
            mainTabDrawable.setShowBitmap(false);
            toolBar.setBackgroundResource(R.drawable.bg_shape_gradient_bookshelf_feed_top);
            hideColdOpenPop();
            setClassifyStyle(true);
            applyDarkTheme(true); // 应用暗主题
        }
    }

    public void updateChannels(final ArrayList<Channel> tabList, final int scrollPosition, final boolean reset) {
        // Runs on getHandler's thread. A reset copies the list into a new ArrayList, re-sets the
        // adapter so every page is rebuilt, rebinds the strip, selects the position and toggles
        // the empty page. Without a reset it only moves there: 2 or fewer pages away scrolls
        // smoothly, farther jumps.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 当前请求重置
                if (reset) {
                    if (tabList == null) {
                        channelAdapter.setChannels(null);
                    } else {
                        channelAdapter.setChannels(new ArrayList<Channel>(tabList));
                    }
                    channelViewPager.setAdapter(channelAdapter);
                    tabStrip.setViewPager(channelViewPager);
                    channelViewPager.setCurrentItem(scrollPosition);
                    if (emptyPage != null) {
                        if (channelAdapter.getCount() == 0) {
                            emptyPage.onLoading();
                        } else {
                            emptyPage.hide();
                        }
                    }
                } else {
                    if (channelViewPager.getCurrentItem() != scrollPosition) {
                        int diff = Math.abs(channelViewPager.getCurrentItem() - scrollPosition);
                        if (diff <= 2) {
                            channelViewPager.setCurrentItem(scrollPosition, true);
                        } else {
                            channelViewPager.setCurrentItem(scrollPosition, false);
                        }
                    }
                }
            }
        });
    }

    public void invalidateTabRedPoint() {
        if (tabStrip != null) {
            tabStrip.invalidateRedPoint();
        }
    }

    /**
     * Null before the adapter is created in onViewCreated.
     */
    public BaseFragment getCurrentChannelFragment() {
        ChannelPagerAdapter adapter = channelAdapter;
        if (adapter != null) {
            return adapter.getCurFragment();
        }
        return null;
    }

    private String getPageTitleAt(int position) {
        // The tab provider asks for titles through this, so the adapter must already hold
        // channels.
        return channelAdapter.getPageTitle(position).toString();
    }

    public void retryShowRecommendGuide() {
        // The answer arrives through onRecommendUserState and may come after the fragment is gone.
        if (RecommendTipsHelper.Companion.isGuideCompletedOrNotConfigured()) {
            return;
        }
        RecommendManager.INSTANCE.getUserState(this::onRecommendUserState);
    }

    private void onRecommendUserState(boolean target) {
        if (!target) {
            LOG.I("book_library_recommend_guide", "不是目标用户");
            return;
        }
        // Drops the answer once the view is destroyed or the fragment is detached.
        if (destroyed || getActivity() == null || isDetached()) {
            LOG.I("book_library_recommend_guide", "页面已销毁");
            return;
        }
        showRecommendGuide();
    }

    private void showRecommendGuide() {
        // Rechecks the completion and 30-day-guide gates at show time, since they can change
        // during the async wait. The guide appears at most once per day per user key and never
        // while already showing. The cold-open pop is hidden first, and the count is recorded
        // after show.
        if (recommendTipsView == null) {
            LOG.I("book_library_recommend_guide", "初始化异常");
            return;
        }
        // 检查是否已完成引导
        if (RecommendTipsHelper.Companion.isGuideCompletedOrNotConfigured()) {
            return;
        }
        // 30天引导流程未完成时不展示
        RecommendManager recommendManager = RecommendManager.INSTANCE;
        if (!recommendManager.isThirtyTaskGuideCompleted() && recommendManager.isStartThirtyTask()) {
            LOG.I("book_library_recommend_guide", "不显示：30天引导流程未完成");
            return;
        }

        String key = AdUtil.buildUserNamePreKey("sp_key_recommend_guide_is_show");
        int count = AdUtil.getTodayCount(key);
        if (count >= 1) {
            LOG.I("book_library_recommend_guide", "不显示：显示次数：" + count);
            return;
        }
        if (isRecommendGuideShowing()) {
            LOG.I("book_library_recommend_guide", "不显示：正在显示：" + "显示次数：" + count);
            return;
        }
        LOG.I("book_library_recommend_guide", "显示：" + "显示次数：" + count);
        hideColdOpenPop();
        recommendTipsView.setPage(new Pair<>("书城", "bookmall"));
        recommendTipsView.show();
        AdUtil.setTodayCount(key);
    }
}
