/*
 * Hosts FragmentSetting, the general settings page, and uses the fragment's message handler as its
 * own once one exists. On closing it reports through the result code whether push is enabled and
 * plays a right-push exit animation. On a night-mode change it updates the status bar and redraws
 * the night shadow overlay. The remaining lifecycle overrides only add ActivityAgent trace markers
 * around the super call.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

/**
 * 更多设置
 *
 */
public class ActivityMySetting extends ActivityBase {

    /**
     * Set in onCreate before the fragment is attached, so getHandler asks it from then on.
     */
    private FragmentSetting fragment;
    private static final String accountSafetyAction = "gotoAccountSafety";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fragment = new FragmentSetting();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transition = fm.beginTransaction();
        // R.id.activity_setting in the shared layout is the container for the fragment.
        transition.replace(R.id.activity_setting, fragment);
        transition.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        // Uses the same title string as the settings menu entry.
        mToolbar.setTitle(R.string.dialog_menu_setting);
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // RESULT_OK when the general config has push enabled, RESULT_CANCELED otherwise, so the
        // caller learns the push state. It must come before super.finish to be delivered.
        setResult(ConfigMgr.getInstance().getGeneralConfig().mEnablePush ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
        // Applied after finishing so the push-right animations are used for the exit.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public Handler getHandler() {
        // Messages sent to this activity go to the fragment's helper, which offers them to the
        // presenter and then back to this activity as its Handler.Callback. The result is null
        // until the fragment has built its helper, not the base handler.
        if (fragment != null) {
            return fragment.getMessageHandler();
        }
        return super.getHandler();
    }


    @Override
    public void onNightChanged() {
        super.onNightChanged();
        // Sets the status bar mode to true after every night-mode change.
        StatusBarUtil.setStatusBarMode(this, true);
        // Any failure while casting or redrawing the shadow view is swallowed, so the theme switch
        // still completes.
        try {
            // getNightShadowView's result is cast to View before it is redrawn.
            View nightShadowView = ((View) getNightShadowView());
            if (nightShadowView != null) {
                nightShadowView.invalidate();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
