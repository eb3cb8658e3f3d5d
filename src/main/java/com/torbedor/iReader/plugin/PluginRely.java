/*
 * Static facade that plugins and pages call instead of reaching into the host directly. Most
 * methods forward to a host class such as APP, SPHelper, Account, ConfigMgr, DeviceInfor,
 * PlayerController2 or DynamicPluginLauncher, adding null checks, defaults and small conversions.
 * It also keeps process-wide state: public static layout and timing fields that other code writes,
 * a main-thread Handler behind runOnUiThread, and maps for recommend info, same-audio results and
 * play-state adapters. Network calls go through newChannel, which filters channel events down to
 * error and string results, and, when asked, through onUiThread, which reposts each result to the
 * main thread.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.boxid.BoxIdManager;
import com.dj.cihuai.club.DownloadTaskBundle;
import com.dj.cihuai.listener.ActionListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.dj.cihuai.manager.SubscribeFetcher;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.read.TtsNew.NewTTSService;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.media.PlayerListenerAdapter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件与页面使用的主程序能力门面：调试开关、夜间模式、账号、网络请求、开书、书架、听书与会员等，都转交主程序自己的实现。
 */
public class PluginRely {

    /** 网络请求出错 */
    public static final int HTTP_EVENT_ON_ERROR = 0;
    /** 网络请求返回了字符串 */
    public static final int HTTP_EVENT_ON_STRING = 5;

    public static final String URL_BASE_PHP = URL.URL_BASE_PHP;
    /** 会员页 */
    public static final String URL_VIP_PAGE = URL.URL_BASE_PHP + "/zyvip/page/index";

    // 书架网格的尺寸（像素），由书架视图在第一次测量时写入
    public static int GRID_VIEW_BOOK_WIDHT = -1;
    /**
     * These paddings are converted from dp to pixels once, when the class is first loaded.
     */
    public static int GRID_VIEW_ITEM_PADDING_LEFT = Util.dipToPixel2(15);
    public static int GRID_VIEW_ITEM_PADDING_TOP = Util.dipToPixel2(10);
    public static int GRID_VIEW_ITEM_PADDING_BG_TOP = Util.dipToPixel2(5);
    public static int GRID_VIEW_ITEM_BOTTOM_HEIGHT = Util.dipToPixel2(40);

    // OAID 获取过程的记录
    public static String oiadErrMsg = "";
    public static boolean oiadStartGet;
    public static long oaidGetTime;

    // 启动各阶段的时间点
    public static long requestTime;
    public static long getBookTime;

    /** 听书页底部广告的展示间隔（毫秒） */
    public static long ttsPlayerBottomAdIntervial = 30000L;

    /** 书籍详情需要刷新 */
    public static boolean mRefreshBookDetail;

    /** 听书章节购买结果的回调 */
    public static ActionListener<DownloadTaskBundle> mClubFeeCallback = new ActionListener<DownloadTaskBundle>() {
        @Override
        public void onActionSuccess(DownloadTaskBundle rawData) {
            // 买到了章节，书籍详情需要刷新
            mRefreshBookDetail = true;
        }

        // Failure and cancel leave mRefreshBookDetail untouched.
        @Override
        public void onActionFailed(DownloadTaskBundle rawData) {
        }

        @Override
        public void onActionCancel(DownloadTaskBundle rawData) {
        }
    };

    private static final String SP_KEY_TIME_SELECT_INDEX = "sp_key_tts_time_select_index";
    private static final String SP_KEY_ENABLE_RECOMMEND = "sp_key_enable_recommend";
    private static final String SP_KEY_SHOWED_SELECT = "sp_key_user_has_set_preference";
    private static final String SP_KEY_CALENDAR_REMINDER = "key_calendar_setting";
    /**
     * The temporary TTS duration and the date it was granted are reset together by
     * clearTempTimeNotToday.
     */
    private static final String SP_KEY_TEMP_TTS_DURATION = "sp_key_temp_tts_duration";
    private static final String SP_KEY_TEMP_TTS_DATE = "sp_key_temp_tts_date";

    /**
     * Bound to the main looper at class load, so runnables posted from any thread run on the UI
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the map itself, as removeRecommendInfo does.
     */
    private static final HashMap<String, Bundle> sRecommendInfo = new HashMap<>();
    /**
     * Book id mapped to the raw response text of the same-audio lookup; the network callback
     * writes it under the map's lock.
     */
    private static final HashMap<String, String> sSameAudioInfo = new HashMap<>();
    /**
     * Maps each caller's listener to the adapter registered with PlayerController2. This lets
     * removePlayStateCallback find the same adapter later, and a second add for the same listener
     * is skipped.
     */
    private static final HashMap<OnPlayStateChangedListener, PlayerListenerAdapter> sPlayStateCallbacks = new HashMap<>();
    /**
     * Chapter-count timer state, written by setTimingByPlayChapter.
     */
    private static int sTimingChapterCount;
    private static int sTimingChapterIndex;

    /*---------------------------------- 接口 ----------------------------------*/

