/*
 * Settings variant of FragmentSettingDefault that keeps the base items and then appends a fixed
 * list of extra items by string-resource key. After that it disables defaultItemPreference, and it
 * overrides addExtraPreferences with an empty body so no extras are added.
 */
package com.torbedor.iReader.setting.ui;

public class FragmentSettingCHM extends FragmentSettingDefault {

    @Override
    protected void addPreferenceItems() {
        // The base items are added first, so the keys below come after them.
        super.addPreferenceItems();

        addPreferenceItem(com.dj.cihuai.R.string.setting_key_use_open_book_animation);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_sound_key);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_cloud_sysch);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_show_topbar);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_show_bottombar);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_book_bian);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_cover_flower);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_auto_download_font_string);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_sendidea_onlyforself);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_progress_show_type);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_show_battery_type);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_read_auto_buy);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_group_show);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_group_show2);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_group_show3);
        addPreferenceItem(com.dj.cihuai.R.string.setting_key_show_float);
        // Runs after all items are added, so the disabled state applies to the item the base class
        // created.
        defaultItemPreference.setItemEnabled(false);
    }

    @Override
    protected void addExtraPreferences() {
    }

}
