/*
 * Settings screen fragment that inflates its items from an XML resource, looks them up by string
 * keys, and forwards clicks and switch changes to a SettingPresenter. onCreate must run in this
 * order: inflate the XML, create the presenter, fill the fields, then bind listeners to them. Each
 * onResume re-reads the night setting from ConfigMgr, and the exit-login item is removed or
 * re-added depending on whether Account reports a login. Clicks pass two gates, the clicksEnabled
 * flag and a quick-click check, before being dispatched by identity comparison against the stored
 * fields.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.tools.Util;

/**
 * 设置中心
 */
public class FragmentSetting extends AbsFragmentSetting<SettingPresenter>
        implements Preference.OnPreferenceClickListener, IToolbar, IAddThemeView,
        OnThemeChangedListener, Preference.OnPreferenceChangeListener {

    private Preference checkUpdate;
    private Preference cacheClear;
    private Preference exitLogin;
    private Preference infoEdit;
    private PreferenceRightIcon about;
    private PreferenceSwitch nightMode;
    private Preference privacyPolicy;
    private Preference agreement;
    /**
     * Checked first in onPreferenceClick; while false, every click is consumed and nothing reaches
     * the presenter.
     */
    private boolean clicksEnabled = true;

    /**
     * Must run after addPreferencesFromResource, because findPreference only finds items inflated
     * from the XML; the casts rely on that XML declaring these keys with those preference types.
     */
    private void initPreferences() {
        checkUpdate = (Preference) findPreference(getString(R.string.setting_key_my_check_update));
        about = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_my_about));
        exitLogin = (Preference) findPreference(getString(R.string.setting_key_setting_exit_login));
        nightMode = (PreferenceSwitch) findPreference(getString(R.string.setting_key_night_mode));
        infoEdit = findPreference(getString(R.string.setting_key_my_info_edit));
        cacheClear = findPreference(getString(R.string.setting_key_my_cache_clear));
        privacyPolicy = findPreference(getString(R.string.setting_key_my_privacy_policy));
        agreement = findPreference(getString(R.string.setting_key_my_agreement));

        // Runs after the fields are filled because it removes by reference; the fields still hold
        // the removed items, so bindListeners can safely call them.
        removeLoginOnlyPreferences();
    }

    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.dialog_menu_setting);
    }

    @Override
    protected String getPageTitle() {
        return APP.getString(R.string.dialog_menu_setting);
    }

    @Override
    protected String getScreenName() {
        return APP.getString(R.string.dialog_menu_setting);
    }

    public void setNightChecked(boolean checked) {
        nightMode.setChecked(checked);
    }

    /**
     * Performs the same two steps as the logged-out branch of onResume.
     */
    public void showLoggedOut() {
        about.setLoginState(false);
        removePreference2(getString(R.string.setting_key_setting_exit_login));
    }

    /**
     * Returns the existing item for the key, or else builds a PreferenceCenterHoriz with that
     * title and key and appends it to the end of the screen, which lets the exit-login item come
     * back after an earlier removal.
     */
    protected Preference findOrCreatePreference(String key, String title) {
        Preference pref = findPreference(key);
        if (pref == null) {
            pref = new PreferenceCenterHoriz(getActivity());
            pref.setTitle(title);
            pref.setKey(key);
            getPreferenceScreen().addPreference(pref);
        }
        return pref;
    }

    /**
     * Every field must already be non-null, so initPreferences has to run first; nightMode gets a
     * change listener rather than a click listener.
     */
    protected void bindListeners() {
        checkUpdate.setOnPreferenceClickListener(this);
        about.setOnPreferenceClickListener(this);
        exitLogin.setOnPreferenceClickListener(this);
        infoEdit.setOnPreferenceClickListener(this);
        cacheClear.setOnPreferenceClickListener(this);
        privacyPolicy.setOnPreferenceClickListener(this);
        agreement.setOnPreferenceClickListener(this);
        nightMode.setOnPreferenceChangeListener(this);
    }

    public void removeLoginOnlyPreferences() {
        // The privacy and agreement items stay only while LoginModel.shouldShowAgreements() is
        // true.
        if (!LoginModel.shouldShowAgreements()) {
            getPreferenceScreen().removePreference(privacyPolicy);
            getPreferenceScreen().removePreference(agreement);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_my);

        // Created before the fields and listeners are set up, since every click and change handler
        // calls into it.
        presenter = new SettingPresenter(this);
        setPresenter(presenter);
        initPreferences();
        bindListeners();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The unchecked cast assumes a Boolean value; in this class only nightMode is registered
        // for changes.
        boolean isCheck = (boolean) newValue;
        if (preference == nightMode) {
            presenter.setNightMode(isCheck);
        }

        // Returning true lets the switch keep the new checked state.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!clicksEnabled) {
            return true;
        }

        // A click that Util.inQuickClick(200) flags is consumed without dispatch.
        if (Util.inQuickClick(200)) {
            return true;
        }

        if (preference == checkUpdate) {
            presenter.checkUpdate();
        } else if (preference == about) {
            BEvent.event("mu08");
            presenter.openAbout();
        }
        // 登出
        else if (preference == exitLogin) {
            presenter.logout();
        }
        // 修改个人信息
        else if (preference == infoEdit) {
            presenter.editData();
        }
        // 清除缓存
        else if (preference == cacheClear) {
            presenter.clearCache();
        } else if (preference == privacyPolicy) {
            presenter.openPrivacyPolicy();
        } else if (preference == agreement) {
            presenter.openUserAgreement();
        }

        // Always reports the click as handled, including clicks dropped by the gates above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resynced on every resume so the switch matches the stored config even if it changed
        // elsewhere.
        nightMode.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        if (!Account.getInstance().isLogin()) {
            about.setLoginState(false);
            removePreference2(getString(R.string.setting_key_setting_exit_login));
        } else {
            about.setLoginState(true);
            // Uses findOrCreate because an earlier logged-out resume may have removed the item;
            // the listener is rebound since a newly created item has none.
            exitLogin = findOrCreatePreference(getString(R.string.setting_key_setting_exit_login), getString(R.string.setting_exit_login));
            exitLogin.setOnPreferenceClickListener(this);
        }
    }
}
