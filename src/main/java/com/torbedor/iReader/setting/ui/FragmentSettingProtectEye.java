/*
 * Builds the eye-protection settings page in code: two switches and a centered reset row. The
 * switches are not persisted by the preference framework. Each toggle is written straight into the
 * reading config through changeProtectEyes or changeProtectEyesPop. onResume copies the config's
 * mProtectEyes and mProtectEyesPop back into the switches, so the page shows the current values
 * whenever it becomes visible. The reset row calls recoveryProtectEyesSetting on the config and
 * shows a toast.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/**
 * 护眼模式设置：护眼开关、进入阅读时的护眼提示，以及恢复默认色温/强度/亮度
 */
public class FragmentSettingProtectEye extends AbsFragmentSetting {

    private PreferenceSwitch protectEyesSwitch;
    private PreferenceSwitch protectEyesPopSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must exist before any preference is added; each addPreference call below goes
        // into this empty screen.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        final Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();

        protectEyesSwitch = new PreferenceSwitch(getActivity());
        protectEyesSwitch.setKey("setting_key_protect_eyes");
        protectEyesSwitch.setTitle(R.string.setting_protect_eyes_model_text);
        // Not persisted, so the checked state lives only in the reading config and is reloaded
        // from it in onResume.
        protectEyesSwitch.setPersistent(false);
        protectEyesSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the switch take the new value; the cast relies on a switch
                // preference reporting its new state as a Boolean.
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes((Boolean) newValue);
                return true;
            }
        });
        getPreferenceScreen().addPreference(protectEyesSwitch);

        protectEyesPopSwitch = new PreferenceSwitch(getActivity());
        protectEyesPopSwitch.setKey("setting_key_protect_eyes_pop");
        protectEyesPopSwitch.setTitle("阅读时提醒开启护眼");
        protectEyesPopSwitch.setPersistent(false);
        protectEyesPopSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyesPop((Boolean) newValue);
                return true;
            }
        });
        getPreferenceScreen().addPreference(protectEyesPopSwitch);

        Preference reset = new PreferenceCenterHoriz(getActivity());
        reset.setKey("setting_key_protect_eyes_reset");
        reset.setTitle("恢复默认护眼效果");
        reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the config instance fetched once in onCreate, while the switch listeners
                // fetch the config again on every change.
                readConfig.recoveryProtectEyesSetting();
                APP.showToast("已恢复默认");
                return true;
            }
        });
        getPreferenceScreen().addPreference(reset);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
        // Runs on every resume, so changes made to the config since the page was created appear
        // here.
        protectEyesSwitch.setChecked(readConfig.mProtectEyes);
        protectEyesPopSwitch.setChecked(readConfig.mProtectEyesPop);
    }

    @Override
    protected String getPageTitle() {
        // The page title and the screen name resolve to the same string resource.
        return APP.getString(R.string.setting_protect_eyes_model_text);
    }

    @Override
    protected String getScreenName() {
        return APP.getString(R.string.setting_protect_eyes_model_text);
    }
}
