/*
 * Hosts one fragment, built by DynamicPluginLauncher from the intent's url and extras, in a
 * full-screen container. Intent extras set the orientation, the night support and the exit
 * animation. handleMessage reacts to messages that pause or resume TTS or audio and restyle the
 * system bars, that open a WindowVideoRecBookList pop-up under window id 900000015, and that pass
 * add-to-shelf results to that pop-up. Back presses and onResume also go to the pop-up first. For
 * fragment classes named in a static list, onCreate swaps the default navigation bar color to
 * white and onDestroy restores the saved color.
 */
package com.torbedor.iReader.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.tools.statusbar.impl.AndroidMHelper;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import java.util.ArrayList;
import java.util.List;

public class ActivityContainer extends ActivityBase {

    /**
     * Both extra keys are read in onCreate, and each defaults to true when the extra is absent.
     */
    public static final String KEY_PORTRAIT = "isPortrait";// 是否竖屏显示
    public static final String KEY_SHOW_FINISH_ANIM = "isShowFinishAnim";// 是否显示结束时的动画

    // Fragment通过getArguments()获取该字段
    public static final String FULL_SCREEN_CONTENT_KEY = "isFullScreenContent";

    /**
     * Set from the url's enableGesture query parameter in onCreate; it stays true when the url is
     * empty or lacks the parameter.
     */
    private boolean enableGesture = true;
    private boolean immersiveFlag = true;
    private boolean showFinishAnim = true;
    /**
     * Read from FULL_SCREEN_CONTENT_KEY and returned by isSupportNight, so it also decides whether
     * night mode is supported.
     */
    private boolean fullScreenContent = true;
    private boolean portrait = true;//竖屏显示
    private ViewGroup container;
    private boolean fromLogin;
    /**
     * True between onStop and the next onStart.
     */
    private boolean stopped;
    /**
     * True only when onCreate changed the default navigation bar color, so onDestroy restores it
     * only in that case.
     */
    private boolean navBarColorChanged;
    /**
     * Matched against getSimpleName() of the created fragment, so only those exact class names
     * trigger the white navigation bar.
     */
    private static List<String> navBarColorFragments = new ArrayList<>();

    static {
        navBarColorFragments.add("NewReadEndListFragment");
        navBarColorFragments.add("NewReadEndListFragment2");
    }

    /**
     * The transition is overridden after super.finish(). With showFinishAnim false both animations
     * are 0, meaning none. Otherwise the inBottomAnim and outBottomAnim extras pick the bottom
     * slide over the default right slide.
     */
    @Override
    public void finish() {
        super.finish();
        if (!showFinishAnim) {
            Util.overridePendingTransition(this, 0, 0);
        } else {
            Util.overridePendingTransition(this,
                    getIntent().getBooleanExtra("inBottomAnim", false) ? R.anim.push_bottom_in : R.anim.push_right_in,
                    getIntent().getBooleanExtra("outBottomAnim", false) ? R.anim.push_bottom_out : R.anim.push_right_out);
        }
    }

    /**
     * Holds the navigation bar color captured before the swap in onCreate; the white initial value
     * is never used for a restore, because onDestroy only reads it after a capture.
     */
    private int savedNavigationBarColor = Color.WHITE;

