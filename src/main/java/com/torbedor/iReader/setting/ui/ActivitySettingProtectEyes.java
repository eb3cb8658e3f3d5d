/*
 * Shows the eye-protection setting by placing a new FragmentSettingProtectEye into the
 * activity_setting container with a replace transaction during onCreate. It sets the toolbar title
 * from the protect-eyes string resource and plays a slide-right transition when the screen closes.
 * The remaining lifecycle overrides only surround their super calls with trace markers.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivitySettingProtectEyes extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FragmentSettingProtectEye mFragmentSettingProtectEyes = new FragmentSettingProtectEye();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace drops any fragment already in the container, so only the eye-protection panel is
        // shown there.
        transaction.replace(R.id.activity_setting, mFragmentSettingProtectEyes);
        transaction.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.setting_protect_eyes_model_text));
        mToolbar.chciHchNjiNNN(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing screen slides out to the right.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
