/*
 * Manages the system bars of activity and dialog windows. Views in night-shadow layouts ask
 * adjustNavigationBarColorForDayOrNightMode to recolour their window's navigation bar from a
 * shared default colour, darkened in night mode. getSystemBar and setSystemBarTheme create and
 * colour a SystemBarTintManager for the status bar. The remaining methods switch system UI flags
 * for immersive reading and for dialogs.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;

/**
 * 系统状态栏和toolbar管理
 *
 */
public class SystemBarUtil {

    // 导航栏的默认设置为白色
    private static int defaultNavigationBarColor = Color.WHITE;
    private static final String NIGHT_MODE_VIEW_TAG = "night_mode_view_tag";


    /**
     * Stored process-wide and read by every later recolour. Ignored below Lollipop, where the bar
     * colour cannot be set.
     */
    public static void setDefaultNavigationBarColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        defaultNavigationBarColor = color;
    }

    /**
     * 夜间模式下 区分Activity 做调色操作
     */
    public static void adjustNavigationBarColorForDayOrNightMode(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Only attached night-shadow layouts take part, so a detached view or any other ViewGroup
        // leaves the bar alone.
        boolean isShadowLayout = viewGroup != null
                && viewGroup.isAttachedToWindow() &&
                (viewGroup instanceof NightShadowFrameLayout ||
                        viewGroup instanceof NightShadowLinearLayout || viewGroup instanceof NightShadowRelativeLayout);
        if (!isShadowLayout) {
            return;
        }

        Activity activity;
        if (viewGroup.getContext() instanceof Activity) {
            activity = (Activity) viewGroup.getContext();
        } else {
            // Falls back to the current activity when the view's context is not an Activity
            // itself, such as a context wrapper.
            activity = APP.getCurrActivity();
        }
        if (activity == null) {
            return;
        }

        View viewRoot = viewGroup.getRootView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewRoot != null && viewRoot.isAttachedToWindow()) {
                // The window is read from the root view's private mWindow field by reflection, so
                // a dialog resolves to its own window rather than the activity's.
                Object objParam = Util.getField(viewRoot, "mWindow");
                if (!(objParam instanceof Window)) {
                    return;
                }
                Window curWindow = (Window) objParam;
                // Reading screens are skipped only on the activity's own window. A dialog shown
                // over a reader still gets recoloured.
                boolean onTheSameWindow = curWindow == activity.getWindow();
                //若是是阅读页相关，则不干预更改
                if (activity instanceof Activity_BookBrowser_TXT || activity instanceof ActivityCartoon || activity instanceof Activity_BookBrowser_HTML || activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")) {
                    if (onTheSameWindow) {
                        return;
                    }
                }

                // Each call starts from the default colour, so switching back to day mode restores
                // it. ActivityUploadIconEdit is left unchanged in both modes.
                int navigationBarColor = defaultNavigationBarColor;
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                    // Night mode blends 60 percent toward black. White 0xFFFFFFFF becomes 255
                    // times 0.4, which is 102 per channel, giving 0xFF666666.
                    navigationBarColor = ColorUtils.blendARGB(navigationBarColor, Color.BLACK, 0.6f);
                    //皮肤Activity特殊处理
                    if (activity instanceof ActivityUploadIconEdit) {
                        //  无需调整
                    } else {
                        setNavigationBarColor(curWindow, navigationBarColor);
                    }
                } else {
                    //皮肤Activity特殊处理
                    if (activity instanceof ActivityUploadIconEdit) {
                        //  无需调整
                    } else {
                        setNavigationBarColor(curWindow, navigationBarColor);
                    }
                }
            }
        }
    }


    public static void setNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Same as getSystemBar(activity, false), returning null if anything throws.
     */
    public static SystemBarTintManager getSystemBar(Activity activity) {
        try {
            return getSystemBar(activity, false);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Needed after getSystemBar, which returns its manager with the status bar tint switched off.
     */
    public static void setSystemBarEnabled(SystemBarTintManager systemBarTintManager, boolean enable) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && systemBarTintManager != null) {
                systemBarTintManager.setStatusBarTintEnabled(enable);
            }
        } catch (Throwable e) {
        }
    }

    public static void setSystemBarNoFull(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false, activity);
        }
    }

    /**
     * A zero ReadViewRefresher.statusBarColor falls back to the read_menu_bg resource.
     * getSystemBar uses read_menu_status_dark for the same case.
     */
    public static void setSystemBarTheme(SystemBarTintManager systemBarTintManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && systemBarTintManager != null) {

            int statusBarColor = ReadViewRefresher.statusBarColor;
            if (statusBarColor == 0) {
                systemBarTintManager.setStatusBarTintResource(R.color.read_menu_bg);
            } else {
                systemBarTintManager.setStatusBarTintColor(statusBarColor);
            }
        }
    }


    @TargetApi(19)
    private static void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared; other window flags are kept, and
        // setAttributes applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * 获取状体栏和toolbar管理
     */
    public static SystemBarTintManager getSystemBar(Activity activity, boolean customerColor) {

        // Makes the status bar translucent, builds the tint manager and picks its colour, then
        // turns the status tint off before returning; callers enable it with setSystemBarEnabled.
        // The custom colour is used only when requested and non-zero. Below KitKat, or on any
        // throwable, it returns null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true, activity);
                SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                systemBarTintManager.setStatusBarTintEnabled(true);
                systemBarTintManager.setNavigationBarTintEnabled(true);
                if (customerColor && ReadViewRefresher.statusBarColor != 0) {
                    systemBarTintManager.setStatusBarTintColor(ReadViewRefresher.statusBarColor);
                } else {
                    systemBarTintManager.setStatusBarTintResource(R.color.read_menu_status_dark);
                }
                systemBarTintManager.setStatusBarTintEnabled(false);
                return systemBarTintManager;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Full immersive hiding needs both the reader's immersive setting and device support.
     * Otherwise, on devices with a navigation bar, only the STATUS_BAR_HIDDEN flag is set,
     * replacing all other system UI flags.
     */
    public static void closeNavigationBar(Activity activity) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
                && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            SystemBarUtil.setNavVisibility(false, activity);
        } else {
            if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            }
        }
    }

    /**
     * Mirrors closeNavigationBar. The fallback sets STATUS_BAR_VISIBLE, replacing all system UI
     * flags set earlier.
     */
    public static void openNavigationBar(Activity activity) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
                && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            SystemBarUtil.setNavVisibility(true, activity);
        } else {
            if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
            }
        }
    }

    /**
     * @param show true 显示 false隐藏
     * @param activity
     */
    public static void setNavVisibility(boolean show, Activity activity) {
        setNavVisibility(show, activity.getWindow());
    }

    public static void setNavVisibility(boolean show, Window window) {

        // Hiding uses sticky immersive mode, so bars swiped in hide again by themselves. The
        // LAYOUT flags keep content laid out behind the bars, so it does not shift when they
        // appear.
        if (!show) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Showing keeps the same LAYOUT flags, so content stays in place behind the now
            // visible bars. FORCE_NOT_FULLSCREEN overrides any fullscreen window flag.
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if(show) {
            // Lets the window draw the bar backgrounds itself, so colours set with
            // setNavigationBarColor take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void closeNavigationBar(Activity activity, boolean immersive) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
                && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            SystemBarUtil.setNavVisibility(false, activity);
        } else {
            if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
                // In the fallback with immersive set, sticky immersive hides the status bar while
                // the navigation bar stays visible, dimmed by LOW_PROFILE. Without immersive, the
                // bars are only dimmed.
                int visibility = immersive
                        ? View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LOW_PROFILE;
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        }
    }

    /**
     * 当前Window 属于Dialog
     */
    public static void dialogWindowClearFocusNotAle(Window window) {
        // Undoes dialogWindowFocusNotAle, so the dialog can take focus and input again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 当前Window 属于Dialog
     */
    public static void dialogWindowFocusNotAle(Window window) {
        // A non-focusable window does not take input focus or key events until
        // dialogWindowClearFocusNotAle clears the flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 当前Window 属于Dialog
     */
    public static void dialogWindowHideNavigationBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Non-sticky immersive: a swipe brings the navigation bar back and clears these flags,
            // so they must be set again to hide it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
