/*
 * Notification settings screen that keeps per-category push switches in step with a remote status
 * service. onCreate inflates the XML, looks up the switches, removes unsupported keys and binds
 * listeners. onViewCreated requests the current statuses and registers a receiver that requests
 * them again when the network comes back. Loaded statuses are cached and then applied to the
 * switches on the UI thread. A toggle first passes handleSwitchRequest, which checks the network
 * and system notification permission, and then onSwitchChanged, which submits the change. A switch
 * blocked by disabled system notifications is parked and applied in onResume if the user returns
 * with notifications allowed.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.setting.model.NotificationModel;
import com.torbedor.iReader.setting.model.NotificationStatusBean;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.NotificationSetUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingNotification extends AbsReaderFragmentSetting
        implements Preference.OnPreferenceClickListener, PreferenceSwitchWithTwoText.SwitchChangeListener {
    /**
     * Static, so the cached statuses are shared by every instance and outlive a recreated
     * fragment; each successful load replaces the whole list.
     */
    private static final List<NotificationStatusBean> notificationStatusList = new ArrayList<>();
    protected PreferenceSwitchWithTwoText receivePreference, systemPreference, interactionPreference,
            signInPreference, readPreference, activityPreference, individualizationPreference;
    protected PreferenceTwoTextWithIcon bookUpdatePreference;
    private ConfigChanger configChanger;
    private final NotificationModel notificationModel = new NotificationModel();
    /**
     * The switch the user tried to turn on while system notifications were off.
     * handleSwitchRequest sets it, and restorePendingPreference clears it on the next resume.
     */
    private Preference pendingPreference;
    /**
     * Clears the cache even when the result is empty, so stale statuses are not reapplied. A
     * failed load leaves the switches as they are.
     */
    private NotificationModel.StatusCallback loadCallback = new NotificationModel.StatusCallback() {
        @Override
        public void onSuccess(List<NotificationStatusBean> statusList) {
            notificationStatusList.clear();
            if (!Util.isEmpty(statusList)) {
                notificationStatusList.addAll(statusList);
            }
            applyCachedStatuses();
        }

        @Override
        public void onFail() {

        }
    };
    private NotificationModel.ActionCallback actionCallback = new NotificationModel.ActionCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail() {

        }
    };
    /**
     * Reloads only for the app's own net-change action, and only when Device.getNetType() is not
     * -1, the same value handleSwitchRequest treats as "no network".
     */
    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torbedor.iReader.net.change") && Device.getNetType() != -1) {
                reloadNotificationStatus();
            }
        }
    };

    private void reloadNotificationStatus() {
        notificationModel.requestNotificationStatus(loadCallback);
    }

    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.setting_notify_push);
    }


    /**
     * The summary shows the entry label at the value's index; for example, a value found at index
     * 2 shows getEntries()[2].
     */
    protected void setListSummary(ListPreference lp, String value) {
        int idx = lp.findIndexOfValue(value);
        lp.setSummary(lp.getEntries()[idx]);
    }

    protected void bindPreferenceListeners() {
        receivePreference.setSwitchChangeListener(this);
        bookUpdatePreference.setOnPreferenceClickListener(this);
        systemPreference.setSwitchChangeListener(this);
        interactionPreference.setSwitchChangeListener(this);
        signInPreference.setSwitchChangeListener(this);
        readPreference.setSwitchChangeListener(this);
        activityPreference.setSwitchChangeListener(this);
        individualizationPreference.setSwitchChangeListener(this);
    }

    /**
     * removePreferenceByRes ignores keys that are not on this screen. On notched screens both the
     * status-bar and immersive options are removed; otherwise only immersive is removed, and only
     * when the device cannot go immersive.
     */
    protected void hideUnsupportedPreferences() {
        removePreferenceByRes(R.string.setting_key_read_show_topbar);
        if (DiffShapeScreenUtil.isDiffScreen()) {//异形屏
            removePreferenceByRes(R.string.setting_key_read_show_state);
            removePreferenceByRes(R.string.setting_key_setting_show_immersive);
        } else if (!DeviceInfor.isCanImmersive(APP.getAppContext())) {
            removePreferenceByRes(R.string.setting_key_setting_show_immersive);
        }
    }

    protected void initNotificationPreferences() {
        receivePreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_receive));
        bookUpdatePreference = (PreferenceTwoTextWithIcon) findPreference(getString(R.string.setting_key_notification_book_update));
        systemPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_system));
        interactionPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_interaction));
        signInPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_sign_in));
        readPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_read));
        activityPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_activity));
        individualizationPreference = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_individualization));
        // The app name is formatted into the receive-all description.
        receivePreference.setSummary(String.format(getString(R.string.setting_notification_font_receive_desc), PluginRely.getAppName()));
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        return handlePreferenceClick(preference);
    }

    protected boolean handlePreferenceClick(Preference preference) {
        // Only the book-update row opens a page, the subscription manager in a new activity. Every
        // click is reported as handled.
        if (bookUpdatePreference == preference) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(getActivity(), "page://main/SubscribeMgrFragment", bundle);
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returning true keeps the base class from handling row clicks on two-text switches; their
        // toggling goes through SwitchChangeListener instead.
        if (preference instanceof PreferenceSwitchWithTwoText) {
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    protected void removePreferenceByRes(int key) {
        Preference effectPreference = findPreference(getString(key));
        if (effectPreference != null) {
            getPreferenceScreen().removePreference(effectPreference);
        }
    }

    /**
     * Returns true so the ListPreference stores the new value after its summary is updated.
     */
    public boolean onListPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        setListSummary((ListPreference) preference, value);
        return true;
    }

    @Override
    protected void initPreferences() {

    }

    @Override
    protected String getPageTitle() {
        return APP.getString(R.string.setting_notify_push);
    }

    @Override
    protected String getScreenName() {
        return APP.getString(R.string.setting_notify_push);
    }

    /**
     * Returning false vetoes the toggle. With no network (-1) a toast is shown and nothing
     * changes. When online, turning a switch off is always allowed. Turning one on is allowed only
     * if system notifications are enabled; otherwise the system notification settings open and the
     * preference is parked. The request is also refused if the activity is gone or finishing.
     */
    @Override
    public boolean handleSwitchRequest(Preference preference, boolean isChecked) {
        if (PluginRely.getNetType() == -1) {
            APP.showToast("无网络");
            return false;
        }
        if (isChecked) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (NotificationRemindManager.isNotificationEnabled(activity)) {
                    return true;
                } else {
                    NotificationSetUtil.OpenNotificationSetting(activity, null);
                    pendingPreference = preference;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onSwitchChanged(Preference preference, boolean isChecked) {
        // Each type string must match a case in applyStatusToPreference. An unmatched preference
        // leaves the type empty, so updateNotificationStatus sends nothing.
        String type = "";
        if (preference == receivePreference) {
            type = "all";
        } else if (preference == systemPreference) {
            type = "system";
        } else if (preference == interactionPreference) {
            type = "interact";
        } else if (preference == signInPreference) {
            type = "sign";
        } else if (preference == readPreference) {
            type = "read";
        } else if (preference == activityPreference) {
            type = "activity";
        } else if (preference == individualizationPreference) {
            type = "character";
        }
        updateNotificationStatus(type, isChecked);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before findPreference, and the fields must be looked up before
        // bindPreferenceListeners dereferences them.
        addPreferencesFromResource(R.xml.setting_notification);
        initNotificationPreferences();
        configChanger = new ConfigChanger();
        getColorPreference(getString(R.string.setting_key_place_holder));
        hideUnsupportedPreferences();
        bindPreferenceListeners();
        initPreferences();
    }

    @Override
    public void onDestroy() {
        // Wrapped in try because unregisterReceiver throws if the receiver was never registered,
        // for example when registration failed.
        unregisterNetReceiver();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
        // Statuses are fetched each time the view is created; the receiver fetches them again
        // after a connectivity change.
        reloadNotificationStatus();
        registerNetReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the system notification settings opened
        // by handleSwitchRequest.
        restorePendingPreference();
    }

    private void restorePendingPreference() {
        if (pendingPreference != null) {
            Activity activity = getActivity();
            // If notifications are now allowed, the switch is checked and its status submitted as
            // if toggled. Otherwise the parked request is simply dropped and the switch stays off.
            if (activity != null && !activity.isFinishing() && NotificationRemindManager.isNotificationEnabled(activity)) {
                if (pendingPreference instanceof PreferenceSwitchWithTwoText) {
                    ((PreferenceSwitchWithTwoText) pendingPreference).setSwitchChecked(true);
                    onSwitchChanged(pendingPreference, true);
                }
            }
            pendingPreference = null;
        }
    }

    private void updateNotificationStatus(String type, boolean isChecked) {
        if (TextUtils.isEmpty(type)) {//如果类型为空，直接返回
            return;
        }
        List<NotificationStatusBean> statusList = new ArrayList<>();
        // For example, turning "sign" on while the master switch is off checks the master switch
        // locally and submits [all=1, sign=1]. Turning "sign" off submits only [sign=0].
        if (isChecked && !"all".equals(type)) {//如果打开子功能，总开关必须为开启状态
            if (!receivePreference.isSwitchChecked()) {
                receivePreference.setSwitchChecked(true);
            }
            statusList.add(new NotificationStatusBean("all", isChecked ? 1 : 0));
        }
        statusList.add(new NotificationStatusBean(type, isChecked ? 1 : 0));
        // actionCallback ignores both outcomes, so the switches are not rolled back when a submit
        // fails.
        notificationModel.submitNotificationStatus(statusList, actionCallback);

    }

    private void registerNetReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torbedor.iReader.net.change");
            // Registered on the hosting activity, so getActivity() must be non-null here; failures
            // are only logged.
            getActivity().registerReceiver(netChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetReceiver() {
        try {
            getActivity().unregisterReceiver(netChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCachedStatuses() {
        List<NotificationStatusBean> statusList = notificationStatusList;
        if (Util.isEmpty(statusList)) {
            return;
        }
        for (NotificationStatusBean statusBean : statusList) {
            applyStatusToPreference(statusBean);
        }
    }

    private void applyStatusToPreference(NotificationStatusBean statusBean) {
        // The status callback may arrive off the main thread, so preference changes are posted to
        // the UI thread.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusBean == null || TextUtils.isEmpty(statusBean.type)) return;
                String type = statusBean.type;
                // Only status 1 means on; any other value turns the switch off. Unknown types
                // match no case and are ignored.
                boolean isOpen = statusBean.status == 1;
                switch (type) {
                    case "all":
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) return;
                        // The master switch shows on only when the server says on and system
                        // notifications are enabled. The local push config is written only when it
                        // differs from PluginRely.getEnablePush().
                        boolean allOpen = NotificationRemindManager.isNotificationEnabled(activity) && isOpen;
                        receivePreference.setSwitchChecked(allOpen);
                        if (allOpen != PluginRely.getEnablePush()) {
                            configChanger.enablePushMessageSwitch(allOpen);
                        }
                        break;
                    case "interact":
                        interactionPreference.setSwitchChecked(isOpen);
                        break;
                    case "sign":
                        signInPreference.setSwitchChecked(isOpen);
                        break;
                    case "read":
                        readPreference.setSwitchChecked(isOpen);
                        break;
                    case "activity":
                        activityPreference.setSwitchChecked(isOpen);
                        break;
                    case "character":
                        individualizationPreference.setSwitchChecked(isOpen);
                        break;
                    case "system":
                        systemPreference.setSwitchChecked(isOpen);
                        break;
                }
            }
        });
    }
}
