/*
 * Starting a login queues the caller's action and listener in static lists, then opens
 * LoginActivity. finishLogin drains both lists at once. Listeners are always told whether a real
 * login now exists, and actions are posted to the main thread only if it does. The lists are
 * shared by every caller, so one finishLogin settles every request queued since the previous one.
 * checkLoginAndPhone adds network, login and phone checks, with a confirm dialog before sending
 * the user to log in or bind a phone.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开登录页，登录成功后执行调用方的动作。
 * 登录页结束时 LoginPresenter 调 finishLogin：成功则执行等待中的动作，否则丢弃。
 */
public class AccountHelper {

    /** 登录结果 */
    public interface OnLoginListener {
        void onLogin(boolean loggedIn);
    }

    /**
     * The handler is bound to the main looper, so queued actions run on the UI thread whatever
     * thread finishLogin runs on.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** 登录成功后要执行的动作 */
    private static final List<Runnable> sPendingActions = new ArrayList<>();
    /**
     * Listeners hear the outcome on both success and failure, unlike actions.
     */
    private static final List<OnLoginListener> sPendingListeners = new ArrayList<>();

    /**
     * 结束登录流程。成功时执行等待中的动作，失败时丢弃。
     *
     * @return 登录页关闭前等待的毫秒数，0 表示直接带动画关闭
     */
    public static int finishLogin(boolean success) {
        final List<Runnable> actions;
        final List<OnLoginListener> listeners;
        synchronized (AccountHelper.class) {
            // Copying and clearing under the lock, then calling out after it, means a callback
            // that starts another login queues into the emptied lists instead of being drained in
            // this round.
            actions = new ArrayList<>(sPendingActions);
            listeners = new ArrayList<>(sPendingListeners);
            sPendingActions.clear();
            sPendingListeners.clear();
        }
        // success alone is not enough; the account must also hold a token. For example, a device
        // account with success true gives listeners false and drops the actions.
        final boolean loggedIn = success && Account.getInstance().isLogin();
        for (OnLoginListener listener : listeners) {
            listener.onLogin(loggedIn);
        }
        if (loggedIn) {
            for (Runnable action : actions) {
                // Actions are posted rather than run, so they execute later on the main thread in
                // queue order.
                sHandler.post(action);
            }
        }
        return 0;
    }

    /*---------------------------------- 打开登录页 ----------------------------------*/

    public static void startLogin(Activity activity) {
        startLogin(activity, null, 0, (OnLoginListener) null);
    }

    /**
     * @param bundle 登录来源等参数（loginTriggerPosition...），交给登录页
     */
    public static void startLogin(Activity activity, Bundle bundle, Runnable onSuccess) {
        // The action is queued before the page opens. If no activity is found, the
        // finishLogin(false) below discards it.
        addAction(onSuccess);
        startLogin(activity, bundle, 0, (OnLoginListener) null);
    }

