/*
 * A collection of static helpers used across the app: unit conversion and screen metrics,
 * drawables and colours with night-mode dimming, view visibility and cover loading, reflection on
 * framework fields, click throttling, analytics event maps, URL parameter strings, text, number
 * and date formatting, book download checks, preferences and stream I/O, and device checks. Most
 * methods get the application context from APP and fall back to system resources or defaults when
 * it is absent. The shared state is plain static fields: the last click time, two recorded book
 * positions, a reused date formatter and the column distance, which is computed once when the
 * class loads.
 */
package com.torbedor.iReader.tools;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.EpubKeys;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 常用小工具
 */
public class Util {
    private static final String TAG = "Util";

    /** 书架拖动动画中两列间距 */
    public static int distance = dipToPixel2(16);

    /** 书架第一、二本书的位置（屏幕坐标） */
    public static int[] position1Book = new int[2];
    /**
     * position1Book and position2Book are filled in place by determinFirstPosition and
     * determinSecondPosition through getLocationOnScreen. Readers always see the most recently
     * recorded screen coordinates.
     */
    public static int[] position2Book = new int[2];

    /** 书签列表复用的日期对象与格式 */
    public static Date mDate = new Date();
    /**
     * One shared SimpleDateFormat; it keeps parsing state in the instance, so use it from one
     * thread at a time.
     */
    public static SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static final int QUICK_CLICK_DEFAULT = 500;
    /**
     * A single click time for the whole app, shared by every inQuickClick caller.
     */
    private static long sLastClickTime = 0;

    /** 本地文件内容的简单加/解密（异或，两次调用即还原） */
    private static final char ENCRYPT_KEY = 0x5A;

    /*---------------------------------- 尺寸 ----------------------------------*/

    private static DisplayMetrics metrics() {
        Context context = APP.getAppContext();
        // Before an application context exists, the system resources' display metrics are used
        // instead.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dipToPixel(Context context, float dip) {
        DisplayMetrics dm = context == null ? metrics() : context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values half up: 16 dp at density 2.75
        // gives 44.5, cast to 44, while 1.5 dp at density 3.0 gives 5.
        return (int) (dip * dm.density + 0.5f);
    }

