/*
 * Process-wide static state and helpers: the application Context (set by init, otherwise taken
 * lazily from IreaderApplication), a weak reference to the current Activity, and a single tracked
 * toast and progress dialog. UI work such as toasts, dialogs and WebView timers goes through
 * runOnMain, so callers may be on any thread; dialogs attach to the current Activity and are
 * skipped when there is none or it is finishing. Messages go to the current Activity's Handler,
 * falling back to the application's Handler. Several init methods guard themselves with static
 * flags so their body runs once per process, and onAppExit and killProcessWhenExit tear the state
 * down.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Toast;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.monitor.LogWriterThread;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 全局入口：应用 Context、当前 Activity、字符串与 Toast、进度框与提示框、
 * 发往当前 Activity Handler 的消息、启动阶段的 init* 系列和若干全局标记。
 */
public class APP {

    /** 提示框按钮：确定 / 取消 / 第三个按钮；直接关闭（返回键、点外部）为 1 */
    public static final int DIALOG_EVENT_CLOSE = 1;
    /**
     * These codes are what IDefaultFooterListener receives as which; showAlert maps the positive,
     * negative and neutral buttons to 11, 12 and 13.
     */
    public static final int DIALOG_BUTTON_OK = 11;
    public static final int DIALOG_BUTTON_CANCEL = 12;
    public static final int DIALOG_BUTTON_OTHER = 13;