    /**
     * @param requestCode 大于 0 时以 startActivityForResult 打开
     */
    public static void startLogin(Activity activity, Bundle bundle, int requestCode, OnLoginListener listener) {
        if (listener != null) {
            synchronized (AccountHelper.class) {
                sPendingListeners.add(listener);
            }
        }
        if (activity == null) {
            activity = APP.getCurrActivity();
        }
        // With no activity at all, the listener just queued hears false, and every queued action,
        // including other callers', is dropped.
        if (activity == null) {
            finishLogin(false);
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherFor", LauncherForType.LOGIN);
        if (bundle != null) {
            intent.putExtra("launcherExtraParam", bundle);
        }
        // A requestCode of 0 or below opens with a plain startActivity.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void login(Activity activity, Runnable onSuccess) {
        startLogin(activity, null, onSuccess);
    }

    public static void loginAndRun(Activity activity, Runnable action) {
        startLogin(activity, null, action);
    }

    public static void loginWithCallback(Activity activity, Bundle bundle, Runnable onSuccess) {
        startLogin(activity, bundle, onSuccess);
    }

    /**
     * 登录成功后延迟 delay 毫秒执行
     */
    public static void loginThenRun(Activity activity, Bundle bundle, final Runnable action, final int delay) {
        // A null action queues nothing. Otherwise the wrapper runs after login and posts the real
        // action delay ms later; with 300, it runs about 300 ms after the posted wrapper.
        startLogin(activity, bundle, action == null ? null : new Runnable() {
            @Override
            public void run() {
                sHandler.postDelayed(action, delay);
            }
        });
    }

    public static void loginThenRun(Activity activity, Runnable action, int delay) {
        loginThenRun(activity, null, action, delay);
    }

    /** 已登录直接执行，否则登录后执行 */
    public static void checkLoginAndRun(Activity activity, Runnable action) {
        // When already logged in, the action runs at once on the caller's thread.
        if (Account.getInstance().isLogin()) {
            if (action != null) {
                action.run();
            }
        } else {
            loginAndRun(activity, action);
        }
    }

    /** 会话失效后重新登录，成功后执行 */
    public static void checkLoginThen(Activity activity, Runnable action) {
        // This always opens the login page, even when isLogin is already true.
        loginAndRun(activity, action);
    }

    /*---------------------------------- 登录并绑定手机 ----------------------------------*/

    /**
     * 发表内容前的检查：有网、已登录、已绑定手机才执行 onReady。
     * 未登录或未绑定手机时弹出提示，确认后去登录或绑定手机（完成后执行 onReady），取消时执行 onDecline。
     *
     * @param from     来源
     * @param onNoNet  没有网络
     * @param loginTip 未登录的提示
     * @param phoneTip 未绑定手机的提示
     * @param content  要发表的内容，为空时不检查
     */
    public static void checkLoginAndPhone(String from, final Runnable onReady, Runnable onNoNet, String loginTip,
                                          String phoneTip, String content, final Runnable onDecline) {
        // The checks run in order: network, then login, then phone. The first one that fails stops
        // the rest.
        if (NetUtil.isNetInvalid()) {
            if (onNoNet != null) {
                onNoNet.run();
            }
            return;
        }
        final Account account = Account.getInstance();
        if (!account.isLogin()) {
            confirm(loginTip, new Runnable() {
                @Override
                public void run() {
                    // The current activity is looked up when the dialog is confirmed, not when
                    // this method was called.
                    loginAndRun(APP.getCurrActivity(), onReady);
                }
            }, onDecline);
            return;
        }
        // A logged-in account without a bound phone must bind one first.
        if (TextUtils.isEmpty(account.getPhone())) {
            confirm(phoneTip, new Runnable() {
                @Override
                public void run() {
                    bindPhoneAndRun(APP.getCurrActivity(), onReady);
                }
            }, onDecline);
            return;
        }
        if (onReady != null) {
            onReady.run();
        }
    }

    public static void checkLoginAndBindPhone(String from, Runnable onReady, Runnable onNoNet, String loginTip,
                                              String phoneTip, String content, Runnable onDecline) {
        checkLoginAndPhone(from, onReady, onNoNet, loginTip, phoneTip, content, onDecline);
    }

    private static void bindPhoneAndRun(Activity activity, Runnable action) {
        if (activity == null) {
            return;
        }
        // The action waits for a finishLogin(true) from the bind page. A null activity queues
        // nothing and does nothing.
        addAction(action);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherFor", LauncherForType.BIND_PHONE);
        activity.startActivity(intent);
    }

    /**
     * onOk must be non-null. Every event other than the confirm code counts as a cancel.
     */
    private static void confirm(String message, final Runnable onOk, final Runnable onCancel) {
        APP.showDialog("", message, R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object data) {
                // 11 is the confirm button.
                if (eventCode == 11) {
                    onOk.run();
                } else if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
    }

    private static void addAction(Runnable action) {
        // A null action is ignored, so no empty entries are queued.
        if (action == null) {
            return;
        }
        synchronized (AccountHelper.class) {
            sPendingActions.add(action);
        }
    }
}
