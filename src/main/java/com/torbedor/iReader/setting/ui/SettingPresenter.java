/*
 * Handles the settings fragment's actions: night mode, logout, the agreement and privacy pages,
 * about, font, cache clearing, update check and profile editing. Most of these record a click
 * event with page type "setting". Cache clearing runs asynchronously: clearCache starts a
 * CacheCleaner on the fragment's message handler, and handleMessage gets its 900 message, drops
 * the reference and shows a toast. handleMessage also shows the update popup for 1111113 and
 * passes every other message to the parent presenter.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Message;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.dj.cihuai.R;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SettingPresenter extends FragmentPresenter<FragmentSetting> {
    /**
     * Non-null only while a clean is running; it is reset when message 900 arrives.
     */
    private CacheCleaner cacheCleaner; //清除缓存
    /**
     * Created on first use by setNightMode.
     */
    private ConfigChanger configChanger; //夜间模式
    public SettingPresenter(FragmentSetting view) {
        super(view);
        mView = view;
    }

    private void trackClick(String cli_res_type){
        EventMapData map = new EventMapData();
        map.page_type = "setting";
        map.cli_res_type = cli_res_type;
        Util.clickEvent(map);
    }

    /**
     * Works like trackClick but adds an ext map with a single "type" entry, for example "open" or
     * "close" for night mode.
     */
    private void trackClickWithType(String cli_res_type,String type){
        EventMapData map = new EventMapData();
        map.page_type = "setting";
        map.cli_res_type = cli_res_type;

        SimpleArrayMap<String,String> ext = new ArrayMap<>();
        ext.put("type",type);
        map.ext = ext;
        Util.clickEvent(map);
    }

    /**
     * 打开/关闭夜间模式
     */
    public void setNightMode(boolean on){

        if(configChanger == null){
            configChanger = new ConfigChanger();
        }
        configChanger.enableNightMode(on,false);
        trackClickWithType("night_mode",on ? "open" : "close");

    }

    /**
     * 登出账户
     */
    public void logout(){
        BEvent.event("exit_login");
        ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener(){
            @Override
            public void onEvent(int what, Object arg){
                // Only event code 11 logs the user out; any other code leaves the account
                // untouched.
                boolean isUserCenterBtnCancel = what == 11;
                if (isUserCenterBtnCancel) {
                    // Downloads are stopped before the login is cleared, and only then are the
                    // view and bookshelf told about the logout.
                    BatchDownloaderManager.instance().stopAllDownloads();
                    Account.getInstance().clearLogin();
                    mView.showLoggedOut();
                    BookshelfManager.getInstance().onLogout();
                }
            }
        }, null);
        ((ActivityBase)getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(
                getView().getActivity(), APP.getString(R.string.logout_account_tip),
                "取消","确定", true, true, false);
        trackClick("logoff");
    }

    /**
     * 打开用户协议
     */
    public void openUserAgreement(){
        EntranceRouter.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
    }

    /**
     * 打开关于界面
     */
    public void openAbout(){
        Intent intent = new Intent(getView().getActivity(), ActivityAbout.class);
        APP.startActivity(intent);
        Util.overridePendingTransition(getView().getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        trackClick("about");
    }

    /**
     * 打开字体管理器
     */
    public void openFont(){
        Plugin.startFont(getView().getActivity(),null, 0, false);
        trackClick("font");
    }
    /**
     * 打开隐私政策
     */
    public void openPrivacyPolicy(){
        EntranceRouter.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html");
    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        // Tapping again while a clean is running starts no second worker; the click is still
        // tracked.
        if (cacheCleaner == null) {
            cacheCleaner = new CacheCleaner(getView().getMessageHandler(), PATH.getCacheDir());
            cacheCleaner.start();
        }
        trackClick("clear_cache");

    }

    /**
     * 检查更新
     */
    public void checkUpdate(){
        SoftUpdateManager.autoCheckUpdate();
        trackClick("update");
    }

    /**
     * 编辑资料
     */
    public void editData(){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // When this runs after a login flow, the fragment may already be detached, so the
                // view and activity are checked first.
                if (getView() == null || getView().getActivity() == null)
                    return;
                String url = URL.URL_USER_INFO;
                // 加上交互参数
                url = Util.pinUrlParam(url, "");
                DynamicPluginLauncher.launchPluginUrl(getView().getActivity(), url, null);
            }
        };
        // Logged-in users go straight to the profile page; everyone else goes through
        // AccountHelper.loginAndRun with this runnable.
        if (PluginRely.isLoginSuccess()) {
            run.run();
        } else {
            AccountHelper.loginAndRun(getView().getActivity(), run);
        }
        trackClick("data_edit");
    }



    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            case 900:
                // Dropping the reference lets the next clearCache create a fresh cleaner, because
                // a CacheCleaner's thread can be started only once.
                cacheCleaner = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                ret = true;
                break;


            case 1111113:
                SoftUpdateManager.showUpdatePopup(getView().getActivity());
                ret = true;
                break;

        }

        // Messages that neither case handles go to the parent presenter.
        if (ret) {
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

}
