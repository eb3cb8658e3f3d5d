/*
 * Builds the About screen: it shows the app version line, a set of slide-text rows that open
 * agreement pages, network diagnosis, license info, business cooperation and config or plugin
 * fragments, a customer-service phone link and a logout button. onCreate inflates the layout,
 * looks up every view and wires them all to two shared listeners. slideClickListener then picks
 * the action by comparing the clicked view to the stored row fields. onResume re-evaluates the
 * plugin-info row and the logout button each time the screen returns. Logout goes through a
 * confirm dialog whose callback stops downloads, logs out and notifies the bookshelf.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class ActivityAbout extends ActivityBase {
    /**
     * These row fields are null until onCreate assigns them, and slideClickListener compares
     * clicked views against them by reference, so onCreate must run first.
     */
    private Line_SlideText legalProvisionItem; // 法律规定
    private Line_SlideText networkDiagnoseItem; // 网络诊断
    private Line_SlideText privacyPolicyItem; // 隐私政策
    private Line_SlideText licenseInfoItem; // 证照信息
    private Line_SlideText businessCooperationItem; // 商务合作
    private Line_SlideText dgConfigItem;
    private TextView logoutButton; // 注销账号按钮
    private Line_SlideText dgViewItem;
    private TextView kefuPhone;// 客服电话
    private TextView kefuWechat;// 客服微信
    private TextView kefuQq;// 客服qq

    /**
     * One listener serves all seven slide rows; the branch is chosen by comparing the clicked view
     * to each field, and a view that matches none does nothing.
     */
    private ListenerSlideText slideClickListener = new ListenerSlideText() {

        @Override
        public void onSlideClick(View v) {
            // When PluginRely.inQuickClick reports true the tap is dropped, so none of the
            // branches below run for a rapid repeat.
            if (PluginRely.inQuickClick()) {
                return;
            }
            if (legalProvisionItem == v) {
                // 法律规定
                EntranceRouter.openUrl("https://agreements.example/agreement-service/formal/app/61467724-d447-4891-b7c5-5b790037f45f.html");
                trackAboutClick("用户协议", "用户协议");
            } else if (v == networkDiagnoseItem) {
                // 网络诊断
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", "4");
                BEvent.event("mu0801", map);

                Intent intent = new Intent(ActivityAbout.this, NetworkDiagnoseActivity.class);
                startActivity(intent);
                // Applies the left-push animation pair after startActivity; finish uses the
                // right-push pair for the return.
                Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
            } else if (v == privacyPolicyItem) {
                // 隐私政策
                EntranceRouter.openUrl("https://agreements.example/agreement-service/formal/app/532671f0-80a8-401b-8b43-0d98b3e29eb6.html");
                trackAboutClick("隐私政策", "隐私政策");
            } else if (v == dgConfigItem) {
                // The config and plugin-info rows open fragments through the cover fragment
                // manager inside this activity rather than starting a new activity.
                DgConfigFragment fragment = new DgConfigFragment();
                getCoverFragmentManager().startFragment(fragment);
            } else if (v == dgViewItem) {
                DgViewFragment fragment = new DgViewFragment();
                getCoverFragmentManager().startFragment(fragment);
            } else if (v == businessCooperationItem) {
                EntranceRouter.openUrl(URL.URL_BUSINESS_COOPERATION);
            } else if (v == licenseInfoItem) {
                // The bundle passes the page title under "name" and newActivity=true to
                // startActivityOrFragment, which opens the license URL from the current activity.
                Bundle bundle = new Bundle();
                bundle.putString("name", "证照信息");
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), URL.URL_LICENSE_INFORMATION, bundle);
            }
        }
    };

    /**
     * Only kefuPhone registers this listener in onCreate, so the kefuPhone branch is the only one
     * that does anything; the click is still reported to tracking for any view.
     */
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == kefuPhone) {
                // 拨打客服电话
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    // Builds a tel: URI from the about_telphone string and opens the dialer, which
                    // shows the number without placing the call.
                    intent.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                    startActivity(intent);
                    Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in,
                            R.anim.push_left_out);
                } catch (Exception e) {
                    // Any exception while starting the dialer, such as no app handling the intent,
                    // ends in a toast instead of a crash.
                    APP.showToast(R.string.telphone_null);
                }
            }
            // Runs after the branch, whether or not the dial attempt threw, because the catch
            // swallows the exception.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Fills the aboutVersion view, so it must run after setContentView. With versionName V,
     * customer id C and ROM id R, the text is about_version + "：V (C,R)"; with an empty or null
     * ROM id it is "：V (C)".
     */
    private void updateVersionText() {
        TextView aboutVersion = (TextView) findViewById(R.id.aboutVersion);
        PackageManager packageManager = this.getPackageManager();
        // Fallback used only if the package lookup below throws NameNotFoundException.
        String ver = Device.APP_UPDATE_VERSION;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.about_version)).append("：").append(ver);
        sb.append(" (");
        if (!STR.isEmptyNull(DeviceInfor.getRomId())) {
            sb.append(Device.CUSTOMER_ID + "," + DeviceInfor.getRomId());
        } else {
            sb.append(Device.CUSTOMER_ID);
        }
        sb.append(")");

        aboutVersion.setText(sb.toString());
    }

    /**
     * Sends a click event tagged with page_type "setting" and the given cli_res_type;
     * showLogoutDialog uses it with "logoff".
     */
    private void trackClickEvent(String cli_res_type) {
        EventMapData data = new EventMapData();
        data.page_type = "setting";
        data.cli_res_type = cli_res_type;
        Util.clickEvent(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method wraps its work in a pair of trace calls, true at entry and false
        // at exit.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        // Called right after setContentView because it looks up aboutVersion in the inflated
        // layout.
        updateVersionText();

        legalProvisionItem = (Line_SlideText) findViewById(R.id.about_legal_provision);
        networkDiagnoseItem = (Line_SlideText) findViewById(R.id.about_network_diagnose);
        privacyPolicyItem = (Line_SlideText) findViewById(R.id.about_privacy_policy);
        licenseInfoItem = (Line_SlideText) findViewById(R.id.about_License_Information);
        businessCooperationItem = (Line_SlideText) findViewById(R.id.about_Business_Cooperation);
        dgConfigItem = (Line_SlideText) findViewById(R.id.about_dg_config);
        dgViewItem = (Line_SlideText) findViewById(R.id.about_dg_view);

        kefuPhone = (TextView) findViewById(R.id.kefu_phone);
        kefuWechat = (TextView) findViewById(R.id.kefu_wechat);
        kefuQq = (TextView) findViewById(R.id.kefu_qq);

        // All slide rows share slideClickListener, so adding a new row means assigning its field
        // and adding a branch there as well.
        legalProvisionItem.setListenerSlideText(slideClickListener);
        networkDiagnoseItem.setListenerSlideText(slideClickListener);
        privacyPolicyItem.setListenerSlideText(slideClickListener);
        dgConfigItem.setListenerSlideText(slideClickListener);
        licenseInfoItem.setListenerSlideText(slideClickListener);
        businessCooperationItem.setListenerSlideText(slideClickListener);
        dgViewItem.setListenerSlideText(slideClickListener);

        // kefuWechat and kefuQq are looked up but get no listener here.
        kefuPhone.setOnClickListener(phoneClickListener);
        legalProvisionItem.setSlideText(APP.getString(R.string.about_legal_provision), "");
        networkDiagnoseItem.setSlideText(APP.getString(R.string.diagnose_network_button), "");
        privacyPolicyItem.setSlideText(APP.getString(R.string.privacy_policy), "");
        licenseInfoItem.setSlideText("证照信息", "");
        businessCooperationItem.setSlideText("商务合作", "");
        dgConfigItem.setSlideText("DG环境配置", "");
        dgViewItem.setSlideText(APP.getString(R.string.plugin_info), "");

        legalProvisionItem.setRightIcon(R.drawable.arrow_next);
        networkDiagnoseItem.setRightIcon(R.drawable.arrow_next);
        privacyPolicyItem.setRightIcon(R.drawable.arrow_next);
        dgConfigItem.setRightIcon(R.drawable.arrow_next);

        // The config row, the plugin row and the dg divider start hidden; onResume can show the
        // plugin row again.
        dgConfigItem.setVisibility(View.GONE);
        dgViewItem.setVisibility(View.GONE);
        findViewById(R.id.about_item_divider_dg).setVisibility(View.GONE);

        // Decides whether the two agreement rows are shown, after every row has been set up.
        updateItemVisibility();

        logoutButton = (TextView) findViewById(R.id.logout);
        // The logout button only opens a confirmation dialog; the real logout happens in the
        // dialog callback.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showLogoutDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", false);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the right-push animation pair after super.finish, mirroring the left-push pair
        // used when screens open from here.
        Util.overridePendingTransition(this, R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", true);
        // Sets the page info before super.onResume, so it is in place before the base class
        // handles resume.
        SensorsDataHelper.setPageInfo("aboutus", "关于我们");
        super.onResume();
        //是否显示插件信息
        if (DgConfig.mShowPluginInfo) {
            dgViewItem.setVisibility(View.VISIBLE);
            DgConfig.mShowPluginInfo = false;
        } else {
            dgViewItem.setVisibility(View.GONE);
        }

        // Both branches hide the logout button, so after any resume it stays GONE whatever the
        // login state.
        if (!Account.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows or hides the legal-provision and privacy rows together, based on
     * LoginModel.shouldHideAgreements.
     */
    public void updateItemVisibility() {
        if (LoginModel.shouldHideAgreements()) {
            legalProvisionItem.setVisibility(View.GONE);
            privacyPolicyItem.setVisibility(View.GONE);
        } else {
            legalProvisionItem.setVisibility(View.VISIBLE);
            privacyPolicyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a JSON payload with fixed page and page_type values plus the given position and
     * content, then sends it as click_aboutus_content; JSON or tracking errors are caught and only
     * printed.
     */
    public void trackAboutClick(String positionsName, String contentName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "关于我们");
            jsonObject.put("page_type", "aboutus");
            jsonObject.put("position", positionsName);
            jsonObject.put("content", contentName);
            MineRely.sensorsTrack("click_aboutus_content", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void assembleToolbar() {
        // Sets the toolbar title; the base class is expected to call this hook when it builds the
        // toolbar.
        mToolbar.setTitle(R.string.about_back_title);
    }

    public void showLogoutDialog() {
        // The exit_login event is recorded when the dialog opens, before the user confirms or
        // cancels.
        BEvent.event("exit_login");
        // The listener is registered before the dialog is shown so the footer buttons report to
        // it.
        setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int result, Object obj) {
                // Only result code 11 runs the logout sequence; any other result leaves the
                // account untouched.
                if (result == 11) {
                    // Downloads are stopped before the account logs out, then the button is hidden
                    // and the bookshelf is told about the logout.
                    BatchDownloaderManager.instance().stopAllDownloads();
                    Account.getInstance().logout();
                    logoutButton.setVisibility(View.GONE);
                    BookshelfManager.getInstance().onLogout();
                }
            }
        }, null);
        // Shows the confirm dialog with the logout tip and cancel and confirm buttons; the choice
        // arrives later in the onEvent callback above.
        getAlertDialogController().showBaseContentTxtAndBtnDialog(this, APP.getString(R.string.logout_account_tip), "取消", "确定", true, true, false);

        trackClickEvent("logoff");

    }

}
