/*
 * Shows a full-screen splash ad when the app comes back to the foreground. launch starts it for
 * result unless a global dialog is already showing; onCreate raises that dialog flag, installs the
 * ad plugin, gets an ad view from the ad proxy, loads it into a FrameLayout and sends several
 * reporting transactions, finishing at once if there is no proxy or the ad is not a View. The ad
 * view then steers the screen by posting messages to the weak handler: 24 retries the load, 22 and
 * 15 lead to closing, and 2 shows a toast. onStop cancels a pending close and onStart posts it
 * again.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationSetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.impl.AndroidMHelper;
import com.torbedor.iReader.ui.view.widget.ToastHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 类的描述：热启动开屏广告页
 */
public class ShowAdActivity extends ActivityBase {
    /**
     * Never reassigned in this class, so with 0 the close in message 15 is never delayed; a
     * positive value would keep the ad up at least that long after onCreate.
     */
    private long minDisplayMillis = 0;
    private long createTimeMillis;
    private ViewGroup container;
    private IAdView adView;
    private AdProxy adProxy;
    /**
     * Set by onStop and cleared by onStart; while true, message 15 does not close the screen.
     */
    private boolean stopped;
    private String positionId;
    private String screenType;
    private String bookId;
    private String bookName;

    /**
     * Static, so it survives across instances; overwritten by every onCreate and read by
     * isHotLaunchTimeout.
     */
    public static long launchTimeMillis; //启动时时间
    public static long hotLaunchTimeoutMillis = 60 * 1000; //APP热启动超时时间
    public static final String VIDEO_SCREEN_TAG = "TAG_VIDEO_SCREEN";//开屏视频的标签
    public static final String AD_SHOW_PREFIX = "ad_show_";

    /**
     * Given to the ad view in onCreate, so the ad's messages arrive in onHandleMessage.
     */
    public WeakActivityHandler handler = new WeakActivityHandler(this);

    /**
     * Holds the activity only weakly, so a delayed message cannot keep a destroyed activity alive;
     * a message arriving after the activity was collected is dropped.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ShowAdActivity> activityRef;

        public WeakActivityHandler(ShowAdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShowAdActivity activity = activityRef.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * 启动页广告接口
     * @param activity
     * @param ad_tag 广告位id
     * @param source 广告来源
     * @param hotInterval 热启动的间隔时间
     */
    public static void launch(Activity activity, String ad_tag, String source, String bookId, String bookName, long hotInterval) {
        if (activity == null) {
            return;
        }
        // A second splash is refused while one is up, because onCreate sets this flag and only
        // onDestroy clears it.
        if (GlobalFieldRely.isShowingGlobalDialog) { // APP存在正在显示的弹框
            return;
        }

        Intent intent = new Intent(activity, ShowAdActivity.class);
        intent.putExtra("position_id", ad_tag);
        intent.putExtra("screen_type", source);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("hotInterval", hotInterval);
        // The caller receives request code 8455 in its onActivityResult when this screen finishes.
        activity.startActivityForResult(intent, 8455);
        // Zero animations make the ad appear without a transition; finish does the same on the way
        // out.
        Util.overridePendingTransition(activity, 0, 0);
    }

    /**
     * @param activity
     * @param ad_tag    广告位id
     * @param source    广告来源
     * @param hotInterval 热启动的间隔时间
     */
    public static void launch(Activity activity, String ad_tag, String source, long hotInterval) {
        // Empty book id and name are later skipped by the TextUtils.isEmpty checks in onCreate, so
        // they never reach the ad extras.
        launch(activity, ad_tag, source, "", "", hotInterval);
    }

    public static boolean isHotLaunchTimeout() {
        // True when more than hotLaunchTimeoutMillis passed since the last onCreate, e.g. created
        // at 1,000 ms and checked at 62,000 ms gives 61,000 > 60,000; before any onCreate,
        // launchTimeMillis is 0 and the result is true.
        return System.currentTimeMillis() - launchTimeMillis > hotLaunchTimeoutMillis;
    }

