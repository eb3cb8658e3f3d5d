package com.torbedor.iReader.app.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * Base of the app's activities. It owns the handler that APP messages reach, the window control
 * for floating menus, the activity's fragment stack, the alert dialog controller, the night mode
 * cover over the content and the toolbar, and it may be swiped right to close when gestures are
 * enabled and no fragment is stacked.
 */
public class ActivityBase extends FragmentActivity implements Handler.Callback, IToolbar, OnThemeChangedListener {

    /**
     * Floating windows (menus, panels) of this activity.
     */
    protected WindowControl mControl;
    protected ZYToolbar mToolbar;
    /**
     * True between onResume and onPause.
     */
    protected boolean mIsOnResume;
    /**
     * True once onNewIntent brought this activity a new intent.
     */
    protected boolean mHasNewIntent;
    /**
     * Listener of this activity's plain alert dialogs: confirming one whose data is Boolean.TRUE
     * closes the activity.
     */
    protected IDefaultFooterListener mListenerResult = new IDefaultFooterListener() {
        @Override
        public void onEvent(int eventCode, Object data) {
            if (eventCode == APP.DIALOG_BUTTON_OK && Boolean.TRUE.equals(data)) {
                finish();
            }
        }
    };

    private Handler mHandler;
    private CoverFragmentManager mCoverFragmentManager;
    private AlertDialogController mAlertDialogController;
    private NightShadowFrameLayout mNightShadowView;
    private boolean mGuestureEnable = true;
    private boolean mIsStoped;
    private OnShareSuccessListener mShareListener;
    private APP.OnDialogEventListener mDialogListener;
    private Object mDialogListenerData;
    private BroadcastReceiver mReceiver;

    private float mDownX;
    private float mDownY;
    private boolean mSwipeTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeOnCreate();
        // Fragments of the own stack are not restored: the activity builds its stack again.
        super.onCreate(null);
        setCurrAcvitity();
        mHandler = new Handler(Looper.getMainLooper(), this::dispatchHandlerMessage);
        mControl = new WindowControl(this);
        mCoverFragmentManager = new CoverFragmentManager(this);
        mAlertDialogController = new AlertDialogController();
        if (isTransparentStatusBarAble()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(getStatusBarBgColor());
        }
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Runs first in onCreate, before the activity is set up.
     */
    protected void beforeOnCreate() {
    }