    public static int dipToPixel(Resources res, float dip) {
        DisplayMetrics dm = res == null ? metrics() : res.getDisplayMetrics();
        return (int) (dip * dm.density + 0.5f);
    }

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel(context, (float) dip);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2((float) dip);
    }

    public static int dipToPixel2(float dip) {
        // Uses the density that metrics() finds, from the app's resources or the system's, never a
        // particular Context.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int dipToPixel2(Context context, float dip) {
        return dipToPixel(context, dip);
    }

    public static float dipToPixel4(float dip) {
        // Returns the unrounded float, unlike the int variants.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics());
    }

    public static int sp2px(Context context, float sp) {
        DisplayMetrics dm = context == null ? metrics() : context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font-size setting, so sp values grow with it while dp
        // values do not.
        return (int) (sp * dm.scaledDensity + 0.5f);
    }

    public static int spToPixel(Context context, float sp) {
        return sp2px(context, sp);
    }

    /** 英寸转像素 */
    public static int inToPixel(Context context, float inch) {
        DisplayMetrics dm = context == null ? metrics() : context.getResources().getDisplayMetrics();
        // Uses ydpi, the vertical physical density, for both directions; pixelToIn below is its
        // inverse.
        return (int) (inch * dm.ydpi + 0.5f);
    }

    /** 像素转英寸 */
    public static float pixelToIn(Context context, float px) {
        DisplayMetrics dm = context == null ? metrics() : context.getResources().getDisplayMetrics();
        return px / dm.ydpi;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(APP.getAppContext());
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        // Looks up the framework's own dimension by name. If it is not defined, 24 dp is used.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return dipToPixel2(24);
    }

    /** 华为刘海屏的状态栏高度 */
    public static int getHWStatusBarHeight() {
        // Returns exactly getStatusBarHeight(), with no separate lookup.
        return getStatusBarHeight();
    }

    /** 魅族 SmartBar 高度 */
    public static int getMZSmartBarHeight() {
        // Returns 0 unless isFlyme is true. Otherwise it returns the named system dimension, or 0
        // when it is not defined.
        if (!isFlyme()) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("mz_action_button_min_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        // Only reads the dimension; it does not check whether a navigation bar is actually shown.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 底部虚拟按键栏高度：真实屏幕高减去可用高度 */
    public static int getBottomStatusHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics gives the full display height and getMetrics the height available to the
        // app. The difference is clamped at 0; for example 2400 minus 2280 gives 120.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static float distanceInfluenceForSnapDuration(float f) {
        // Maps f from 0..1 onto a small sine around zero. f = 0.5 gives 0, f = 1 gives sin(0.5 *
        // 0.3 * pi / 2) ≈ 0.233, and f = 0 gives about -0.233.
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    public static int calculateA2B(Point a, Point b) {
        int dx = b.x - a.x;
        int dy = b.y - a.y;
        // Distance truncated to an int: (0,0) to (3,4) gives 5. The squares are summed in int, so
        // each difference must stay below 32768 for the sum to fit.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** 两点连线的斜率（绝对值），竖直时为最大值 */
    public static float calculateGradient(Point a, Point b) {
        int dx = b.x - a.x;
        if (dx == 0) {
            // A vertical line gives Float.MAX_VALUE instead of dividing by zero. (0,0) to (2,-6)
            // gives 3.
            return Float.MAX_VALUE;
        }
        return Math.abs((float) (b.y - a.y) / dx);
    }

    public static void determinFirstPosition(View child) {
        if (child != null) {
            // Writes into the shared position1Book array instead of returning a new one; a null
            // view leaves the previous position in place.
            child.getLocationOnScreen(position1Book);
        }
    }

    public static void determinSecondPosition(View child) {
        if (child != null) {
            child.getLocationOnScreen(position2Book);
        }
    }

    /*---------------------------------- 颜色、形状 ----------------------------------*/

    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A stroke is added only for a positive width; 0 or less gives a fill with no border.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
        return getShapeRoundBg(strokeWidth, strokeColor, (float) radius, fillColor);
    }

    /** 四个角分别取圆角（左上、右上、右下、左下） */
    public static GradientDrawable getShapeRoundBg(float topLeft, float topRight, float bottomRight, float bottomLeft, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes an x,y pair per corner, ordered top-left, top-right, bottom-right,
        // bottom-left. Both values of each pair are equal here, so every corner is circular.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(fillColor);
        return drawable;
    }

    public static GradientDrawable getShapeOvalBg(int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** 按进度在两色之间取过渡色 */
    public static int getColor(float fraction, int startColor, int endColor) {
        // ArgbEvaluator interpolates each channel, alpha included. Fraction 0 gives startColor and
        // 1 gives endColor.
        return (Integer) new ArgbEvaluator().evaluate(fraction, startColor, endColor);
    }

    public static void rgb2hsl(int color, float[] hsl) {
        ColorUtils.colorToHSL(color, hsl);
    }

    /** 保留色相，饱和度、亮度换成给定的百分比 */
    public static int adjustColor(int color, float saturation, float lightness) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // The inputs are percentages: adjustColor(c, 50, 80) sets saturation 0.5 and lightness 0.8
        // and keeps c's hue. HSLToColor returns an opaque colour, so c's alpha is not kept.
        hsl[1] = saturation / 100f;
        hsl[2] = lightness / 100f;
        return ColorUtils.HSLToColor(hsl);
    }

    public static int addTransparency(float alpha, int color) {
        // Replaces the alpha byte and keeps RGB. alpha 0.5 gives (int)127.5 = 127. alpha must lie
        // in 0..1 to fit in the top byte.
        return (color & 0x00FFFFFF) | ((int) (alpha * 255) << 24);
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int unable) {
        // ColorStateList uses the first state set that matches, so the order matters. Pressed or
        // selected while enabled gives pressed, enabled alone gives normal, and the empty set
        // catches disabled views with unable.
        int[][] states = new int[][]{
                {android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_selected, android.R.attr.state_enabled},
                {android.R.attr.state_enabled},
                {}
        };
        return new ColorStateList(states, new int[]{pressed, pressed, normal, unable});
    }

    private static boolean isNight() {
        // The night flag is read through PluginRely on every call, so results follow the current
        // mode.
        return PluginRely.getEnableNight();
    }

    /** 夜间模式下把颜色压暗 */
    public static int getNightColor(int color) {
        if (!isNight()) {
            return color;
        }
        // Mixes 40% black into every channel, alpha included, so opaque white becomes about
        // 0xFF999999 while alpha stays at 0xFF.
        return ColorUtils.blendARGB(color, Color.BLACK, 0.4f);
    }

    public static int getNightShadowColor() {
        return 0x66000000;
    }

    /** 夜间模式下图片压暗到 60% 亮度 */
    public static ColorMatrixColorFilter getNightModeColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Scales red, green and blue to 60% and leaves alpha unchanged.
        matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    public static void setNightModeImageResource(ImageView view) {
        setNightModeImageResource(view, isNight());
    }

    public static void setNightModeImageResource(ImageView view, boolean night) {
        if (view == null) {
            return;
        }
        // The one-argument overload passes the current night flag; this one lets the caller force
        // either state. clearColorFilter also removes any other filter the view had.
        if (night) {
            view.setColorFilter(getNightModeColorFilter());
        } else {
            view.clearColorFilter();
        }
    }

    public static Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId);
    }

    public static int getNotificationIconId() {
        // The application's launcher icon resource; this needs an application context.
        return APP.getAppContext().getApplicationInfo().icon;
    }

    /** 本地默认封面之一 */
    public static int randomLocalIcon() {
        int[] icons = {R.drawable.ic_read_end_default_cover_1, R.drawable.ic_widget_default_book_cover};
        // A new Random on each call picks either of the two covers with equal chance.
        return icons[new Random().nextInt(icons.length)];
    }

    /** 简单的盒式模糊 */
    public static Bitmap blur(Bitmap sentBitmap, int radius, int alpha, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        // The input is blurred in place only when the caller allows it and the bitmap is mutable.
        // Otherwise a mutable ARGB_8888 copy is made and the input stays unchanged; with radius
        // below 1 that copy is returned unblurred.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Two separable passes, rows from pix into tmp and then columns back into pix. Each output
        // pixel is the mean of up to 2r + 1 samples, so the work grows with the radius.
        boxBlur(pix, tmp, w, h, radius, true);
        boxBlur(tmp, pix, w, h, radius, false);
        // alpha is a percentage: 60 gives 60 * 255 / 100 = 153. That alpha is set on every pixel
        // after blurring, replacing the original transparency.
        int a = Math.max(0, Math.min(255, alpha * 255 / 100));
        for (int i = 0; i < pix.length; i++) {
            pix[i] = (pix[i] & 0x00FFFFFF) | (a << 24);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int rs = 0, gs = 0, bs = 0, n = 0;
                // The window is clipped at the line ends, so edge pixels average fewer samples: r
                // = 2 at i = 0 uses k = 0..2, three samples.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    rs += (c >> 16) & 0xFF;
                    gs += (c >> 8) & 0xFF;
                    bs += c & 0xFF;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // The integer means truncate. Alpha is written as opaque here and replaced later
                // in blur.
                out[idx] = 0xFF000000 | ((rs / n) << 16) | ((gs / n) << 8) | (bs / n);
            }
        }
    }

    /*---------------------------------- View ----------------------------------*/

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideView(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void invisibleView(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        // A null array or null entries are skipped, so optional views can be passed without
        // checks.
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public static void removeParent(View view) {
        // Only detaches from a ViewGroup parent; a view with no parent is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeView(View view) {
        removeParent(view);
    }

    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    /** 按 url 加载封面：MultiShapeView 用 setCoverBitmap，ImageView 用 setImageBitmap */
    public static void setCover(final View view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Glide.with(view) ties the request to the view's lifecycle. The bitmap is applied only if
        // the view is one of the two handled types.
        Glide.with(view).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // MultiShapeView is tested first, so it gets setCoverBitmap even if it is also an
                // ImageView.
                if (view instanceof MultiShapeView) {
                    ((MultiShapeView) view).setCoverBitmap(resource);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public static void setCursorColor(EditText editText, int color) {
        // getTextCursorDrawable and setTextCursorDrawable exist from API 29 (Q). Earlier versions
        // keep the default cursor.
        if (editText == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            // mutate stops the tint from reaching other views that share the same drawable state.
            cursor = cursor.mutate();
            cursor.setTint(color);
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static void limitInputLength(EditText editText, int max) {
        if (editText != null) {
            // Replaces every existing filter on the field with this single length filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
    }

    public static void setPopupWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (popupWindow != null) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }

    /** 对话框内容左右留出相同边距 */
    public static void applyAlertDialogCenterMargin(View view) {
        if (view == null) {
            return;
        }
        int margin = dipToPixel2(20);
        // Only the left and right padding change; top and bottom are kept.
        view.setPadding(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** 半透明主题的 Activity 转为不透明 */
    public static void convertActivityFromTranslucent(Activity activity) {
        // setTranslucent is public from API 30 (R); below that nothing happens.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(false);
        }
    }

    /** 解除 InputMethodManager 对已销毁 Activity 的 View 的引用 */
    public static void fix_mLastSrvView_leaked(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each of these InputMethodManager fields is read by reflection and cleared only when it
        // holds a View whose context is exactly the given one. A field that does not exist on a
        // platform version reads as null and is skipped.
        for (String name : new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"}) {
            Object v = getField(imm, name);
            if (v instanceof View && ((View) v).getContext() == context) {
                setField(imm, name, null);
            }
        }
    }

    /** 复制到剪贴板，成功返回 true */
    public static boolean copyText(CharSequence text) {
        // Needs an application context. A null text returns false without touching the clipboard.
        ClipboardManager cm = (ClipboardManager) APP.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /** 切换护眼模式 */
    public static void changeProtectEyesMIUILocal(boolean open) {
        changeProtectEyesMIUILocal(null, open, null, null);
    }

    /**
     * 切换护眼模式并保存。打开护眼又没有悬浮窗权限时，跳到授权页，并执行 onPermissionPage
     * @param afterChange 切换完成后执行
     */
    public static void changeProtectEyesMIUILocal(Activity activity, boolean open, Runnable onPermissionPage, Runnable afterChange) {
        // The read config changes first, so the stored setting switches even when the overlay
        // permission is missing.
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(open);
        if (open && !hasOverlayPermission()) {
            // Without an activity argument, the app's current activity opens the permission page.
            // With neither, no page opens.
            Activity host = activity != null ? activity : APP.getCurrActivity();
            if (host != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    host.startActivity(new android.content.Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + host.getPackageName())));
                    // onPermissionPage runs only when startActivity did not throw.
                    if (onPermissionPage != null) {
                        onPermissionPage.run();
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        // afterChange runs in every case, including after the permission page was opened.
        if (afterChange != null) {
            afterChange.run();
        }
    }

    /** 按当前配置重新应用护眼模式（不弹授权） */
    public static void forceChangeProtectEyesMIUILocal() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Re-applies the stored mProtectEyes value with no permission prompt.
        config.changeProtectEyes(config.mProtectEyes);
    }

    public static boolean hasOverlayPermission() {
        // Before API 23 (M) there is no runtime overlay grant, so the answer is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(APP.getAppContext());
    }

    public static int getSystemBrightness() {
        try {
            return Settings.System.getInt(APP.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // 125 is returned whenever the setting cannot be read.
            return 125;
        }
    }

    /** 打开恢复的对话框（延迟 delay 毫秒） */
    public static void openDialogue(final Activity activity, final long dialogId, long delay) {
        if (activity == null) {
            return;
        }
        // Posted on the decor view, so it runs on the UI thread after the delay. The finishing
        // check happens at run time, not when posting. The long id is narrowed to int for
        // showDialog.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.showDialog((int) dialogId);
                }
            }
        }, delay);
    }

    /*---------------------------------- 反射 ----------------------------------*/

    public static Field getFieldInClass(Class<?> clazz, String name) {
        // Walks up from clazz through its superclasses and returns the first declared field with
        // that name, made accessible. Returns null if none is found or clazz is null.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object getField(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        // A Class argument reads a static field of that class; any other object reads an instance
        // field found from its runtime class.
        Field f = getFieldInClass(obj instanceof Class ? (Class<?>) obj : obj.getClass(), name);
        if (f == null) {
            return null;
        }
        try {
            return f.get(obj instanceof Class ? null : obj);
        } catch (Exception e) {
            // Access errors come back as null, the same as a missing field or a null value, so
            // callers cannot tell these apart.
            LOG.e(e);
            return null;
        }
    }

    public static boolean setField(Object obj, String name, Object value) {
        if (obj == null) {
            return false;
        }
        // obj.getClass() is always used here, so passing a Class looks up the fields of
        // java.lang.Class rather than that class's statics.
        Field f = getFieldInClass(obj.getClass(), name);
        if (f == null) {
            return false;
        }
        try {
            f.set(obj, value);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** 给类层级中每一个名为 name 的字段赋值 */
    public static void setFieldAllClass(Object obj, String name, Object value) {
        if (obj == null) {
            return;
        }
        // Every class in the chain that declares name gets value, so a field hidden by a subclass
        // field of the same name is set too. Classes without it, or failed sets, are skipped
        // silently.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(obj, value);
            } catch (Exception ignored) {
            }
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // parameterTypes must match the declaration exactly, and the first match walking up from
        // clazz is returned, made accessible.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /** 手动接管 Fragment 的 host 后，子 FragmentManager 还缺 mNonConfig，这里补上 */
    public static void setFragmentManagerViewModel(FragmentManager fm) {
        // Does nothing if mNonConfig is already set. Otherwise it builds one through the
        // non-public FragmentManagerViewModel(boolean) constructor with false.
        if (fm == null || getField(fm, "mNonConfig") != null) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("androidx.fragment.app.FragmentManagerViewModel");
            Constructor<?> c = clazz.getDeclaredConstructor(boolean.class);
            c.setAccessible(true);
            // The class and field names must match the androidx.fragment version in use; if they
            // differ, the reflection fails and the error is only logged.
            setField(fm, "mNonConfig", c.newInstance(false));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /*---------------------------------- 点击 ----------------------------------*/

    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_DEFAULT);
    }

    /** 距上次点击不足 interval 毫秒即视为连点 */
    public static boolean inQuickClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A click counts as quick only if it comes less than interval after the last accepted one,
        // and not earlier than it. Quick clicks leave sLastClickTime unchanged, so with 500 ms,
        // clicks at 1000, 1300 and 1600 return false, true and false.
        if (sLastClickTime != 0 && now - sLastClickTime < interval && now >= sLastClickTime) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void resetLastClickTime() {
        // Lets the next inQuickClick call pass whatever the timing.
        sLastClickTime = 0;
    }

    public static boolean doubleClickFilter(long interval) {
        // Same check and the same shared time as inQuickClick.
        return inQuickClick(interval);
    }

    /*---------------------------------- 埋点 ----------------------------------*/

    private static Map<String, String> toMap(EventMapData data) {
        // Only non-null fields become entries, so absent values are left out instead of being sent
        // as empty strings.
        Map<String, String> map = new ArrayMap<>();
        put(map, "page_type", data.page_type);
        put(map, "page_name", data.page_name);
        put(map, "page_key", data.page_key);
        put(map, "cli_res_type", data.cli_res_type);
        put(map, "cli_res_name", data.cli_res_name);
        put(map, "cli_res_id", data.cli_res_id);
        put(map, "cli_res_pos", data.cli_res_pos);
        put(map, "block_type", data.block_type);
        put(map, "block_name", data.block_name);
        put(map, "block_id", data.block_id);
        put(map, "block_pos", data.block_pos);
        put(map, "station_uid", data.station_uid);
        put(map, "biz_type", data.biz_type);
        // ext can be a Map, a SimpleArrayMap or any other object. Map-like entries are flattened
        // into the top level as strings and overwrite standard keys with the same name, while any
        // other object goes in whole under "ext".
        if (data.ext instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data.ext).entrySet()) {
                put(map, String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } else if (data.ext instanceof androidx.collection.SimpleArrayMap) {
            androidx.collection.SimpleArrayMap<?, ?> ext = (androidx.collection.SimpleArrayMap<?, ?>) data.ext;
            for (int i = 0; i < ext.size(); i++) {
                put(map, String.valueOf(ext.keyAt(i)), ext.valueAt(i) == null ? null : String.valueOf(ext.valueAt(i)));
            }
        } else if (data.ext != null) {
            put(map, "ext", String.valueOf(data.ext));
        }
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public static void clickEvent(EventMapData data) {
        if (data != null) {
            // Null data is ignored; otherwise the flattened map goes to BEvent with true and null
            // as its other arguments.
            BEvent.clickEvent(toMap(data), true, null);
        }
    }

    public static void showEvent(EventMapData data) {
        if (data != null) {
            BEvent.showEvent(toMap(data), true, null);
        }
    }

    /*---------------------------------- URL 参数 ----------------------------------*/

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes + rather than %20. Null input
            // gives an empty string, and an encoding failure returns the input unchanged.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** 按 key 排序拼成 k1=v1&k2=v2（不编码，用于签名） */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // TreeMap sorts keys in natural String order, so uppercase comes before lowercase: {b=2,
        // A=1, a=3} gives A=1&a=3&b=2. A null value becomes empty text, and a null key throws.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    public static String getUrledParamStr(Map<String, String> params) {
        return getUrledParamStr(params, null);
    }

    /** 值经 URL 编码后拼成 k1=v1&k2=v2，firstKey 排在最前 */
    public static String getUrledParamStr(Map<String, String> params, String firstKey) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // firstKey's pair is written first and skipped in the loop. The other pairs follow the
        // map's own iteration order, so only firstKey has a fixed position: firstKey "sign" with
        // {a=1, sign=x} gives sign=x&a=1. Keys are not encoded, only values.
        if (!TextUtils.isEmpty(firstKey) && params.containsKey(firstKey)) {
            sb.append(firstKey).append('=').append(urlEncode(params.get(firstKey)));
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!TextUtils.isEmpty(firstKey) && firstKey.equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    /** 给 url 追加参数串 */
    public static String pinUrlParam(String url, String param) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return url;
        }
        // Picks the joiner. A url without ? gets ?, one with a query gets &, and one already
        // ending in ? or & gets nothing: "a?x=1" plus "y=2" gives "a?x=1&y=2".
        return url + (url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + param;
    }

    public static String removeUrlParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q));
        String[] items = url.substring(q + 1).split("&");
        boolean first = true;
        for (String item : items) {
            // Drops every pair whose name equals key, with or without a value: "a?k=1&b=2&k" with
            // key k gives "a?b=2". If every pair is dropped, no ? remains.
            if (item.equals(key) || item.startsWith(key + "=")) {
                continue;
            }
            sb.append(first ? '?' : '&').append(item);
            first = false;
        }
        return sb.toString();
    }

    public static boolean isVipH5(String url) {
        // Matches "vip" anywhere in the lowercased url, the host and path included.
        return url != null && url.toLowerCase(Locale.US).contains("vip");
    }

    /** 章节临时下载地址 */
    public static String getBookChapTmpDownloadURL(int bookId, int chapterId) {
        // The book and chapter ids go unencoded into the bid and cid query parameters on
        // URL.URL_BASE_PHP.
        return URL.URL_BASE_PHP + "/zyapi/book/chapDownload?bid=" + bookId + "&cid=" + chapterId;
    }

    /** 给其他应用用的文件 Uri（N 及以上走 FileProvider） */
    public static Uri getFileUrl(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static String convertAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        return avatar.startsWith("http://") ? "https://" + avatar.substring(7) : avatar;
    }

    public static String intToInet(int ip) {
        // The lowest byte is printed first. Each shift is masked with 0xFF, so sign extension does
        // not leak: 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /*---------------------------------- 文本、数字 ----------------------------------*/

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static int parseInt(String s) {
        try {
            // The text is trimmed first. Null, empty or non-numeric text gives 0, which looks the
            // same as a real 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(SharedPreferences prefs, String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException e) {
            // If the key was stored as a String, getInt throws ClassCastException and the string
            // is parsed instead; an unparseable string gives def.
            return parseIntOr(prefs.getString(key, null), def);
        }
    }

    private static int parseIntOr(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getMaxLenStr(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        // max counts UTF-16 chars, not the characters as displayed.
        return s.substring(0, max);
    }

    public static String appendTagStr(java.util.List<String> tags, int start, int max) {
        if (tags == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // max of 0 or less means no limit, and start is clamped at 0. Tags [a, "", b, c] with
        // start 0 and max 3 give "a · b", because the empty tag still uses one of the three slots.
        int end = max > 0 ? Math.min(tags.size(), start + max) : tags.size();
        for (int i = Math.max(0, start); i < end; i++) {
            String t = tags.get(i);
            if (TextUtils.isEmpty(t)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(t);
        }
        return sb.toString();
    }

    public static String appendTagStr(String[] tags, int start, int max) {
        return tags == null ? "" : appendTagStr(java.util.Arrays.asList(tags), start, max);
    }

    public static String appendTagStr(String tags, int start, int max) {
        if (TextUtils.isEmpty(tags)) {
            return "";
        }
        // Splits on runs of ASCII commas, full-width commas or whitespace: "x, y，z" gives x, y and
        // z. An empty first piece from a leading separator is skipped by the list overload.
        return appendTagStr(java.util.Arrays.asList(tags.split("[,，\\s]+")), start, max);
    }

    /** 去掉书名中的《》及扩展名 */
    public static String getClearBookName(String name) {
        if (name == null) {
            return "";
        }
        String n = name.replace("《", "").replace("》", "").trim();
        int dot = n.lastIndexOf('.');
        // Removes a trailing extension of up to four characters after the last dot. "《Name》.epub"
        // becomes "Name", "a.b.c" becomes "a.b", and a dot at index 0 is kept.
        if (dot > 0 && n.length() - dot <= 5) {
            n = n.substring(0, dot);
        }
        return n;
    }

    /** 去掉文件名中不合法的字符 */
    public static String getLegalFileName(String name) {
        if (name == null) {
            return "";
        }
        // Each of \ / : * ? " < > | and carriage return, newline and tab becomes an underscore.
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    public static String fastFileSizeToM(long size) {
        // Always megabytes with one decimal: 1572864 bytes gives "1.5M".
        return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
    }

    public static String getFileSizeFormatStr(long size) {
        // Uses the largest unit the size reaches: 1023 gives "1023B", 1536 gives "1.5K", and 5 GiB
        // gives "5.0G".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fG", size / 1024f / 1024f / 1024f);
    }

    public static String getCurrentThreadInfo() {
        Thread t = Thread.currentThread();
        // ",main" is added only when called on the main looper's thread.
        return t.getName() + "(" + t.getId() + ")" + (Looper.myLooper() == Looper.getMainLooper() ? ",main" : "");
    }

    public static String encrypt(String s) {
        if (s == null) {
            return null;
        }
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (char) (cs[i] ^ ENCRYPT_KEY);
        }
        return new String(cs);
    }

    public static byte[] desEncrypt(byte[] data, String key) {
        return DES.encrypt(data, key);
    }

    public static byte[] desDecrypt(byte[] data, String key) {
        return DES.decrypt(data, key);
    }

    /*---------------------------------- 时间 ----------------------------------*/

    public static long getServerTime() {
        // Device wall-clock time in milliseconds, and the base for every date helper below.
        return System.currentTimeMillis();
    }

    public static long getServerTimeOrPhoneTime() {
        return getServerTime();
    }

    /** 当天日期 yyyyMMdd */
    public static int getCurrDate() {
        // The current day as an eight-digit int in the default time zone, so isToday(int) is a
        // plain integer comparison.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getServerTimeOrPhoneTime())));
    }

    public static boolean isToday(int yyyyMMdd) {
        return yyyyMMdd == getCurrDate();
    }

    public static boolean isToday(long millis) {
        return compareToday(millis, getServerTimeOrPhoneTime());
    }

    /** 两个时间是否在同一天 */
    public static boolean compareToday(long time, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        // Same day means the same YEAR and DAY_OF_YEAR in the default time zone, so 23:59 and
        // 00:01 the next morning do not match.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getTimeFormatStr(long time, String format) {
        // A new SimpleDateFormat on each call, so these formatters can run on any thread, unlike
        // mDateFormatter.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    public static String getDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static String getDateString(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getHH_mm(long time) {
        return getTimeFormatStr(time, "HH:mm");
    }

    public static String getyyyy_MM_dd(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd");
    }

    public static String getyyyy_MM_dd_HH_mm_ss(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getyyyy_MM_dd_hh_mm_ss(long time) {
        // hh is the 12-hour clock, with no AM/PM marker in this pattern.
        return getTimeFormatStr(time, "yyyy-MM-dd hh:mm:ss");
    }

    /** 毫秒转 mm:ss（超过一小时为 HH:mm:ss） */
    public static String timeToMediaString(long ms) {
        // Whole seconds, rounded down, with negatives clamped to zero. Hours appear only from 3600
        // s: 65000 ms gives "01:05" and 3725000 ms gives "01:02:05".
        long total = Math.max(0, ms / 1000);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String millisecondsConvertToHMS(long ms) {
        long total = Math.max(0, ms / 1000);
        // Always three fields, and hours do not wrap at 24: 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
    }

    /*---------------------------------- 阅读时长（秒） ----------------------------------*/

    /**
     * 当天某类时长（秒）。按天的累计记录在 TaskDBAdapter 里，它还没有按类型取当天合计的查询，
     * 这里先记 0。
     */
    private static int todaySeconds(String type) {
        return 0;
    }

    public static int getTodayReadingTime() {
        return todaySeconds("read");
    }

    public static int getTodayListenReadingTime() {
        return todaySeconds("listen");
    }

    public static int getTodayListenReadingTimeForBook(String bookId) {
        return todaySeconds("listen_" + bookId);
    }

    public static int getTodayWatchSeriesTime() {
        return todaySeconds("series");
    }

    public static int getTodayReadDurationByType(String type) {
        return todaySeconds(type);
    }

    /*---------------------------------- 书 ----------------------------------*/

    /** 这本书是否已有下载任务在进行 */
    public static boolean hasTask(AbstractBook book) {
        if (book == null || book.getBookItem() == null) {
            return false;
        }
        BookItem item = book.getBookItem();
        // Books with mType 24 are tracked by EpubTaskManager under a whole-pack key and a chapter
        // key, either of which counts. Every other type is looked up by file path in
        // EBK3ChapDownloadKey.
        if (item.mType == 24) {
            return EpubTaskManager.getInstance().hasTask(EpubKeys.getPackTaskKey("" + item.mBookID))
                    || EpubTaskManager.getInstance().hasTask(EpubKeys.getChapTaskKey("" + item.mBookID));
        }
        return EBK3ChapDownloadKey.getInstance().isDownloading(item.mFile);
    }

    /** 是否还有章节需要下载 */
    public static boolean hasNeedDownChap(AbstractBook book) {
        if (book == null) {
            return false;
        }
        // Walks chapter indexes 0 to count - 1 and stops at the first one that needDownload
        // reports. Books that are neither SerializedEpubBook nor Ebk3Book give false.
        java.util.List<?> chapters = book.getChapters(false);
        int count = chapters == null ? 0 : chapters.size();
        for (int i = 0; i < count; i++) {
            if (book instanceof SerializedEpubBook && ((SerializedEpubBook) book).needDownload(i)) {
                return true;
            }
            if (book instanceof Ebk3Book && ((Ebk3Book) book).needDownload(i)) {
                return true;
            }
        }
        return false;
    }

    /*---------------------------------- 存储 ----------------------------------*/

    public static void setSetting(SharedPreferences prefs, String key, String value) {
        // apply() writes to disk in the background; the new value is readable from prefs right
        // away.
        prefs.edit().putString(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static void setSetting(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                // Close errors are swallowed, so this can be called from a finally block.
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String readString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads to the end into memory and decodes the bytes as UTF-8. in is closed in
            // finally, also on failure, and errors give null.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static String readStringFromAssets(String name) {
        try {
            // Needs an application context; a missing asset is logged and gives null.
            return readString(APP.getAppContext().getAssets().open(name));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 把 assets 下的文件拷到 destDir/name */
    public static boolean copy(Context context, String assetsPath, String destDir, String name) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetsPath);
            File dest = new File(destDir, name);
            File parent = dest.getParentFile();
            // Missing parent directories of destDir/name are created, and an existing file is
            // overwritten. Both streams are closed in finally, and any exception gives false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean saveGzipData(String path, String data) {
        if (path == null || data == null) {
            return false;
        }
        try {
            // The text is UTF-8 encoded, gzipped by Zip.gZip and written by FILE.writeFile;
            // readGzipData reverses these steps.
            byte[] bytes = Zip.gZip(data.getBytes("UTF-8"));
            return bytes != null && FILE.writeFile(bytes, path);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static String readGzipData(String path) {
        byte[] bytes = FILE.readData(path);
        if (bytes == null) {
            return null;
        }
        // A null from FILE.readData or Zip.unGZip gives null, so a missing file and a failed unzip
        // look the same.
        byte[] raw = Zip.unGZip(bytes);
        try {
            return raw == null ? null : new String(raw, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /*---------------------------------- 系统 ----------------------------------*/

    public static boolean isAboveAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isGreaterAndroidP() {
        // Strictly above P (API 28), so API 29 and higher.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    private static String systemProperty(String key) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure gives null, which isMIUI and isAboveMIUI10 read as false.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            return (String) m.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isAboveMIUI10() {
        String v = systemProperty("ro.miui.ui.version.name");
        // The value must start with "V": the V is stripped and the rest parsed, so "V9" gives
        // false and a non-numeric rest parses as 0.
        if (TextUtils.isEmpty(v) || !v.startsWith("V")) {
            return false;
        }
        return parseIntOr(v.substring(1), 0) >= 10;
    }

    public static boolean isFlyme() {
        // Matches "flyme" anywhere in Build.DISPLAY, ignoring case.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNetWorkAvailable(Context context) {
        // Same check as NetUtil.isNetInvalid, inverted, but with a caller-given context that must
        // not be null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 栈顶 Activity 是否为 className */
    public static boolean isTopActivity(String className) {
        Activity curr = APP.getCurrActivity();
        if (curr != null) {
            // When the app tracks a current activity, its fully qualified class name decides.
            // ActivityManager is asked only when none is tracked.
            return curr.getClass().getName().equals(className);
        }
        ActivityManager am = (ActivityManager) APP.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the top task is requested. An exception or an empty list gives false.
            java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                return top != null && top.getClassName().equals(className);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** 设置项没有自己的 View：描述先存进 extras，由设置项绑定 View 时设上（见 PreferenceSwitch） */
    public static void setContentDesc(android.preference.Preference preference, String desc) {
        if (preference != null) {
            // Stored under the key "contentDesc" in the preference's extras Bundle.
            preference.getExtras().putString("contentDesc", desc);
        }
    }

    /** 圆角各自取 radii（8 个值，同 GradientDrawable.setCornerRadii） */
    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        // Unlike the four-corner float overload, this one can also draw a stroke.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
