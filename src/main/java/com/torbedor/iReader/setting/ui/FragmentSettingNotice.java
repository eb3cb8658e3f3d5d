/*
 * Settings screen with a single push-message switch. onCreate inflates the notice preferences, and
 * initPushSwitch seeds the switch from the general config's push flag and attaches its listener.
 * The ConfigChanger is created after that, but the listener reads it only when the user toggles
 * the switch.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class FragmentSettingNotice extends AbsFragmentSetting {

    private ConfigChanger configChanger;

    private void initPushSwitch() {

        final PreferenceSwitch pushSwitch = (PreferenceSwitch)findPreference(getString(R.string.setting_key_push_message));
        pushSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnablePush);
        pushSwitch.setOnPreferenceChangeListener(new  Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener sets the checked state itself and saves it through configChanger.
                // It returns false, so the preference framework neither applies nor persists the
                // value a second time.
                boolean enable = (boolean) newValue;
                pushSwitch.setChecked(enable);
                configChanger.enablePushSwitch(enable);
                //埋点
                ArrayMap<String, String> map = new ArrayMap<>();
                // The tracking event records "1" when push is being enabled and "0" when it is
                // being disabled.
                map.put("tg", enable ? "1":"0");
                BEvent.event("mu0503", map);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_notice);
        initPushSwitch();
        configChanger = new ConfigChanger();
    }
}