    private static Application sApplication;
    /**
     * Held weakly so a finished Activity can still be collected; the reference object is never
     * null, but get() may return null.
     */
    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);
    /**
     * At most one progress dialog is tracked; showProgressDialog reuses it or replaces it.
     */
    private static ProgressDialog sProgressDialog;
    private static LogWriterThread sMonitorQueueHandler;
    /**
     * Created lazily only to call pauseTimers and resumeTimers, which act on every WebView in the
     * process, not just this one.
     */
    private static WebView sTimerWebView;
    /**
     * The last toast is kept so the next one can cancel it.
     */
    private static Toast sToast;

    /** 启动页实例，启动完成后置空 */
    public static Activity welcomeActivity;

    /** 应用是否在前台，以及进入后台的时间 */
    public static boolean sIsFontground = false;
    /**
     * Set by ApplicationLifeManager when the last Activity stops; 0 means the app has not gone to
     * the background yet in this process.
     */
    public static long backgroundTime = 0;

    /** 启动计时 */
    public static long attachApplicationTime = 0;
    public static long loadADTime = 0;
    public static long alertPrivacyDialogTime = 0;
    public static long mWatchVIDEODownLoadTime = 0;

    /** 窗口与屏幕状态 */
    public static boolean isInMultiWindowMode = false;
    public static boolean isInMultiWindowBottom = false;
    public static boolean isScreenPortrait = true;

    /** 打开阅读页的来源 */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static String mSlideHorLinePosition;

    /** 启动流程标记 */
    public static boolean isNewUserFirstLaunch = false;
    public static boolean isWeixinOpen = false;
    public static boolean isHotLaunchFromPay = false;
    public static boolean hasTFLaunch = false;
    public static boolean isStartBookShelf = false;
    public static boolean isInitADSDK = false;
    public static boolean hasExcuteWelcomeInit = false;
    public static boolean mNeedRefreshReadTime = false;

    private static boolean sSwitchUser = false;
    private static boolean sEnableScrollToRight = true;
    private static boolean sEnableScrollToLeft = true;
    private static boolean sVolcanoEngineInited = false;
    private static boolean sThirdSDKInited = false;
    private static boolean sReceiversRegistered = false;
    private static String sAdSDKInitFrom;

    /** 进度框被取消时的回调，参数为 showProgressDialog 传入的数据 */
    public interface OnDialogEventListener {
        void onCancel(Object data);
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    static void init(Application application) {
        sApplication = application;
        Resources res = application.getResources();
        isScreenPortrait = res.getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        DeviceInfor.init(application);
    }

    private static Application getApplication() {
        // Covers calls made before init, using the application instance directly.
        if (sApplication == null) {
            sApplication = IreaderApplication.getInstance();
        }
        return sApplication;
    }

    // ------------------------------------------------------------------ context

    public static Context getAppContext() {
        // Returns the Application itself, so the Context outlives any Activity.
        return getApplication();
    }

    public static Context getAppBaseContext() {
        IreaderApplication app = IreaderApplication.getInstance();
        // Falls back to the application Context when the application instance is not available
        // yet.
        return app != null ? app.getOriginAppContext() : getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 解析字符串资源引用，如 "@string/custom"；找不到资源时用 defValue，普通文字原样返回，空时为 defValue
     */
    public static String getString(String ref, String defValue) {
        // Example: "@string/custom" looks up the string resource named "custom" and returns
        // defValue if the id is 0; "hello" is returned unchanged; null or "" gives defValue.
        if (TextUtils.isEmpty(ref)) {
            return defValue;
        }
        String prefix = "@string/";
        if (!ref.startsWith(prefix)) {
            return ref;
        }
        int id = getResources().getIdentifier(ref.substring(prefix.length()), "string", getPackageName());
        return id != 0 ? getResources().getString(id) : defValue;
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        // A null context falls back to the application Context, which inflates without an Activity
        // theme.
        return LayoutInflater.from(context != null ? context : getAppContext());
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    // ------------------------------------------------------------------ activity

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        // Passing null clears the current Activity.
        sCurrActivity = new WeakReference<>(activity);
    }

    public static boolean isTopActivity(Activity activity) {
        return activity != null && activity == getCurrActivity();
    }

    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an Activity from a non-Activity Context requires NEW_TASK, otherwise
            // Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            // With no Activity there is nowhere to deliver a result, so this degrades to a plain
            // start and requestCode is lost.
            startActivity(intent);
        }
    }

    public static boolean openURLByBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only ActivityNotFoundException becomes false; other exceptions from starting the
        // Activity propagate.
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matches on the fully qualified class name of the running service.
            if (info.service != null && service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** 推送 SDK 的独立进程 */
    public static boolean isUMProcess() {
        // Finds this process by pid among the running processes and checks whether its name ends
        // with ":channel".
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName != null && info.processName.endsWith(":channel");
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ toast

    public static void showToast(final String msg) {
        // Empty or null text is ignored, and no toast is shown.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast makes rapid calls replace each other instead of
                // queueing.
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToast(CharSequence msg) {
        showToast(msg == null ? null : msg.toString());
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs inline and synchronously; from other threads it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ------------------------------------------------------------------ messages

    /** 当前 Activity 的 Handler；当前不是 ActivityBase 时为应用主线程 Handler */
    public static Handler getCurrHandler() {
        // May return null when there is neither an ActivityBase with a Handler nor an application
        // instance; the send methods then return false.
        Activity activity = getCurrActivity();
        if (activity instanceof ActivityBase) {
            Handler handler = ((ActivityBase) activity).getHandler();
            if (handler != null) {
                return handler;
            }
        }
        IreaderApplication app = IreaderApplication.getInstance();
        return app != null ? app.getHandler() : null;
    }

    public static boolean sendEmptyMessage(int what) {
        Handler handler = getCurrHandler();
        return handler != null && handler.sendEmptyMessage(what);
    }

    public static boolean sendMessage(Message msg) {
        Handler handler = getCurrHandler();
        if (handler == null || msg == null) {
            return false;
        }
        // A copy retargeted to the current Handler is sent, so the caller's own Message is not
        // enqueued.
        Message copy = Message.obtain(msg);
        copy.setTarget(handler);
        return handler.sendMessage(copy);
    }

    public static boolean sendMessage(int what, Object obj) {
        Handler handler = getCurrHandler();
        return handler != null && handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /** obj 和附带的 data 一起发给当前页面 */
    public static boolean sendMessage(int what, Object obj, Bundle data) {
        Handler handler = getCurrHandler();
        if (handler == null) {
            return false;
        }
        Message msg = handler.obtainMessage(what, obj);
        msg.setData(data);
        return handler.sendMessage(msg);
    }

    public static boolean sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        return handler != null && handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void removeMessage(int what) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    // ------------------------------------------------------------------ progress dialog

    public static void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    public static void showProgressDialog(String msg, OnDialogEventListener listener) {
        showProgressDialog(msg, listener, null);
    }

    public static void showProgressDialog(final String msg, final OnDialogEventListener listener, final Object data) {
        // If a showing dialog already belongs to the same Activity, only its message and cancel
        // listener are updated; otherwise the old one is dismissed and a new one is created. The
        // back key cancels it, but touching outside does not.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (sProgressDialog != null && sProgressDialog.isShowing()
                        && sProgressDialog.getOwnerActivity() == activity) {
                    sProgressDialog.setMessage(msg);
                    setProgressCancel(sProgressDialog, listener, data);
                    return;
                }
                dismissProgress();
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.setMessage(msg);
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                setProgressCancel(dialog, listener, data);
                sProgressDialog = dialog;
                dialog.show();
            }
        });
    }

    private static void setProgressCancel(ProgressDialog dialog, final OnDialogEventListener listener, final Object data) {
        // A cancel with a null listener just dismisses the dialog; otherwise the listener gets the
        // data passed to showProgressDialog.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel(data);
                }
            }
        });
    }

    public static void hideProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private static void dismissProgress() {
        if (sProgressDialog != null) {
            // dismiss can throw once the owning window is gone, so the error is swallowed and the
            // field is cleared regardless.
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                // 窗口已销毁
            }
            sProgressDialog = null;
        }
    }

    // ------------------------------------------------------------------ alert dialogs

    public static void showDialog(String msg, IDefaultFooterListener listener, Object data) {
        // An empty title means no title is set, because showAlert skips it.
        footerDialog("", msg, 0, true, listener, data);
    }

    public static void showDialog(String title, String msg, IDefaultFooterListener listener) {
        footerDialog(title, msg, 0, true, listener, null);
    }

    public static void showDialog(String title, String msg, int buttonsArray, IDefaultFooterListener listener) {
        footerDialog(title, msg, buttonsArray, true, listener, null);
    }

    public static void showDialog(String title, String msg, int buttonsArray, IDefaultFooterListener listener, Object data) {
        footerDialog(title, msg, buttonsArray, true, listener, data);
    }

    private static void footerDialog(String title, String msg, int buttonsArray, boolean cancelOutside,
                                     final IDefaultFooterListener listener, final Object data) {
        // Adapts the button callback to IDefaultFooterListener, passing the which value (1, 11, 12
        // or 13) together with data.
        showAlert(title, msg, buttonsArray, cancelOutside, new ButtonCallback() {
            @Override
            public void onButton(int which) {
                if (listener != null) {
                    listener.onEvent(which, data);
                }
            }
        });
    }

    public static void showDialog(String title, String msg, int buttonsArray, ListenerDialogEvent listener) {
        eventDialog(title, msg, buttonsArray, listener, null);
    }

    public static void showDialog(String title, String msg, int buttonsArray, ListenerDialogEvent listener, Object data) {
        eventDialog(title, msg, buttonsArray, listener, data);
    }

    /**
     * 底层事件：按钮点击 which=1，ext 为是否确定；直接关闭 which=0，ext 为 false。msg 为传入的数据。
     */
    private static void eventDialog(String title, String msg, int buttonsArray, final ListenerDialogEvent listener, final Object data) {
        // Example: OK gives onEvent(1, true, data, 11), Cancel gives (1, false, data, 12), the
        // third button gives (1, false, data, 13), and a dismiss with no button gives (0, false,
        // data, 0).
        showAlert(title, msg, buttonsArray, true, new ButtonCallback() {
            @Override
            public void onButton(int which) {
                if (listener == null) {
                    return;
                }
                if (which == DIALOG_EVENT_CLOSE) {
                    listener.onEvent(0, Boolean.FALSE, data, 0);
                } else {
                    listener.onEvent(1, which == DIALOG_BUTTON_OK, data, which);
                }
            }
        });
    }

    /** 不可点外部关闭的提示框 */
    public static void showDialog_custom(String title, String msg, int buttonsArray, IDefaultFooterListener listener) {
        footerDialog(title, msg, buttonsArray, false, listener, null);
    }

    /** cancelOutside 决定能否点外部关闭，data 随事件回传 */
    public static void showDialog_custom(String title, String msg, int buttonsArray, IDefaultFooterListener listener,
                                         boolean cancelOutside, Object data) {
        footerDialog(title, msg, buttonsArray, cancelOutside, listener, data);
    }

    /** 只有一个确定按钮的提示框 */
    public static void showDialog_OK(String title, String msg, IDefaultFooterListener listener, Object data) {
        // A negative buttonsArray makes showAlert create only the OK button.
        footerDialog(title, msg, -1, true, listener, data);
    }

    /** 只有一个确定按钮、不可点外部关闭的提示框 */
    public static void showDialog_OK_new(String title, String msg, IDefaultFooterListener listener, Object data) {
        footerDialog(title, msg, -1, false, listener, data);
    }

    private interface ButtonCallback {
        void onButton(int which);
    }

    /**
     * buttonsArray: 按钮文字数组，依次为确定(11)、取消(12)、第三个按钮(13)；0 为确定+取消，-1 只有确定。
     */
    private static void showAlert(final String title, final String msg, final int buttonsArray, final boolean cancelOutside,
                                  final ButtonCallback callback) {
        // Runs on the main thread and is dropped when there is no live Activity. A resource array
        // longer than three items only uses the first three, and an empty one gives a dialog with
        // no buttons.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                String[] buttons;
                if (buttonsArray > 0) {
                    buttons = activity.getResources().getStringArray(buttonsArray);
                } else if (buttonsArray == 0) {
                    buttons = new String[]{activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel)};
                } else {
                    buttons = new String[]{activity.getString(android.R.string.ok)};
                }
                // A one-element array lets the click and dismiss listeners share a mutable flag
                // from inside the anonymous classes, so the callback fires exactly once per
                // dialog.
                final boolean[] handled = new boolean[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(msg);
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the dialog dismisses itself after a click, so onDismiss does
                        // not also report a close.
                        handled[0] = true;
                        int event = which == DialogInterface.BUTTON_POSITIVE ? DIALOG_BUTTON_OK
                                : which == DialogInterface.BUTTON_NEGATIVE ? DIALOG_BUTTON_CANCEL : DIALOG_BUTTON_OTHER;
                        callback.onButton(event);
                    }
                };
                if (buttons.length > 0) {
                    builder.setPositiveButton(buttons[0], click);
                }
                if (buttons.length > 1) {
                    builder.setNegativeButton(buttons[1], click);
                }
                if (buttons.length > 2) {
                    builder.setNeutralButton(buttons[2], click);
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reached only for a dismiss not caused by a button, such as the back key
                        // or an outside touch, and reported as DIALOG_EVENT_CLOSE.
                        if (!handled[0]) {
                            handled[0] = true;
                            callback.onButton(DIALOG_EVENT_CLOSE);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // When false, only the buttons or the back key can close the dialog.
                dialog.setCanceledOnTouchOutside(cancelOutside);
                dialog.show();
            }
        });
    }

    // ------------------------------------------------------------------ flags

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    public static void setEnableScrollToRight(boolean enable) {
        sEnableScrollToRight = enable;
    }

    public static boolean getEnableScrollToRigh() {
        return sEnableScrollToRight;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        sEnableScrollToLeft = enable;
    }

    /** 启动页的初始化是否已执行，未执行时提示稍候 */
    public static boolean checkWelcomeInitAndToast() {
        // Shows the wait toast when welcome initialisation has not run, and returns the flag so
        // callers can bail out.
        if (!hasExcuteWelcomeInit) {
            showToast("应用正在初始化，请稍后再试");
        }
        return hasExcuteWelcomeInit;
    }

    // ------------------------------------------------------------------ webview timers

    private static WebView getTimerWebView() {
        // Not thread-guarded; it is only called from the runOnMain runnables below.
        if (sTimerWebView == null) {
            sTimerWebView = new WebView(getAppContext());
        }
        return sTimerWebView;
    }

    public static void pauseWebViewTimers() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                getTimerWebView().pauseTimers();
            }
        });
    }

    public static void resumeWebViewTimers() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                getTimerWebView().resumeTimers();
            }
        });
    }

    // ------------------------------------------------------------------ init family

    /** 火山引擎（行为采集）只在同意隐私后初始化一次 */
    public static void initVolcanoEngine(Application application) {
        // Only records the flag and fills in the application when it is still unset; later calls
        // do nothing.
        if (sVolcanoEngineInited) {
            return;
        }
        sVolcanoEngineInited = true;
        if (sApplication == null) {
            sApplication = application;
        }
    }

    /** 启动页同意隐私后的初始化：设备信息、工作目录、系统广播 */
    public static void initAPPOnWelcome() {
        // Has no run-once guard itself; the receiver registration it calls has its own flag.
        DeviceInfor.init(getAppContext());
        PATH.createDirs();
        registerBroadcastReceiversIfAboveAndroidN(getAppContext());
    }

    /** 拿到权限后的初始化：电话信息、工作目录 */
    public static void initOnPermission() {
        DeviceInfor.initTelepone(getAppContext());
        PATH.createDirs();
    }

    /** 启动线程上的初始化：监控日志线程 */
    public static void initOnThread() {
        getMonitorQueueHandler();
    }

    /** 三方 SDK（广告等）初始化 */
    public static void initDJThirdSDK(Application application) {
        // Runs once per process and starts ad SDK initialisation with "welcome" as the source; if
        // initDJAdSDK already ran from elsewhere, that inner call does nothing.
        if (sThirdSDKInited) {
            return;
        }
        sThirdSDKInited = true;
        initDJAdSDK(application, "welcome");
    }

    /** 广告 SDK 初始化，from 为触发初始化的位置 */
    public static void initDJAdSDK(Application application, String from) {
        // Only the first caller's from value is recorded; later calls return early.
        if (isInitADSDK) {
            return;
        }
        isInitADSDK = true;
        sAdSDKInitFrom = from;
    }

    /** Android N 以上网络变化广播不能在清单里静态注册，这里动态注册 */
    public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        // Below Android N nothing is registered here, and the flag prevents registering the same
        // receiver twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || sReceiversRegistered) {
            return;
        }
        sReceiversRegistered = true;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the application Context ties the receiver to the process, not to the
        // Activity that triggered it.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // From API 33 the overload with an export flag is used.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(DeviceInfor.getNetReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(DeviceInfor.getNetReceiver(), filter);
        }
    }

    /**
     * Synchronized so concurrent first calls create and start only one log thread.
     */
    public static synchronized LogWriterThread getMonitorQueueHandler() {
        if (sMonitorQueueHandler == null) {
            sMonitorQueueHandler = new LogWriterThread();
            sMonitorQueueHandler.start();
        }
        return sMonitorQueueHandler;
    }

    // ------------------------------------------------------------------ books

    /**
     * 同步书架书籍的扩展信息（ids 为逗号分隔的书籍id）。
     * 服务端没有提供扩展信息接口，这里不发请求。
     */
    public static void getBooksExtraInfo(String bookIds) {
    }

    // ------------------------------------------------------------------ exit

    public static void onAppExit() {
        // Flushes pending monitor logs so they are written before the process may be killed.
        hideProgressDialog();
        welcomeActivity = null;
        setCurrActivity(null);
        if (sMonitorQueueHandler != null) {
            sMonitorQueueHandler.flush();
        }
    }

    /** 退出时结束进程；需要重启时先拉起启动页 */
    public static void killProcessWhenExit(boolean needRestart) {
        // The restart intent is handed to the system before the process kills itself; NEW_TASK
        // with CLEAR_TASK starts the launcher Activity in a fresh task.
        onAppExit();
        if (needRestart) {
            Intent intent = getAppContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getAppContext().startActivity(intent);
            }
        }
        Process.killProcess(Process.myPid());
    }
}