    /**
     * ret becomes true only for 11003, and for 920006/920007 when the pop-up is open; 11001 and
     * 11002 always also reach super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            case 11001:
                // The bars are restyled only while the activity is resumed, so a message arriving
                // in the background changes nothing.
                if (mIsOnResume) {
                    MineRely.pauseTTSOrAudio();
                    NightAnimationInterface nas = getNightShadowView();
                    if (nas instanceof NightShadowFrameLayout) {
                        ((NightShadowFrameLayout) nas).setNightModeAfterLastAdjustNavigationBar(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    }
                    SystemBarUtil.setNavigationBarColor(getWindow(), 0xFF161616);
                    StatusBarUtil.setStatusBarMode(this, false);
                    if (GuideManager.shouldShowGuide("guide_video_channel")) {
                        // The guide is posted 300 ms later; the runnable rechecks mIsOnResume
                        // because the activity may pause in between.
                        container.postDelayed(guideVideoChannelRunnable, 300);
                    }
                }
                break;
            case 11002:
                if (mIsOnResume) {
                    MineRely.resumeTTSOrAudio();
                    StatusBarUtil.setStatusBarMode(this, true);
                    NightAnimationInterface nas = getNightShadowView();
                    if (nas instanceof NightShadowFrameLayout) {
                        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout) nas);
                    }
                }
                // The guide is removed even when the activity is not resumed, so a guide pending
                // from 11001 never fires after 11002.
                container.removeCallbacks(guideVideoChannelRunnable);
                break;
            case 11003: {
                // The window is built even when mControl is null, but in that case it is never
                // shown.
                AbsWindow window = new WindowVideoRecBookList(this, msg.arg1);
                if (mControl != null) {
                    mControl.show(900000015, window);
                    window.setListenerWindowStatus(new ListenerWindowStatus() {
                        @Override
                        public void onOpened(int flag) {}
                        @Override
                        public void onClosed(int flag) {
                            // On close, the bar styling from 11001 is reapplied, but only if the
                            // activity is still resumed.
                            if (mIsOnResume) {
                                SystemBarUtil.setNavigationBarColor(getWindow(), 0xFF161616);
                                StatusBarUtil.setStatusBarMode(ActivityContainer.this, false);
                            }
                        }
                    });
                }
                ret = true;
            }
            break;
            case 920006:
            // Both messages pass msg.arg1 to the open pop-up, and 920007 also shows a failure
            // toast; without the pop-up, ret stays false and super handles them.
            case 920007: {
                if (mControl != null) {
                    AbsWindow window = mControl.getWindow(900000015);
                    if (window instanceof WindowVideoRecBookList) {
                        ((WindowVideoRecBookList) window).onAddShelfFinish(msg.arg1);
                        if (msg.what == 920007) {
                            PluginRely.showToast("加入书架失败");
                        }
                        ret = true;
                    }
                }
            }
            break;
            default:
                break;
        }
        return ret || super.handleMessage(msg);
    }

    @Override
    protected boolean isEnableGuesture() {
        return enableGesture;
    }

    @Override
    protected boolean isSupportNight() {
        return fullScreenContent;
    }

    /**
     * Back first dismisses window 900000015 if it is showing and consumes the press; only
     * otherwise does normal back handling run.
     */
    @Override
    public void onBackPressed() {
        if (mControl != null) {
            if (mControl.isShowing(900000015)) {
                mControl.dissmiss(900000015);
                return;
            }
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", true);

        // The cutout and fullscreen flags are set before super.onCreate, so the window already
        // carries them when the base class sets it up.
        DiffShapeScreenUtil.setDisplayCutoutShortEdges(getWindow());
        //设置全屏的flag
        AndroidMHelper.setFullscreen(this);

        super.onCreate(savedInstanceState);
        fromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        showFinishAnim = getIntent().getBooleanExtra(KEY_SHOW_FINISH_ANIM, true);
        fullScreenContent = getIntent().getBooleanExtra(FULL_SCREEN_CONTENT_KEY, true);
        portrait = getIntent().getBooleanExtra(KEY_PORTRAIT, true);
        if (!portrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        container = new FragmentContainerView(this);
        setContentView(container);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            enableGesture = uri.getBooleanQueryParameter("enableGesture", true);
        }
        // A null fragment finishes the activity at once, and nothing is added to the container.
        BaseFragment fragment = DynamicPluginLauncher.createPluginFragment(url, getIntent().getExtras());
        if (fragment == null) {
            finish();
        } else {
            if (navBarColorFragments.contains(fragment.getClass().getSimpleName())) {
                // The current color is saved before the default changes, so onDestroy can put it
                // back.
                savedNavigationBarColor = getWindow().getNavigationBarColor();
                navBarColorChanged = true;
                SystemBarUtil.setDefaultNavigationBarColor(Color.WHITE);
            }
            getCoverFragmentManager().startFragment(fragment, container);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        if (navBarColorChanged) {
            SystemBarUtil.setDefaultNavigationBarColor(savedNavigationBarColor);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", true);
        super.onResume();

        // After the base resume, the open pop-up, if any, is told to resume as well.
        if (mControl != null) {
            AbsWindow window = mControl.getWindow(900000015);
            if (window instanceof WindowVideoRecBookList) {
                ((WindowVideoRecBookList) window).onResume();
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", false);
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", true);
        super.onStart();
        stopped = false;
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Posted by message 11001 and removed by 11002; the mIsOnResume check keeps it from showing
     * after the activity has paused.
     */
    private final Runnable guideVideoChannelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsOnResume) {
                GuidePopupManager guidePopup = new GuidePopupManager();
                guidePopup.showGuide(ActivityContainer.this, container, "guide_video_channel");
            }
        }
    };
}