    /**
     * 网络请求结果。event 为 {@link #HTTP_EVENT_ON_ERROR} 时 data 是出错信息，为 {@link #HTTP_EVENT_ON_STRING} 时 data 是返回的字符串；
     * params 里是发请求时给的 tag。
     */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... params);
    }

    public interface IPluginOnDialogEventListener {
        void onCancel(Object obj);
    }

    public interface IPluginOnNotificationApplyDialogListener {
        void onConfirmResult(boolean ret);
    }

    public interface PaletteAsyncCallback {
        void onGenerated(int color);
    }

    public enum PaletteEnumColor {
        DOMINANT_COLOR
    }

    /**
     * 词典
     */
    public interface IDict {
        String translateSupportBy();

        void translateWord(String word, TranslateWordListener listener);
    }

    public interface IRecommendTaskWrapper {
        interface TaskCompleteListener {
            void onComplete();
        }

        interface UserStateCallback {
            void onResult(boolean result);
        }
    }

    /**
     * 章节列表加载结果
     */
    public interface OnChapterLoadListener {
        void onActionSuccess(Object data);

        void onActionFailed(Object data);

        void onError(Object data);

        void onFinish(int bookId, int bookType, String json, List chapters);
    }

    /**
     * 书籍信息加载结果
     */
    public interface OnLoadBookInfoListener {
        void onActionSuccess(Object data);

        void onActionFailed(Object data);
    }

    /**
     * 听书播放状态。参数里的 Bundle 带 mBookId、mChapterId。
     */
    public interface OnPlayStateChangedListener {
        /**
         * Every method has an empty default, so a listener overrides only the events it needs.
         */
        default void onPlayPositionChanged(Bundle bundle, int percent) {
        }

        default void onBufferingProgressChanged(Bundle bundle, int percent) {
        }

        default void onPlayerStateChanged(Bundle bundle, int status) {
        }

        default void onMediaParepared(Bundle bundle, int totalDuration) {
        }

        default void onMediaError(int errorCode, int cpErrorCode, Exception e) {
        }

        default void loadPlayTasker(int bookId, int chapterId) {
        }

        default void loadPlayTaskerFinish(Bundle bundle) {
        }

        default void loadFeeTasker(Bundle bundle) {
        }

        default void cancel(int bookId, int chapterId) {
        }
    }

    /**
     * 阅读页主题
     */
    public static class ReadThemeConfig {
        public int fontColor;
        public int infoBgColor;
        public boolean isNightMode;
    }

    /**
     * 当前阅读主题的字色、信息栏底色与夜间模式；阅读配置未载入时为 null
     */
    public static ReadThemeConfig getCurrentReadThemeConfig() {
        // Reads the live read config on each call; the returned object is a snapshot and does not
        // follow later theme changes.
        com.torbedor.iReader.read.Config.Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
        if (readConfig == null || readConfig.mRead_Theme == null) {
            return null;
        }
        ReadThemeConfig config = new ReadThemeConfig();
        config.fontColor = readConfig.mRead_Theme.fontColor;
        config.infoBgColor = readConfig.mRead_Theme.infoBgColor;
        config.isNightMode = readConfig.isNightMode();
        return config;
    }

    /**
     * 一次网络请求，可取消
     */
    public static class HttpChannelContainer {
        /**
         * The channel is kept only so that cancel can reach it; the field is private, so callers
         * never handle HttpChannel directly.
         */
        private final HttpChannel mChannel;

        /**
         * Package-private, so only this package's request methods create containers.
         */
        HttpChannelContainer(HttpChannel channel) {
            mChannel = channel;
        }

        public void cancel() {
            mChannel.cancel();
        }
    }

    /*---------------------------------- 调试 / 日志 ----------------------------------*/

    public static boolean isDebuggable() {
        Context context = APP.getAppContext();
        if (context == null) {
            return false;
        }
        // Reads the debuggable flag from the installed application info, so the result reflects
        // how the app was built. It is false when no context exists yet.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static int getDgValue() {
        return DgConfig.sUrlType;
    }

    public static void logI(String tag, String msg) {
        LOG.I(tag, msg);
    }

    public static void throwCustomCrash(String tag, Throwable throwable) {
        CrashHandler.throwCustomCrash(tag, throwable);
    }

    public static void reportCustomErr(String errorDesc, String type, Map<String, String> map) {
        // The description and the map's toString are joined with a space. For example, timeout
        // with {url=x} becomes timeout {url=x}, reported as a custom crash under the type tag. A
        // null description becomes empty.
        StringBuilder sb = new StringBuilder(errorDesc == null ? "" : errorDesc);
        if (map != null) {
            sb.append(' ').append(map);
        }
        CrashHandler.throwCustomCrash(type, new Throwable(sb.toString()));
    }

    /*---------------------------------- 环境 ----------------------------------*/

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static Handler getIreaderHander() {
        return APP.getCurrHandler();
    }

    public static String getPackageName() {
        return APP.getPackageName();
    }

    public static String getAppName() {
        Context context = getAppContext();
        // Uses the application label resolved through the package manager; empty when no context
        // exists.
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getChannelId() {
        return Device.CUSTOMER_ID;
    }

    /** 客户端版本号 */
    public static String getP3() {
        return Device.APP_UPDATE_VERSION;
    }

    public static long getLaunTime() {
        return IreaderApplication.getApplicationAttachTime();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Runs inline when already on the main thread, so the runnable finishes before this call
        // returns. From any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** 夜间模式下网页的遮罩浓度 */
    public static float getNightPercentDim() {
        // Half strength when night mode is on, zero otherwise.
        return getEnableNight() ? 0.5f : 0f;
    }

    public static boolean getEnablePush() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnablePush;
    }

    public static boolean getEnableRecommend() {
        // Defaults to true, so recommendations stay on until the flag is stored as false.
        return SPHelper.getInstance().getBoolean(SP_KEY_ENABLE_RECOMMEND, true);
    }

    public static boolean getSPBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public static void setSPBoolean(String key, boolean value) {
        SPHelper.getInstance().setBoolean(key, value);
    }

    /** 用户是否已选过阅读偏好 */
    public static boolean hasShowedSelect() {
        return SPHelper.getInstance().getBoolean(SP_KEY_SHOWED_SELECT, false);
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static int getTodayReadingTime() {
        return (int) Util.getTodayReadingTime();
    }

    public static String getABTestUtilUserGroupEventKey(String key) {
        return ABTestUtil.getUserGroupEventKey(key);
    }

    /*---------------------------------- 设备 ----------------------------------*/

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static int getDimen(int resId) {
        return APP.getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        return APP.getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId);
    }

    /**
     * 设备号；未同意隐私协议时为空串
     *
     * @param forReport 是否用于上报，两种用途取同一个值
     */
    public static String getIMEI(boolean forReport) {
        // Consent is checked first, so DeviceInfor is not queried before agreement. A null id
        // becomes an empty string.
        if (!isAllowIMEI()) {
            return "";
        }
        String imei = DeviceInfor.getIMEI();
        return imei == null ? "" : imei;
    }

    public static String getOaid() {
        String oaid = DeviceInfor.getOaid();
        // A null OAID becomes an empty string, so callers never receive null.
        return oaid == null ? "" : oaid;
    }

    /** 是否允许读取设备号：需已同意隐私协议 */
    public static boolean isAllowIMEI() {
        return isAllowPrivacyAndAgreement();
    }

    /** 是否允许读取 Android ID：需已同意隐私协议 */
    public static boolean isAllowAndroid() {
        return isAllowPrivacyAndAgreement();
    }

    public static boolean isAllowPrivacyAndAgreement() {
        return MineRely.isAllowPrivacyAndAgreement();
    }

    public static int getNetType() {
        return DeviceInfor.getNetType(APP.getAppContext());
    }

    public static int getNetTypeImmediately() {
        return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    /**
     * 权限都已授予时执行 onGranted；否则提示 tip，用户同意去设置时执行 onSetting，不同意时执行 onCancel，
     * 没有可弹提示的页面时执行 onDenied。
     */
    public static boolean checkPermissionIfNotRequest(String[] permissions, String tip, Runnable onGranted, Runnable onDenied,
                                                      final Runnable onSetting, final Runnable onCancel) {
        Context context = getAppContext();
        boolean granted = true;
        // With no context or a null permission array, the loop is skipped and the permissions
        // count as granted, so onGranted runs.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted, because one missing
                // permission is enough to prompt.
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // This is the only path that returns true. Showing the prompt returns false at once,
        // before the user answers.
        if (granted) {
            if (onGranted != null) {
                onGranted.run();
            }
            return true;
        }
        // Without a foreground activity the prompt cannot be shown, so onDenied runs instead.
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            if (onDenied != null) {
                onDenied.run();
            }
            return false;
        }
        // The dialog only reports the user's choice; opening settings is left to onSetting.
        // Dismissing it with the back key runs neither callback.
        new android.app.AlertDialog.Builder(activity)
                .setMessage(tip)
                .setPositiveButton("去设置", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (onSetting != null) {
                            onSetting.run();
                        }
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                })
                .show();
        return false;
    }

    /*---------------------------------- 界面 ----------------------------------*/

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void zyShowToast(String msg) {
        APP.showToast(msg);
    }

    public static void showProgressDialog(String msg) {
        APP.showProgressDialog(msg);
    }

    public static void showProgressDialog(Activity activity, String msg) {
        APP.showProgressDialog(msg);
    }

    public static void showProgressDialog(String msg, final IPluginOnDialogEventListener listener) {
        // Adapts the host's cancel event to the plugin listener; a null listener is tolerated.
        APP.showProgressDialog(msg, new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object data) {
                if (listener != null) {
                    listener.onCancel(data);
                }
            }
        }, null);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static void hideProgressDialog(Activity activity) {
        APP.hideProgressDialog();
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static boolean inQuickClick(long interval) {
        return Util.inQuickClick(interval);
    }

    public static boolean isReadingPage() {
        // True when the current activity is Activity_BookBrowser_TXT or a subclass of it; false
        // when there is no current activity.
        return APP.getCurrActivity() instanceof Activity_BookBrowser_TXT;
    }

    public static void enableGesture(boolean enable) {
        Activity activity = APP.getCurrActivity();
        // Only activities built on ActivityBase can switch the gesture; others are left alone.
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).setGuestureEnable(enable);
        }
    }

    public static void overridePendingTransition() {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Util.overridePendingTransition(activity, com.dj.cihuai.R.anim.push_left_in, com.dj.cihuai.R.anim.push_left_out);
        }
    }

    /**
     * 列表滚动状态转告插件。本程序不带插件，没有需要转告的对象。
     */
    public static void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public static void sendLocalBroadcast(Intent intent) {
        Context context = getAppContext();
        // Local broadcasts stay inside this process. Nothing is sent without a context or an
        // intent.
        if (context != null && intent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    /**
     * 启动听书通知服务：type 2 为有声书，3 为 TTS 朗读，其它类型没有对应的服务。
     */
    public static void startService(int type, Context context, Bundle bundle, String action) {
        Class<?> serviceClass;
        // The type is compared with each service's NOTIFICATION_ID, so callers pass the id of the
        // service they want. Any other value returns without starting anything.
        if (type == VoiceService.NOTIFICATION_ID) {
            serviceClass = VoiceService.class;
        } else if (type == NewTTSService.NOTIFICATION_ID) {
            serviceClass = NewTTSService.class;
        } else {
            return;
        }
        // Falls back to the application context; with neither, nothing is started.
        Context cx = context != null ? context : getAppContext();
        if (cx == null) {
            return;
        }
        Intent intent = new Intent(cx, serviceClass);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // startService can throw, for example when the system refuses a start from the background;
        // the error is logged and the call returns.
        try {
            cx.startService(intent);
        } catch (Exception e) {
            LOG.e("PluginRely", e);
        }
    }

    public static void invokeJavascriptActionDoCommend(String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        try {
            JSONObject json = new JSONObject(command);
            String url = json.optString("url", json.optJSONObject("Data") != null ? json.optJSONObject("Data").optString("url") : "");
            if (!TextUtils.isEmpty(url) && activity != null) {
                startActivityOrFragment(activity, url, null);
            }
        } catch (Exception e) {
            // Malformed JSON is logged and ignored.
            LOG.e("PluginRely", e);
        }
    }

    /*---------------------------------- 图片 ----------------------------------*/

    public static void loadImage(String url, ZyImageLoaderListener listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        ZyImageLoader.getInstance().get(url, listener, maxWidth, maxHeight, config);
    }

    public static void loadImage(final ImageView imageView, String url, int maxWidth, int maxHeight, Bitmap.Config config) {
        // Requests with no target view or an empty url are dropped before loading.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onError(Exception e, String u, Drawable errorDrawable) {
            }

            @Override
            public void onResponse(Bitmap bitmap, String u, boolean immediate) {
                // Errors leave the view unchanged, and a recycled bitmap is not set, because
                // drawing it would fail.
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, maxWidth, maxHeight, config);
    }

    /** 图片下载保存路径的键 */
    public static String getDownloadFullIconPathHashCode(String url) {
        // The key is the cache directory followed by the url's hashCode in decimal. For example, a
        // url hashing to -12345 gives the cache dir plus -12345, and a null url gives the cache
        // dir plus 0.
        return PATH.getCacheDir() + (url == null ? 0 : url.hashCode());
    }

    /**
     * 在后台取图片的主色，结果回到主线程。
     */
    public static void getColorFromPaletteAsync(final Bitmap bitmap, PaletteEnumColor type, final int defaultColor, final PaletteAsyncCallback callback) {
        if (callback == null) {
            return;
        }
        // Each call starts a new thread that counts pixels off the main thread. The result is then
        // posted back, so the callback runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int color = dominantColor(bitmap, defaultColor);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGenerated(color);
                    }
                });
            }
        }).start();
    }

    /**
     * 缩小后按 4 位量化统计颜色，取出现最多的一种
     */
    private static int dominantColor(Bitmap bitmap, int defaultColor) {
        if (bitmap == null || bitmap.isRecycled()) {
            return defaultColor;
        }
        // Scaling to 32 by 32 caps the work at 1024 pixels whatever the source size. Filtering is
        // off, so pixels are sampled, not blended.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
        HashMap<Integer, int[]> buckets = new HashMap<>();
        int[] best = null;
        for (int y = 0; y < small.getHeight(); y++) {
            for (int x = 0; x < small.getWidth(); x++) {
                int c = small.getPixel(x, y);
                // Pixels with alpha below 128, less than half opaque, are skipped so transparent
                // areas do not vote. If every pixel is skipped, the default color is returned.
                if ((c >>> 24) < 128) {
                    continue;
                }
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // Keeps the top 4 bits of each channel to build a 12-bit bucket key, so close
                // shades share a bucket. For example, r=0xA7, g=0x3C, b=0x10 gives key 0xA31.
                int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                int[] bucket = buckets.get(key);
                if (bucket == null) {
                    bucket = new int[4];
                    buckets.put(key, bucket);
                }
                // A bucket holds a count and running sums of r, g and b, so the result is the mean
                // of its real pixels rather than the bucket's corner value.
                bucket[0]++;
                bucket[1] += r;
                bucket[2] += g;
                bucket[3] += b;
                // The leader is updated as counts grow. On a tie, the bucket that reached that
                // count first stays best, because only a strictly larger count replaces it.
                if (best == null || bucket[0] > best[0]) {
                    best = bucket;
                }
            }
        }
        // createScaledBitmap can return the source itself when it is already 32 by 32. Recycling
        // only a new copy keeps the caller's bitmap usable.
        if (small != bitmap) {
            small.recycle();
        }
        if (best == null) {
            return defaultColor;
        }
        // Each channel is the integer mean of the winning bucket, and the result is forced fully
        // opaque. For example, 3 pixels whose red values sum to 510 give r=170.
        return 0xFF000000 | ((best[1] / best[0]) << 16) | ((best[2] / best[0]) << 8) | (best[3] / best[0]);
    }

    /*---------------------------------- 统计 ----------------------------------*/

    public static void clickEvent(EventMapData data) {
        Util.clickEvent(data);
    }

    public static void clickEvent(Map<String, String> map, boolean instant, Object extra) {
        BEvent.clickEvent(map, instant, null);
    }

    public static void showEvent(Map<String, String> map, boolean instant, Object extra) {
        BEvent.showEvent(map, instant, null);
    }

    /**
     * 广告展示事件，带上广告插件名与版本
     */
    public static void adShowEvent2(Map<String, String> map, String pluginName, String pluginVersion) {
        if (map == null) {
            return;
        }
        // The plugin fields are written into the caller's map, overwriting any existing values,
        // and the event is passed on with true as its instant argument.
        map.put("plugin_name", pluginName);
        map.put("plugin_version", pluginVersion);
        BEvent.showEvent(map, true, null);
    }

    /*---------------------------------- 账号 ----------------------------------*/

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLogin();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static void login(Activity activity) {
        AccountHelper.startLogin(activity);
    }

    /**
     * 登录成功后执行 runnable
     */
    public static void login(Activity activity, Runnable runnable) {
        AccountHelper.loginAndRun(activity, runnable);
    }

    /*---------------------------------- 网络 ----------------------------------*/

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    /**
     * @param sign  是否带签名参数
     * @param boxId 是否带数美设备号
     */
    public static String appendURLParam(String url, boolean sign, boolean boxId) {
        // sign picks the signed or unsigned parameter appender, and boxId then optionally appends
        // the box id.
        String result = sign ? URL.appendURLParam(url) : URL.appendURLParamNoSign(url);
        return boxId ? appendBoxId(result) : result;
    }

    public static String appendURLParamAndBoxId(String url) {
        return appendBoxId(URL.appendURLParam(url));
    }

    private static String appendBoxId(String url) {
        String boxId = BoxIdManager.getBoxIdForUpload();
        if (TextUtils.isEmpty(boxId)) {
            return url;
        }
        // Uses & when the url already has a query and ? otherwise; for example, a?x=1 becomes
        // a?x=1&boxid= plus the id. An empty box id returns the url unchanged.
        return url + (url.contains("?") ? "&" : "?") + "boxid=" + boxId;
    }

    /**
     * 给请求参数加上时间戳与签名。签名只覆盖此时已在 map 里的参数。
     */
    public static void addSignParam(Map<String, String> map) {
        if (map == null) {
            return;
        }
        // The timestamp is put first so it is part of the sorted string that gets signed. The sign
        // entry is added only after signing, so it is not part of its own input.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("sign", Account.getInstance().signParams(Util.getSortedParamStr(map)));
    }

    public static void addSignParam(String url, Map<String, String> map) {
        addSignParam(map);
    }

    /**
     * JSON 转对象；解析失败抛 JSONException
     */
    public static <T> T jsonToObject(String json, Class<T> clazz)
            throws com.torbedor.iReader.exception.JSONCodeException, org.json.JSONException {
        try {
            // fastjson's runtime parse errors are rethrown as org.json.JSONException carrying the
            // same message.
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new org.json.JSONException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * GET 请求，总是走网络。
     *
     * @param onUiThread 为 true 时结果在主线程回调
     */
    public static HttpChannelContainer getUrlString(boolean onUiThread, String url, IPluginHttpListener listener, Object tag) {
        return getUrlString(onUiThread, false, url, listener, tag);
    }

    /**
     * @param onUiThread 为 true 时结果在主线程回调
     * @param useCache   为 true 时先用缓存，缓存没有再请求网络
     */
    public static HttpChannelContainer getUrlString(boolean onUiThread, boolean useCache, String url, IPluginHttpListener listener, Object tag) {
        // The cache mode is chosen first; the listener is then wrapped for the main thread only
        // when onUiThread is true.
        int cacheMode = useCache ? HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType() : HttpChannel.CacheMode.NET_ONLY.getRequstType();
        return getUrlString(cacheMode, url, onUiThread ? onUiThread(listener) : listener, tag);
    }

    public static HttpChannelContainer getUrlString2(boolean onUiThread, String url, IPluginHttpListener listener, Object tag, boolean useCache) {
        return getUrlString(onUiThread, useCache, url, listener, tag);
    }

    public static HttpChannelContainer getUrlString(int cacheMode, String url, IPluginHttpListener listener, Object tag) {
        HttpChannel channel = newChannel(listener, tag);
        channel.getUrlString(url, cacheMode, 1);
        return new HttpChannelContainer(channel);
    }

    /**
     * POST 请求，body 为表单格式
     */
    public static HttpChannelContainer postUrlString(boolean onUiThread, String url, IPluginHttpListener listener, Object tag, String body)
            throws java.io.UnsupportedEncodingException {
        HttpChannel channel = newChannel(onUiThread ? onUiThread(listener) : listener, tag);
        // A null body is sent as zero bytes. UTF-8 is always supported on the platform, so the
        // declared UnsupportedEncodingException does not occur for this charset.
        channel.getUrlString(url, (body == null ? "" : body).getBytes("UTF-8"));
        return new HttpChannelContainer(channel);
    }

    private static HttpChannel newChannel(final IPluginHttpListener listener, final Object tag) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                if (listener == null) {
                    return;
                }
                // Only error and string events reach the plugin listener, and other channel events
                // are dropped. The tag arrives as the single element of params.
                if (event == HTTP_EVENT_ON_ERROR || event == HTTP_EVENT_ON_STRING) {
                    listener.onHttpEvent(event, data, tag);
                }
            }
        });
        return channel;
    }

    private static IPluginHttpListener onUiThread(final IPluginHttpListener listener) {
        if (listener == null) {
            return null;
        }
        return new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(final int event, final Object data, final Object... params) {
                // The wrapper always goes through runOnUiThread, so a result that is already on
                // the main thread runs inline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpEvent(event, data, params);
                    }
                });
            }
        };
    }

    /*---------------------------------- 页面 ----------------------------------*/

    public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        return DynamicPluginLauncher.launch(activity, url, bundle);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean showAnim) {
        return DynamicPluginLauncher.launch(false, activity, url, bundle, requestCode, showAnim);
    }

    public static void jumpToMainPage(Activity activity, int tabIndex) {
        jumpToMainPage(activity, null, tabIndex);
    }

    /**
     * 回到首页并切到第 tabIndex 个底部标签（0 书架、1 书城、2 福利、3 分类、4 我的、5 短剧）
     */
    public static void jumpToMainPage(Activity activity, Bundle bundle, int tabIndex) {
        if (activity == null) {
            return;
        }
        // When the current activity is not the shelf, the shelf is started with CLEAR_TOP and
        // SINGLE_TOP. If a shelf instance exists, this finishes the activities above it instead of
        // creating a new one.
        if (!(activity instanceof com.torbedor.iReader.bookshelf.ui.ActivityBookShelf)) {
            Intent intent = new Intent(activity, com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
        Intent switchTab;
        if (bundle != null) {
            // 带参数切换的广播名末尾有一个空格，与首页接收方一致
            switchTab = new Intent("action_select_switch_tab_with_bundle ");
            switchTab.putExtras(bundle);
        } else {
            switchTab = new Intent("action_select_switch_tab");
        }
        // The tab switch is broadcast locally in every case, so a shelf that is already showing
        // switches tab without being restarted.
        switchTab.putExtra("tabPosition", tabIndex);
        sendLocalBroadcast(switchTab);
    }

    public static void jumpToMainPage(Activity activity, int tabIndex, String channelKey) {
        Bundle bundle = new Bundle();
        bundle.putString("channelKey", channelKey);
        jumpToMainPage(activity, bundle, tabIndex);
    }

    /**
     * 打开搜索页
     */
    public static void launchSearchPlugin(Activity activity, String keyWord, int jumpSource) {
        Bundle bundle = new Bundle();
        // search_key and jumpSource are set here, and PluginFactory then writes jumpSource into
        // the same bundle again.
        bundle.putString("search_key", keyWord);
        bundle.putInt("jumpSource", jumpSource);
        PluginFactory.launchSearchPlugin(activity, bundle, jumpSource);
    }

    public static void openBookDetail(String bookId) {
        // Passes an empty previous-page value.
        MineRely.openBookDetail(bookId, "");
    }

    /*---------------------------------- 开书 / 书架 ----------------------------------*/

    /**
     * 用阅读页打开书籍，bundle 里是阅读页的参数
     */
    public static void openBook(Bundle bundle, boolean showAnim) {
        Activity activity = APP.getCurrActivity();
        // Without a current activity or a bundle there is nothing to start, so the call is
        // dropped.
        if (activity == null || bundle == null) {
            return;
        }
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The transition override comes right after startActivity so that it applies to that
        // launch.
        if (showAnim) {
            Util.overridePendingTransition(activity, com.dj.cihuai.R.anim.push_left_in, com.dj.cihuai.R.anim.push_left_out);
        }
    }

    public static void openBook(String bookPath, boolean showAnim) {
        Bundle bundle = new Bundle();
        bundle.putString(Activity_BookBrowser_TXT.BOOK_FILE_PATH, bookPath);
        openBook(bundle, showAnim);
    }

    /**
     * 从阅读记录开书：本地文件还在就按路径打开，否则按书籍 id 打开
     */
    public static void openBook(ReadHistoryModel model) {
        if (model == null) {
            return;
        }
        // Checks that the file is still on disk, not just that a path is stored, so a deleted
        // local file falls back to opening by id.
        if (!TextUtils.isEmpty(model.bookPath) && FILE.isExist(model.bookPath)) {
            openBook(model.bookPath, true);
        } else if (!TextUtils.isEmpty(model.bookId)) {
            BookEntrance.openBookByStringId(model.bookId, null);
        }
    }

    public static boolean isExistInBookshelf(int bookId) {
        // Any record found for the id counts as being on the shelf.
        return DBAdapter.getInstance().queryBookID(bookId) != null;
    }

    public static boolean isExistInBookshelf(String bookId) {
        try {
            // A non-numeric or null id throws during parsing and is treated as not on the shelf.
            return isExistInBookshelf(Integer.parseInt(bookId));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isExistInBookshelf(String filePath, int bookId) {
        // The file path is checked first. The id is tried only when positive, so 0 or a negative
        // id never matches.
        if (!TextUtils.isEmpty(filePath) && DBAdapter.getInstance().queryBook(filePath) != null) {
            return true;
        }
        return bookId > 0 && isExistInBookshelf(bookId);
    }

    public static boolean isExistInBookshelf(String filePath, String bookId) {
        if (!TextUtils.isEmpty(filePath) && DBAdapter.getInstance().queryBook(filePath) != null) {
            return true;
        }
        return isExistInBookshelf(bookId);
    }

    public static void addToBookShelf(int bookId) {
        BookEntrance.addToBookShelf(bookId);
    }

    /**
     * 把专辑（有声书、漫画）加入书架。参数 type、albumId、albumName。
     */
    public static void add2Bookshelf(Map<String, String> params) {
        if (params == null) {
            return;
        }
        try {
            // The album id is parsed as an int. A missing or non-numeric value is logged and
            // nothing is added.
            addToBookShelf(Integer.parseInt(params.get("albumId")));
        } catch (Exception e) {
            LOG.e("PluginRely", e);
        }
    }

    /**
     * 订阅书籍更新，结果以提示告知
     */
    public static void subscribeBook(int bookId) {
        new SubscribeFetcher().subscribeBook(bookId, new SubscribeFetcher.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                showToast("订阅成功");
            }

            @Override
            public void onError(Integer data, int errorCode, String errMsg) {
                // Falls back to a generic failure text when the server gives no message.
                showToast(TextUtils.isEmpty(errMsg) ? "订阅失败" : errMsg);
            }
        });
    }

    public static void subscribeBook(String bookId) {
        // A non-numeric or null id throws NumberFormatException, which is logged, and no request
        // is made.
        try {
            subscribeBook(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            LOG.e("PluginRely", e);
        }
    }

    /*---------------------------------- 听书 ----------------------------------*/

    public static void play(int bookId, String bookName, int chapterId, String chapterName, int audioType) {
        PlayerController2.getInstance().play(bookId, chapterId, audioType);
    }

    public static void pause() {
        PlayerController2.getInstance().pause();
    }

    /**
     * 上次在该书播放到的章节，没有时为 null
     */
    public static Bundle getLastPlayTasker(int bookId) {
        ChapterBean chapter = PlayerController2.getInstance().getCurrentChapter();
        // Only the player's current chapter is consulted, so any book other than the one now
        // loaded returns null.
        if (chapter == null || chapter.mBookId != bookId) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mBookId", chapter.mBookId);
        bundle.putInt("mChapterId", chapter.mChapterId);
        return bundle;
    }

    public static void addPlayStateCallback(final OnPlayStateChangedListener listener) {
        // A null listener, or one already registered, is ignored, so each listener has at most one
        // adapter in the player.
        if (listener == null || sPlayStateCallbacks.containsKey(listener)) {
            return;
        }
        PlayerListenerAdapter adapter = new PlayerListenerAdapter() {
            @Override
            public void onPlayerStateChanged(ChapterBean chapterBean, String msg, int state) {
                // Each player event is turned into a Bundle holding the book and chapter ids
                // before it reaches the plugin listener.
                listener.onPlayerStateChanged(toBundle(chapterBean), state);
            }

            @Override
            public void onPlayPositionChanged(ChapterBean task, int position) {
                listener.onPlayPositionChanged(toBundle(task), position);
            }

            @Override
            public void onBufferingProgressChanged(ChapterBean task, int progress) {
                listener.onBufferingProgressChanged(toBundle(task), progress);
            }

            @Override
            public void onMediaParepared(ChapterBean task, int duration) {
                listener.onMediaParepared(toBundle(task), duration);
            }

            @Override
            public void onMediaError(int status, int extra, Exception e) {
                listener.onMediaError(status, extra, e);
            }

            @Override
            public void loadPlayTasker(int albumId, int reqType) {
                // The player's album id and request type are passed on in the listener's bookId
                // and chapterId slots.
                listener.loadPlayTasker(albumId, reqType);
            }

            @Override
            public void loadPlayTaskerFinish(ChapterBean bean, String path) {
                listener.loadPlayTaskerFinish(toBundle(bean));
            }

            @Override
            public void loadFeeTasker(ChapterBean bean) {
                listener.loadFeeTasker(toBundle(bean));
            }

            @Override
            public void cancel(int albumId, int reqType) {
                listener.cancel(albumId, reqType);
            }
        };
        // The mapping is stored before registering, so removePlayStateCallback can always find the
        // adapter.
        sPlayStateCallbacks.put(listener, adapter);
        PlayerController2.getInstance().addListener(adapter);
    }

    public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
        // Removing an unknown listener finds no adapter and does nothing.
        PlayerListenerAdapter adapter = sPlayStateCallbacks.remove(listener);
        if (adapter != null) {
            PlayerController2.getInstance().removeListener(adapter);
        }
    }

    private static Bundle toBundle(ChapterBean chapter) {
        Bundle bundle = new Bundle();
        // A null chapter gives an empty bundle rather than null, so listeners can always read from
        // it.
        if (chapter != null) {
            bundle.putInt("mBookId", chapter.mBookId);
            bundle.putInt("mChapterId", chapter.mChapterId);
        }
        return bundle;
    }

    /**
     * 章节已下载时为 FINISH，否则为 null
     */
    public static DownloadStatus getDownloadStatus(int albumId, int chapterId, int type) {
        // Every state other than downloaded comes back as null, not as a separate status.
        return BatchDownloaderManager.instance().isDownloaded(albumId, chapterId, type) ? DownloadStatus.FINISH : null;
    }

    /** 正在听的书 id，没有时为 0 */
    public static int getTTSListenBookId() {
        ChapterBean chapter = PlayerController2.getInstance().getCurrentChapter();
        return chapter == null ? 0 : chapter.mBookId;
    }

    /**
     * 有声书（类型 26、27）进播放页并开始播放，其它书打开阅读页并开始朗读
     */
    public static void playTTSOrVoice(int bookId, int bookType, Context context) {
        // Types 26 and 27 take the player-page route, with the request type, the album id and an
        // autoplay flag in the bundle.
        if (bookType == 26 || bookType == 27) {
            Bundle b = new Bundle();
            b.putInt("reqType", bookType);
            b.putInt("albumId", bookId);
            b.putBoolean("isPlay", true);
            // A non-Activity context falls back to the current activity.
            Activity activity = context instanceof Activity ? (Activity) context : APP.getCurrActivity();
            startActivityOrFragment(activity, "page://main/ClubPlayerActivity", b);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(Activity_BookBrowser_TXT.TTS_BEGIN, true);
            BookEntrance.openBook(bookId, bundle);
        }
    }

    /**
     * 查询这本书对应的有声版本，结果按书 id 留在内存里
     */
    public static void fetchSameAudioInfo(final String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        getUrlString(false, URL.appendURLParam(URL.URL_TTS_GET_RELATION_INFO + "bookId=" + bookId), new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // Only successful string results are stored, replacing any earlier entry for the
                // same book. Errors keep the old value.
                if (event == HTTP_EVENT_ON_STRING && data != null) {
                    synchronized (sSameAudioInfo) {
                        sSameAudioInfo.put(bookId, String.valueOf(data));
                    }
                }
            }
        }, null);
    }

    /**
     * 定时关闭的选项位置，0 为不定时
     */
    public static int getTimeSelectIndex() {
        return SPHelper.getInstance().getInt(SP_KEY_TIME_SELECT_INDEX, 0);
    }

    public static void setTimeSelectIndex(int index) {
        SPHelper.getInstance().setInt(SP_KEY_TIME_SELECT_INDEX, index);
    }

    /**
     * 按章节定时：播完 count 章后停止，index 为已播章数
     */
    public static void setTimingByPlayChapter(int count, int index) {
        sTimingChapterCount = count;
        sTimingChapterIndex = index;
    }

    /**
     * 先试着领取临时听书时长，再继续播放
     */
    public static void tryAddGiveTempTTSDuration(Runnable runnable) {
        if (runnable != null) {
            // The runnable runs at once on the calling thread, and no duration is granted here.
            runnable.run();
        }
    }

    /** 清掉不是今天领取的临时听书时长 */
    public static void clearTempTimeNotToday() {
        long date = SPHelper.getInstance().getLong(SP_KEY_TEMP_TTS_DATE, 0L);
        // A stored date of 0 means nothing was granted and is left alone. Otherwise, once the day
        // differs from server or phone time, both the duration and the date are reset to 0.
        if (date != 0L && !DATE.isSameDayOfMillis(date, getServerTimeOrPhoneTime())) {
            SPHelper.getInstance().setLong(SP_KEY_TEMP_TTS_DURATION, 0L);
            SPHelper.getInstance().setLong(SP_KEY_TEMP_TTS_DATE, 0L);
        }
    }

    /*---------------------------------- 会员 / 任务 ----------------------------------*/

    public static boolean hasPrivilege(boolean refresh) {
        return PrivilegeManager.getInstance().checkPrivilege(refresh);
    }

    public static void jumpToPrivilegeOrder(int from, boolean half, Bundle bundle) {
        PrivilegeManager.getInstance().showPrivilegePage(from, half, 0, bundle);
    }

    public static ReadGoldTask getTaskByOpenBookConfig(String taskType) {
        return ReadTaskManager.getInstance().getTask(taskType);
    }

    public static void removeRecommendInfo(String key) {
        synchronized (sRecommendInfo) {
            sRecommendInfo.remove(key);
        }
    }

    /**
     * 申请日历权限，并加上阅读提醒
     */
    public static void requstAndAddCalendarReminder() {
        // Works only after the reminder setting flag is on. It returns without prompting when
        // WRITE_CALENDAR has not been granted.
        if (!getSPBoolean(SP_KEY_CALENDAR_REMINDER, false)) {
            return;
        }
        Context context = getAppContext();
        if (context == null || context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            android.database.Cursor cursor = context.getContentResolver().query(android.provider.CalendarContract.Calendars.CONTENT_URI,
                    new String[]{android.provider.CalendarContract.Calendars._ID}, null, null, null);
            if (cursor == null) {
                return;
            }
            long calendarId = -1;
            // Uses the first calendar the provider returns; with none, the reminder is skipped.
            if (cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
            cursor.close();
            if (calendarId < 0) {
                return;
            }
            // 每天提醒一次读书
            long start = DATE.getDayBegin() + 24L * 3600 * 1000 + 20L * 3600 * 1000;
            // The start adds 24 h and 20 h (158,400,000 ms) to DATE.getDayBegin, so the first
            // event is 20 hours into the day after the day that value marks.
            android.content.ContentValues event = new android.content.ContentValues();
            event.put(android.provider.CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(android.provider.CalendarContract.Events.TITLE, getAppName() + " 读书时间到了");
            event.put(android.provider.CalendarContract.Events.DTSTART, start);
            // A recurring event has to carry DURATION instead of DTEND, which is why the
            // ten-minute PT10M is set alongside RRULE.
            event.put(android.provider.CalendarContract.Events.DURATION, "PT10M");
            event.put(android.provider.CalendarContract.Events.RRULE, "FREQ=DAILY");
            event.put(android.provider.CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
            context.getContentResolver().insert(android.provider.CalendarContract.Events.CONTENT_URI, event);
        } catch (Exception e) {
            LOG.e("PluginRely", e);
        }
    }

    /**
     * 阅读上报：把一次阅读（书或短剧）交给应用的阅读事件上报
     */
    public static void readReport(String itemId, String itemType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("item_id", itemId);
            jObject.put("item_type", itemType);
            // Always sent as the read_novel event whatever itemType says. A null id or type leaves
            // that key out of the JSON, since org.json removes keys put with null.
            com.torbedor.iReader.adThird.SensorsDataHelper.trackEvent2("read_novel", jObject);
        } catch (Exception e) {
            LOG.e("PluginRely", e);
        }
    }
}
