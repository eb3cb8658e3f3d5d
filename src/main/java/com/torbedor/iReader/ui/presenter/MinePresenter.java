/*
 * Drives the "mine" tab fragment: it keeps the fragment's header, reading badge, night mode and
 * message red dot in step with account state, and turns taps into plugin launches or web pages.
 * onCreate caches the activity, builds a MineDataFetcher and a UserInfoFetcher, and registers an
 * account-change callback and an avatar-frame listener, which onDestroy removes. refreshUserInfo
 * runs from onViewCreated, onResume, account changes and a handler message. It posts to the UI
 * thread, updates the view, then starts both fetchers, whose callbacks store mineData or redraw
 * the header. Several open methods read mineData, so they use whatever the last successful fetch
 * stored.
 */
package com.torbedor.iReader.ui.presenter;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dj.cihuai.bean.MineDataResponse;
import com.dj.cihuai.mine.MineDataFetcher;
import com.dj.cihuai.mine.MineUrls;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountInfoCallback;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.UserInfoFetcher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.SettingNavigator;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.uploadicon.AvatarFrameInfo;
import com.torbedor.iReader.uploadicon.AvatarFrameManager;

import java.util.Map;

public class MinePresenter extends FragmentPresenter<MineFragment> {
    private static final String TAG = "MinePresenter";

    /**
     * Compared with the current user name on each logged-in refresh; a change makes the view show
     * its guest state before the header is redrawn.
     */
    private String lastUserName = "";

    private UserInfoFetcher accountSync;
    private MineDataFetcher userInfoLoader;
    private ConfigChanger configChanger;
    /**
     * When non-empty, openMessageCenter writes it to the "me_red_point" preference and then sets
     * it to null, so the value is saved at most once.
     */
    private String pendingRedPoint;
    /**
     * Set in onCreate from the view; every launcher below that passes activity depends on onCreate
     * having run first.
     */
    private Activity activity;
    /**
     * Replaced wholesale by dataCallback.onSuccess; openRecharge, openMyVip, openMyGift and
     * openPersonalPage read their URLs and times from it.
     */
    private MineDataResponse mineData = new MineDataResponse();

    public MinePresenter(MineFragment view) {
        super(view);
    }