    /**
     * Makes this the app's current activity (APP messages and dialogs go to it).
     */
    protected void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }

    private boolean dispatchHandlerMessage(Message msg) {
        if (!handleMessage(msg)) {
            onHandleMessage(msg);
        }
        return true;
    }

    /**
     * Messages of this activity's handler; true when handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Messages that handleMessage left alone.
     */
    protected void onHandleMessage(Message msg) {
    }

    public Handler getHandler() {
        return mHandler;
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    public AlertDialogController getAlertDialogController() {
        return mAlertDialogController;
    }

    /**
     * Listener of the next alert dialog's buttons, called with data as its argument.
     */
    public void setDialogEventListener(final IDefaultFooterListener listener, final Object data) {
        if (listener == null) {
            mAlertDialogController.setListenerResult(null);
            return;
        }
        mAlertDialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object arg) {
                listener.onEvent(eventCode, data != null ? data : arg);
            }
        });
    }

    /**
     * Listener told when the progress dialog is cancelled.
     */
    public void setDialogListener(APP.OnDialogEventListener listener, Object data) {
        mDialogListener = listener;
        mDialogListenerData = data;
    }

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(msg, mDialogListener, mDialogListenerData);
    }

    public void showProgressDialog(String msg, APP.OnDialogEventListener listener, Object data) {
        APP.showProgressDialog(msg, listener, data);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public void setOnShareListener(OnShareSuccessListener listener) {
        mShareListener = listener;
    }

    public OnShareSuccessListener getOnShareListener() {
        return mShareListener;
    }

    /**
     * Local broadcasts this activity listens to while it exists; null listens to none.
     */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    // ------------------------------------------------------------------ content, night cover, toolbar

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * With night support the content goes into a NightShadowFrameLayout, which covers it in night
     * mode.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        int paddingTop = getContentPaddingTop();
        if (paddingTop != 0) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + paddingTop, view.getPaddingRight(),
                    view.getPaddingBottom());
        }
        if (isSupportNight()) {
            mNightShadowView = new NightShadowFrameLayout(this);
            mNightShadowView.addView(view, params);
            super.setContentView(mNightShadowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mNightShadowView = null;
            super.setContentView(view, params);
        }
        ToolbarHelper helper = new ToolbarHelper();
        mToolbar = helper.createToolbar(this, view);
        if (mToolbar != null) {
            if (isThemeToolbar()) {
                ThemeManager.getInstance().attach(mToolbar);
            }
            String title = getActTitle();
            if (title != null) {
                mToolbar.setTitle(title);
            }
            assembleToolbar();
        }
    }

    /**
     * The night mode cover over the content; null without night support or content.
     */
    public NightAnimationInterface getNightShadowView() {
        return mNightShadowView;
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * The toolbar follows theme changes.
     */
    protected boolean isThemeToolbar() {
        return true;
    }

    protected boolean isSupportNight() {
        return true;
    }

    /**
     * Content may be drawn under a transparent status bar.
     */
    protected boolean isSupportTranslucentBar() {
        return true;
    }

    public boolean isTransparentStatusBarAble() {
        return isSupportTranslucentBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Top padding given to the content; for a screen under a transparent status bar that must keep
     * clear of it.
     */
    public int getContentPaddingTop() {
        return 0;
    }

    /**
     * Whether the storage has free space; screens that need it show their own warning.
     */
    public boolean alertSdcard() {
        return SDCARD.hasFreeSpace();
    }

    /**
     * Only forced updates may be offered over this screen.
     */
    public boolean showUpdateOnlyForce() {
        return false;
    }

    public boolean isSupportStartShowAd() {
        return true;
    }

    public boolean isReadingPage() {
        return false;
    }

    protected String getActTitle() {
        return null;
    }

    protected String getActScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * The window brightness follows the system again.
     */
    public void setBrightnessToSystem() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /**
     * Closes the welcome page once the screen it led to is shown.
     */
    protected void closeWelcomeActivity() {
        if (APP.welcomeActivity != null) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    /**
     * Asks for the permissions the app needs that are not granted yet; a refusal shows the
     * settings dialog.
     */
    protected void checkNessaryPermisson() {
        PermissionUtils.requestPermissionsWithCallback(
                PermissionUtils.filterNeededPermissions(PermissionUtils.noPermissions), 0, null);
    }

    // ------------------------------------------------------------------ theme and night mode

    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        mCoverFragmentManager.onThemeChanged(isNightModeChange);
        ThemeManager.getInstance().notifyThemeChanged(isNightModeChange);
    }

    /**
     * Night mode was switched: the cover is redrawn and the themed views reload.
     */
    public void onNightChanged() {
        if (mNightShadowView != null) {
            mNightShadowView.invalidate();
        }
        mCoverFragmentManager.onNightChanged();
        ThemeManager.getInstance().notifyThemeChanged(true);
    }

    // ------------------------------------------------------------------ swipe to close

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
    }

    protected boolean isEnableGuesture() {
        return mGuestureEnable;
    }

    /**
     * A right swipe that starts at the left edge closes the activity when gestures are on and no
     * fragment is stacked over the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnableGuesture() && !mCoverFragmentManager.isCoverViewShow()) {
            int edge = (int) (20 * getResources().getDisplayMetrics().density);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    mSwipeTracking = mDownX <= edge;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mSwipeTracking) {
                        mSwipeTracking = false;
                        float dx = ev.getRawX() - mDownX;
                        float dy = Math.abs(ev.getRawY() - mDownY);
                        int width = getResources().getDisplayMetrics().widthPixels;
                        if (dx > width / 3f && dx > dy * 2 && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                            onBackPressed();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mSwipeTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // ------------------------------------------------------------------ multi window

    public boolean isInMultiWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        APP.isInMultiWindowMode = isInMultiWindowMode;
        mCoverFragmentManager.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    // ------------------------------------------------------------------ keys, results, lifecycle

    @Override
    public void onBackPressed() {
        if (mCoverFragmentManager.onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment top = mCoverFragmentManager.getTopFragment();
        if (top != null && top.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCoverFragmentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStoped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnResume = true;
        setCurrAcvitity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStoped = true;
    }

    /**
     * True between onStop and the next onStart.
     */
    public boolean isStoped() {
        return mIsStoped;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnResume = false;
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mToolbar != null) {
            ThemeManager.getInstance().detach(mToolbar);
        }
        mCoverFragmentManager.onActivityDestroy();
        super.onDestroy();
    }
}
