/*
 * Message notification preferences with three switches: push, author reminders and community
 * messages. onCreate loads the XML, looks up the switches and then attaches this fragment as their
 * change listener. onPreferenceChange sends each change to the handler for that switch. Push and
 * community changes are written at once through ConfigChanger and re-read from ConfigMgr in
 * onResume. Author changes go to the presenter instead, and applyAuthorNoticeState sets that
 * switch from a "1" or "0" answer.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.presenter.SettingNotificationPresenter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

/**
 * 消息通知
 */
public class FragmentMessageNotification extends AbsFragmentSetting<SettingNotificationPresenter> implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Created on first use and shared by the push and community handlers.
     */
    private ConfigChanger configChanger;

    /**
     * Static, so it holds one value across all instances; only applyAuthorNoticeState changes it.
     */
    public static boolean notificationEnabled = true;

    /**
     * This string and VALUE_OPEN are the two values sent to the presenter for the author switch.
     */
    public static  final  String  VALUE_CLOSED = "closed";

    public static final  String VALUE_OPEN  = "open";


    /**
     * The presenter is attached in the constructor, so it already exists when the preference
     * callbacks run.
     */
    public FragmentMessageNotification() {
        setPresenter(new SettingNotificationPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();
    }

    private PreferenceSwitchWithSummary pushSwitch;
    private PreferenceSwitchWithSummary authorSwitch;
    private PreferenceSwitchWithSummary communitySwitch;

    private void initPreferences() {
        addPreferencesFromResource(R.xml.setting_message_notification);
        findPreferences();
        // Must follow findPreferences, otherwise the switch fields are still null when listeners
        // are attached.
        setPreferenceListeners();
    }

    private void setPreferenceListeners() {
        pushSwitch.setOnPreferenceChangeListener(this);
        authorSwitch.setOnPreferenceChangeListener(this);
        communitySwitch.setOnPreferenceChangeListener(this);
    }

    private void findPreferences() {
        pushSwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_recv_notification));
        authorSwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_author_notification));
        communitySwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_community_notification));
    }


    public void onCommunityNotificationChanged(boolean newValue) {
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enableCommunityTipSwitch(newValue);
        EventMapData map = new EventMapData();
        map.page_key = "news_notice";
        map.page_name = "消息通知";
        if (!newValue) {
            map.cli_res_type = "close";
        } else {
            map.cli_res_type = "open";
        }
        map.block_name = "互动消息";
        Util.clickEvent(map);
    }

    public void applyAuthorNoticeState(String value) {
        // Null or empty values are ignored, and so is any value other than "1" or "0"; in those
        // cases the switch and flag keep their state.
        if (STR.isEmptyNull(value)) {
            return;
        }
        switch (value) {
            case "1":
                notificationEnabled = true;
                authorSwitch.setChecked(true);
                break;
            case "0":
                notificationEnabled = false;
                authorSwitch.setChecked(false);
                break;
            default:
                break;
        }
    }

    public void onAuthorNotificationChanged(boolean newValue) {
        // keep the old state until the presenter reports the result
        authorSwitch.setChecked(!newValue);
        EventMapData map = new EventMapData();
        map.page_type = "news_notice";
        map.page_name = "消息通知";
        map.cli_res_type = "close";
        map.block_name = "作者推送提醒";
        Util.clickEvent(map);
        // The requested state goes to the presenter as "open" or "closed", together with the fixed
        // number 4.
        presenter.updateNotificationSwitch(4, newValue ? VALUE_OPEN : VALUE_CLOSED);
    }

    public void onPushNotificationChanged(boolean newValue) {
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enablePushSwitch(newValue);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // tg is "1" when push is turned on and "0" when it is turned off.
        map.put("tg", newValue ? "1" : "0");
        BEvent.event("mu0503", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs push and community from the saved config each time the screen resumes; the
        // author switch is not touched here.
        pushSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnablePush);
        communitySwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The cast assumes a Boolean value, which holds for the three switches that use this
        // listener.
        boolean newValue1 = (boolean) newValue;

        if (preference == pushSwitch) {
            onPushNotificationChanged(newValue1);
        }
        else if (preference == authorSwitch) {
            onAuthorNotificationChanged(newValue1);
        }
        else if (preference == communitySwitch) {
            onCommunityNotificationChanged(newValue1);
        }

        // Returning true lets the preference accept the new value for every switch.
        return true;
    }
}
