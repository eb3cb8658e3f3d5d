/*
 * PDF reader settings built on the default reader settings screen. After the base setup, a fixed
 * set of keys is hidden and optionPreference's option is disabled. initExtraPreferences is
 * overridden to do nothing.
 */
package com.torbedor.iReader.setting.ui;

import com.dj.cihuai.R;

/**
 * 设置页 PDF
 *
 */
public class FragmentSettingPDF extends FragmentSettingDefault {

    @Override
    protected void initPreferences() {
        // Base setup runs first; the hides that follow act on the screen it builds, and
        // optionPreference is used right after.
        super.initPreferences();
        hidePreference(R.string.setting_key_use_open_book_animation);
        hidePreference(R.string.setting_key_read_cloud_sysch);
        hidePreference(R.string.setting_key_read_show_topbar);
        hidePreference(R.string.setting_key_read_show_bottombar);
        hidePreference(R.string.setting_key_book_bian);
        hidePreference(R.string.setting_key_cover_flower);
        hidePreference(R.string.setting_key_auto_download_font_string);
        hidePreference(R.string.setting_key_sendidea_onlyforself);
        hidePreference(R.string.setting_key_read_progress_show_type);
        hidePreference(R.string.setting_key_read_show_battery_type);
        hidePreference(R.string.setting_key_read_auto_buy);
        optionPreference
                .setOptionEnabled(false);
        hidePreference(R.string.setting_key_group_show2);
        hidePreference(R.string.setting_key_group_show3);
        hidePreference(R.string.setting_key_setting_show_immersive);
        hidePreference(R.string.setting_key_font_traditional_chinese);
        hidePreference(R.string.setting_key_fullscreen_next_page);
        hidePreference(R.string.setting_key_mine_recommend);
        hidePreference(R.string.setting_key_notify_push);
        hidePreference(R.string.setting_key_show_float);
    }

    @Override
    protected void initExtraPreferences() {
    }
}
