/*
 * Cartoon reading settings built on the PDF settings: after the PDF items it disables
 * pdfItemPreference and appends three switches. Each switch writes its new value through
 * CartoonHelper and sets a content description reflecting the state. On every resume, all three
 * switches and their descriptions are re-read from CartoonHelper, so the screen reflects values
 * changed elsewhere.
 */
package com.torbedor.iReader.setting.ui;

import android.preference.Preference;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.tools.Util;

public class FragmentSettingCartoon extends FragmentSettingPDF {

    private PreferenceSwitch doubleClickZoomSwitch;
    private PreferenceSwitch sensorSwitch;
    private PreferenceSwitch networkPromptSwitch;

    @Override
    protected void addPreferenceItems() {
        super.addPreferenceItems();
        // The parent's items are already added at this point, so pdfItemPreference is available to
        // disable.
        pdfItemPreference.setItemEnabled(false);
        // The listener reads the doubleClickZoomSwitch field, which is only assigned once
        // addSwitchPreference returns; this is sound because the change callback fires later, on
        // user input.
        doubleClickZoomSwitch = addSwitchPreference(getString(com.dj.cihuai.R.string.setting_key_double_click_zoom), getString(com.dj.cihuai.R.string.cartoon_read_double_click_zoom),
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean checked = (Boolean) newValue;
                        CartoonHelper.setDoubleClickZoom(checked);
                        // The description mirrors the new state, for example checked true gives
                        // "double_click_zoom/on" and false gives "double_click_zoom/off".
                        Util.setContentDesc(doubleClickZoomSwitch, checked ? "double_click_zoom/on" : "double_click_zoom/off");
                        // Returning true lets the switch keep the new value after CartoonHelper
                        // has stored it.
                        return true;
                    }

                });


        sensorSwitch = addSwitchPreference(getString(com.dj.cihuai.R.string.setting_key_cartoon_read_sensor), getString(com.dj.cihuai.R.string.cartoon_read_sensor),
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean checked = (Boolean) newValue;
                        CartoonHelper.setSensor(checked);
                        // Same on and off tagging as the zoom switch, using the
                        // "horiz_screen_sensor" prefix.
                        Util.setContentDesc(sensorSwitch, checked ? "horiz_screen_sensor/on" : "horiz_screen_sensor/off");
                        return true;
                    }

                });

        networkPromptSwitch = addSwitchPreference(getString(com.dj.cihuai.R.string.setting_key_read_network_prompt), getString(com.dj.cihuai.R.string.cartoon_read_network_prompt),
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean checked = (Boolean) newValue;
                        CartoonHelper.setNetworkPrompt(checked);
                        // Same on and off tagging, using the "network_read" prefix.
                        Util.setContentDesc(networkPromptSwitch, checked ? "network_read/on" : "network_read/off");
                        return true;
                    }

                });

    }

    @Override
    protected String getTitle() {
        return APP.getString(com.dj.cihuai.R.string.setting);
    }

    @Override
    protected String getSubTitle() {
        return APP.getString(com.dj.cihuai.R.string.cartoon_setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on addPreferenceItems having assigned the three switches; checked states are
        // reloaded so they match CartoonHelper even when no change event fired.
        doubleClickZoomSwitch.setChecked(CartoonHelper.isDoubleClickZoom());
        sensorSwitch.setChecked(CartoonHelper.isSensorEnable());
        networkPromptSwitch.setChecked(CartoonHelper.isNetworkPrompt());
        // Descriptions are recomputed from CartoonHelper rather than from the switches, giving the
        // same on or off tags the listeners write.
        Util.setContentDesc(doubleClickZoomSwitch, CartoonHelper.isDoubleClickZoom() ? "double_click_zoom/on" : "double_click_zoom/off");
        Util.setContentDesc(sensorSwitch, CartoonHelper.isSensorEnable() ? "horiz_screen_sensor/on" : "horiz_screen_sensor/off");
        Util.setContentDesc(networkPromptSwitch, CartoonHelper.isNetworkPrompt() ? "network_read/on" : "network_read/off");
    }
}