    /**
     * 查询开屏位置是否展示激励视频
     */
    public static boolean isShowVideo() {
        Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        boolean showVideo = false;
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_show_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_tactic_pos", "VIDEOSCREEN");
            bundle.putString("param_source", "VIDEOSCREEN");
            Bundle result = proxy.transact(bundle, null);
            // A null reply or a missing "param_is_show_video" key both leave the answer false.
            if (result != null && result.getBoolean("param_is_show_video")) {
                showVideo = true;
            }
        }
        LOG.I("TAG_VIDEO_SCREEN", "isShowVideo:" + showVideo);
        return showVideo;
    }

    public static void showVideo() {
        Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_tactic_pos", "VIDEOSCREEN");
            bundle.putString("param_source", "VIDEOSCREEN");
            // The callback may fire several times; the reward result from a reward reply is kept
            // in the callback and only logged once the dismiss reply arrives.
            proxy.transact(bundle, new com.torbedor.iReader.module.idriver.Callback() {
                private boolean rewardResult;

                @Override
                public void onReply(Bundle bundle, Object... os) {
                    if (VideoAdHelper.isRewardCallback(bundle)) {
                        rewardResult = bundle.getBoolean("reward_video_result");
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                        LOG.I("TAG_VIDEO_SCREEN", String.valueOf(rewardResult));
                    }
                }
            });
        }
    }

    /**
     * 上报广告曝光点位
     */
    private void reportExposePosition() {
        // Without an ad view there is nothing to transact with, so the report is skipped.
        if (adView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_report_expose_position");
        bundle.putString("params_splash_start_type", "热启动");
        adView.transact(bundle, null);
    }

    private void reportSplashStartType() {
        if (adView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_splash_start_type");
        bundle.putString("params_splash_start_type", "热启动");
        adView.transact(bundle, null);
    }

    /**
     * 上报APP启动方式
     */
    private void trackAppStart() {
        // Any JSON or tracking exception is printed and swallowed so analytics cannot break
        // onCreate.
        try {
            JSONObject data = new JSONObject();
            data.put("start_source", "热启动");
            data.put("$resume_from_background", true);
            data.put("is_notification_status", NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            MineRely.sensorsTrack("app_start", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * app_screen主要用于上报APP启动过程中广告的展现形式
     */
    private void trackAppScreen() {
        try {
            JSONObject data = new JSONObject();
            String container_type = "0";
            // Reports 1 when the ad is a real View and 0 otherwise.
            if (adView instanceof View) {
                container_type = "1";
            }

            data.put("user_type", "1");
            data.put("container_type", container_type);
            data.put("start_type", "1");
            data.put("start_step_type", "1");
            MineRely.sensorsTrack("app_screen", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows both down and up events of the back key, so the user cannot leave the ad with
        // back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onCreate", true);
        LOG.APM_I(LOG.APM_SCREEN_TAG, " [热] onCreate ");
        // Raised before anything else so a concurrent launch call is ignored; onDestroy lowers it
        // again even when onCreate finishes early.
        GlobalFieldRely.isShowingGlobalDialog = true;
        // Start of the minimum display window checked in message 15.
        createTimeMillis = System.currentTimeMillis();
        launchTimeMillis = System.currentTimeMillis();
        setGuestureEnable(false);
        // 刘海屏全屏设置
        DiffShapeScreenUtil.setDisplayCutoutShortEdges(getWindow());
        // 提前设置全屏
        AndroidMHelper.setFullscreen(this);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        container.setBackgroundResource(R.drawable.welcome_bg);
        setContentView(container);

        // The plugin is installed before asking the factory for the proxy, which can still be null
        // and is checked right after.
        PluginManager.installAdPlugin("[热]");
        adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        // With no proxy, adView stays null, so onDestroy skips the ad cleanup and onResume would
        // finish as well.
        if (adProxy == null) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, " [热] onCreate do finish because  mAdProxy is null ");
            finish();
            ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onCreate", false);
            return;
        }
        if (getIntent() != null) {
            positionId = getIntent().getStringExtra("position_id");
            screenType = getIntent().getStringExtra("screen_type");
            bookId = getIntent().getStringExtra("book_id");
            bookName = getIntent().getStringExtra("book_name");
        }
        // The handler passed here is the channel through which the ad posts messages 24, 22, 15
        // and 2.
        adView = adProxy.getAdView(this, handler, "SCREEN");
        // Only a View can be added to the container; anything else ends the screen.
        if (adView instanceof View) {
            Bundle extra = new Bundle();
            extra.putBoolean("is_hot_start", true);
            extra.putString("screen_type", screenType);
            if (!TextUtils.isEmpty(bookId)) {
                extra.putString("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                extra.putString("book_name", bookName);
            }
            // The start type is reported before the extras are set and the ad is loaded, while the
            // expose position is reported only after the view is attached.
            reportSplashStartType();

            // Extras go in before loadAd so the load can see the hot-start flag and book data.
            adView.setExtras(extra);
            adView.loadAd();
            container.addView((View) adView);

            reportExposePosition();
            trackAppStart();
            trackAppScreen();
            AdUtil.sendDelayFetchTactic("hot");
            // 上报热启动开屏可用
            Bundle hotSplashErrorBundle = new Bundle();
            hotSplashErrorBundle.putString("transact_command", "command_report_enable_splash");
            hotSplashErrorBundle.putString("params_splash_start_type", "热启动");
            hotSplashErrorBundle.putString("param_report_enable_splash_error_code", "20200");
            adView.transact(hotSplashErrorBundle, null);
        } else {
            LOG.APM_E(LOG.APM_SCREEN_TAG, " [热] onCreate do finish because mWelcomeAdView instanceof View false");
            finish();
            ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onCreate", false);
            return;
        }

        // A fresh creation starts as not stopped, so the first message 15 can close the screen.
        stopped = false;
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onCreate", false);
    }

    @Override
    public void finish() {
        super.finish();
        // Undoes the registration made in onResume.
        APP.welcomeActivity = null;
        overridePendingTransition(0, 0);
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.hot_launch_ad);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.hot_launch_ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate so a later launch call is accepted again.
        GlobalFieldRely.isShowingGlobalDialog = false;
        if (adView != null) {
            adView.onDestroy();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 24:
                // A failed reload is treated like a close request.
                if (!adView.loadAd()) {
                    handler.sendEmptyMessage(15);
                }
                break;
            case 22:
                handler.sendEmptyMessage(15);
                break;
            case 15:
                // 可点击广告需要手动关闭，需取消超时操作，不能通过消息关闭
                if (adView.isClickableAd()) {
                    handler.removeMessages(15);
                    return;
                }

                // When stopped, the message is ignored; onStart posts a new 15 once the screen is
                // visible again.
                if (!stopped) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long duration = currentTimeMillis - createTimeMillis;
                    // Example: minDisplayMillis 3,000 and a message at 1,200 ms gives 1,800, so
                    // message 15 is reposted after 1,800 ms; at 3,100 ms it gives -100, clamped to
                    // 0, and the screen closes.
                    long leftDuration = minDisplayMillis - duration;
                    leftDuration = leftDuration < 0 ? 0 : leftDuration;
                    if (leftDuration > 0) {
                        handler.sendEmptyMessageDelayed(15, leftDuration);
                        return;
                    }
                    // The ad's listener is cancelled before a follow-up activity is started and
                    // the screen finishes.
                    adView.cancelAdListener();

                    // If the ad supplies a target intent, it is started before finishing so the
                    // user lands there instead of on the previous screen.
                    if (adView.getIntent() != null) {
                        startActivity(adView.getIntent());
                    }
                    finish();
                }
                break;
            case 2:
                String content = (String) msg.obj;
                ToastHelper.show(content);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // Forwards the pause to the ad view only when one exists.
            AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onResume", true);
        super.onResume();
        // Registers this screen as the app's welcome activity until finish clears it.
        APP.welcomeActivity = this;
        if (adView == null) {
            finish();
        }
        // Leaves when the ad view reports isEnterAd true.
        if (adView != null && adView.isEnterAd()) {
            finish();
        }
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onResume", false);
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onStart", true);
        super.onStart();
        // The close message removed in onStop is posted again when returning from the background,
        // and message 15 then applies the minimum display time.
        if (stopped) {
            stopped = false;
            handler.sendEmptyMessage(15);
        }
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // Stops a pending close from finishing the screen while it is not visible.
        handler.removeMessages(15);
    }

    @Override
    public boolean isSupportStartShowAd() {
        // Answers the base class's isSupportStartShowAd with false.
        return false;
    }

    @Override
    public boolean isStoped(){
        return stopped;
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // After the real start, a copy of the intent's extras is broadcast through ActionManager
        // with action "startActivity" and a hasComponent flag that is true for explicit intents.
        Intent idea = new Intent();
        idea.putExtras(intent);
        if (intent.getComponent() != null) {
            idea.putExtra("hasComponent", true);
        } else {
            idea.putExtra("hasComponent", false);
        }
        idea.setAction("startActivity");
        ActionManager.sendBroadcast(idea);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.ShowAdActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