    /**
     * Receives UserInfoFetcher results; only a successful fetch redraws the header, and the attach
     * check on the UI thread covers a fragment that went away while the request ran.
     */
    private AccountInfoCallback loginCallback = new AccountInfoCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(boolean success, Bundle bundle) {
            if (success)
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) return;
                        getView().resetHeadView();
                    }
                });
        }
    };

    /**
     * A logged-in user gets the action run at once on the calling thread; otherwise the action
     * goes to AccountHelper.loginAndRun together with the cached activity.
     */
    private void runIfLoggedIn(Runnable action) {
        if (Account.getInstance().isLoggedIn())
            action.run();
        else
            AccountHelper.loginAndRun(activity, action);
    }

    /**
     * The URL is passed through appendURLParamNoSign inside the runnable, so it is only built once
     * the login gate lets the action run.
     */
    private void openUrl(String url) {
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                DynamicPluginLauncher.launchPlugin(activity, URL.appendURLParamNoSign(url), null);
            }
        });
    }

    public void refreshNightMode() {
        if (!isViewAttached()) return;
        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        getView().setNightMode(isNight, false); }

    /**
     * The whole body runs on the UI thread because the view is touched and lastUserName is read
     * and written there.
     */
    public void refreshUserInfo() {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                if (!Account.getInstance().isLoggedIn()) {
                    getView().showLoggedOutState();
                    return;
                }

                // A different user name means another account is now shown, so the view is put
                // into its guest state before the new header replaces it.
                if (!lastUserName.equals(Account.getInstance().getUserName())) {
                    getView().showGuestState();
                }
                lastUserName = Account.getInstance().getUserName();
                getView().resetHeadView();

                int time = Util.getTodayReadingTime();
                // Integer division drops the remainder, so a reading time of 150 gives a badge of
                // 2.
                getView().setHeadBadge(time / 60);

                // Both requests start only after the view is updated; their results come back
                // through loginCallback and dataCallback.
                accountSync.fetchK12UserInfo();
                userInfoLoader.fetch();
            }
        });
    }

    public void refreshMessageCount() {
        if (!isViewAttached()) return;
        int unreadCount = PushManager.getInstance().getMessageCount();
        getView().setMessageRedDot(unreadCount > 0);
    }

    /**
     * Changes the night setting through a lazily created ConfigChanger, posts a message to the
     * view's handler carrying isNight as its object, then logs two events.
     */
    public void setNightMode(boolean isNight) {
        if(configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enableNightMode(isNight, false);

        android.os.Message msg = getView().getHandler().obtainMessage();
        msg.what = 910029;
        msg.obj = isNight;
        getView().getHandler().sendMessage(msg);

        ArrayMap<String, String> hashMap = new ArrayMap<>();
        // The "tg" value is inverted: "0" when switching to night, "1" when switching to day.
        hashMap.put("tg",isNight?"0":"1");
        BEvent.event("msg_night", hashMap);

        Map<String, String> listener = new ArrayMap<>();
        listener.put("bar", "my");
        listener.put("page_type", "mine");
        listener.put("cli_res_type", "switch_day_and_night");
        // Reads the read config after enableNightMode has run, so the logged mode reflects the
        // switch just made.
        listener.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        BEvent.clickEvent(listener, true, null);
    }

    /**
     * Flips the stored general-config flag, then redraws with true as the second argument, unlike
     * refreshNightMode, which passes false.
     */
    public void toggleNightMode() {
        boolean isNight = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        setNightMode(isNight);

        getView().setNightMode(isNight, true);
        BEvent.event("msg_night");
    }

    public void openServiceUrl() {
        DynamicPluginLauncher.launchPlugin(activity, MineUrls.URL_POINTS_TO_GRADING, null);
    }

    /**
     * Behind the login gate, posts message 910031 to the view's handler, zeroes the push unread
     * count, then opens the message plugin.
     */
    public void openMessageCenter() {
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                android.os.Message msg = getView().getHandler().obtainMessage();
                msg.what = 910031;
                getView().getHandler().sendMessage(msg);

                PushManager.getInstance().resetUnreadCount(0);
                BEvent.event("msg_center");
                // Uses the view's current activity rather than the cached activity field.
                DynamicPluginLauncher.launchPlugin(mView.getActivity(),
                        DynamicPluginLauncher.buildPluginUrl("MessageFragment"), null);

                if (!TextUtils.isEmpty(pendingRedPoint)) {
                    SPHelper.getInstance().setString("me_red_point", pendingRedPoint);
                    pendingRedPoint = null;
                }
            }
        });
    }

    /**
     * The recharge URL from mineData first gets appendURLParamNoSign parameters, then the pk/pca
     * tracking pair is pinned on.
     */
    public void openRecharge() {
        DynamicPluginLauncher.launchPlugin(activity, Util.pinUrlParam(
                URL.appendURLParamNoSign(mineData.recharge.getUrl()), "pk=CLI_recharge&pca=mine"), null);
    }
    public void openPreferenceSettings() {
        DynamicPluginLauncher.launchPlugin(activity, Util.pinUrlParam(
                MineUrls.URL_PREFER, "pk=CLI_prefer_set&pca=mine"), null);
    }
    public void openPersonalPage() {
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                BEvent.event("homepage");
                Bundle bundle = new Bundle();
                AvatarFrameInfo avatarFrameInfo = AvatarFrameManager.getInstance().getInfo();

                bundle.putString("userName", Account.getInstance().getUserName());
                bundle.putString("userIcon", Account.getInstance().getUserIcon());
                // An empty string is passed when the avatar-frame manager has no info.
                bundle.putString("avatarFrame", avatarFrameInfo == null ? "" : avatarFrameInfo.avatarIcon);
                bundle.putLong("todayTime", mineData.readTime.todayTime);
                bundle.putLong("totalTime", mineData.readTime.totalTime);

                DynamicPluginLauncher.launchPlugin(mView.getActivity(), "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }
    public void openCloudPage() {
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                hashMap.put("pos", "1");
                BEvent.event("sd04", hashMap);
                DynamicPluginLauncher.launchPlugin(activity,
                        DynamicPluginLauncher.buildPluginUrl("CloudFragment"), null);
            }
        });
    }
    public void openFeedback() {
        ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
        hashMap.put("set", "2");
        BEvent.event("mu0801", hashMap);
        String url = Util.pinUrlParam(URL.URL_HELPER_CENTER, "pk=CLI_myFeedback&pca=mine");
        // Feedback opens in ActivityWeb rather than a plugin; the transition override follows
        // startActivity so it applies to this launch.
        Intent it = new Intent(activity, ActivityWeb.class);
        it.putExtra("url", url);
        it.putExtra("hideRightIcon", true);
        activity.startActivity(it);
        Util.overridePendingTransition(activity, com.dj.cihuai.R.anim.push_left_in, com.dj.cihuai.R.anim.push_left_out);
    }
     public void openSatisfactionSurvey() {
         DynamicPluginLauncher.launchPlugin(activity, (URL.appendURLParamNoSign(URL.URL_SATISFATION)), null);
     }
     public void openLoginPage() {
         AccountHelper.startLogin(activity);
     }
    public void openMyGift() {
        // Goes through openUrl, so the gift page needs a login, unlike openRecharge and openMyVip.
        openUrl(Util.pinUrlParam(mineData.giftCenter.getUrl(), "pk=CLI_my_gift&pca=mine"));
    }
    public void openSettings() {
        BEvent.event("mu05");
        SettingNavigator.openMySetting(activity);
        Util.overridePendingTransition(activity, com.dj.cihuai.R.anim.push_left_in, com.dj.cihuai.R.anim.push_left_out);
    }


    /**
     * Both hooks return false; only the after-change hook acts, refreshing user info while the
     * view is attached.
     */
    private IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String fromUserName, String toUserName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String fromUserName, String toUserName) {
            if (!isViewAttached()) return false;
            refreshUserInfo();
            return false;
        }
    };

    private MineDataFetcher.FetchListener dataCallback = new MineDataFetcher.FetchListener() {
        @Override
        public void onSuccess(MineDataResponse rsp) {
            // Stored before the post so the UI-thread runnable renders this response.
            mineData = rsp;

            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) return;
                    getView().showUserInfo(mineData);
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            // A JSONCodeException with code 50000 logs the account out and asks for a new login;
            // other codes show the exception message. A NetworkErrorException shows a network
            // toast; any other exception is ignored.
            if (!isViewAttached()) return;

            if (e instanceof JSONCodeException) {
                int code = ((JSONCodeException) e).mCode;
                if (code == 50000) {
                    Account.getInstance().logout();
                    APP.showToast("账号已下线，请重新登录");
                } else
                    APP.showToast(e.getMessage());
            } else if (e instanceof NetworkErrorException)
                APP.showToast("您的网络状态不好");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getView().getActivity();
        userInfoLoader = new MineDataFetcher(dataCallback);
        accountSync = new UserInfoFetcher();
        accountSync.setListener(loginCallback);
        Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        // When avatar-frame data finishes loading, the fragment redraws its header; onDestroy
        // passes null to drop this listener.
        AvatarFrameManager.getInstance().setRequestListener(new MineRely.IRequestListener() {
            @Override
            public void onLoadComplete() {
                mView.refreshHeadView();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both registrations made in onCreate are undone here before the base class tears down.
        AvatarFrameManager.getInstance().setRequestListener(null);
        Account.getInstance().removeAccountChangeCallback(accountChangeCallback);
        super.onDestroy();
    }

    /**
     * Message 910030 scrolls to the top, refreshes user info, logs a tab click and is consumed.
     * Any other message, 910031 included, goes to the base handler, except when 910030 arrives
     * with the view detached, which returns false without it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 910031:
                // also passed on to the default handling below
                refreshMessageCount();
                break;
            case 910030:
                if (!isViewAttached()) return false;
                getView().scrollToTop();
                refreshUserInfo();
                result = true;
                Map<String, String> listener = new ArrayMap<>();
                listener.put("page_type", "tab_bar");
                listener.put("cli_res_type", "fn_tab");
                listener.put("cli_res_id", "3");
                listener.put("act_type", "top");
                BEvent.clickEvent(listener, true, null);
                break;
        }
        
        if (!result)
            return super.handleMessage(msg);

        return result;
    }

    public void openMyProperty() {
        openUrl(Util.pinUrlParam(MineUrls.URL_ASSETS, "pk=CLI_MyProperty&pca=mine"));
    }
    /**
     * Opens without the login gate, building the URL from mineData the same way openRecharge does.
     */
    public void openMyVip() {
        DynamicPluginLauncher.launchPlugin(activity, Util.pinUrlParam(
              URL.appendURLParamNoSign(mineData.vip.getUrl()), "pk=CLI_my_vip&pca=mine"), null);
    }

    /**
     * Each resume redraws user info, night mode and the red dot, asks MineRely for a new message
     * count, and uploads pending tasks.
     */
    @Override
    public void onResume() {
        refreshUserInfo();
        refreshNightMode();
        refreshMessageCount();
        MineRely.requestNewMsgNum();

        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshUserInfo();
    }
}
