/*
 * Shows the notification settings by swapping a new FragmentSettingNotice into the
 * activity_setting container during onCreate. It sets the toolbar title and plays a slide-right
 * transition when the screen closes. The lifecycle overrides only wrap their super calls in trace
 * markers.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivitySettingNotification extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FragmentSettingNotice mFragmentSettingNotification = new FragmentSettingNotice();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(R.id.activity_setting, mFragmentSettingNotification);
        transaction.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_notification);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing screen slides out to the right.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingNotification", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
