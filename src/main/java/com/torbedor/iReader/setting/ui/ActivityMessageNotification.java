/*
 * Hosts FragmentMessageNotification inside the shared setting layout, titles the toolbar and
 * closes with a right-push exit animation. Its lifecycle overrides otherwise only bracket the
 * super call with ActivityAgent trace markers, true for start and false for end.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivityMessageNotification extends ActivityBase {
    private FragmentMessageNotification fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace covers both super.onCreate and the fragment setup.
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onCreate", true);
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.activity_setting, the container the fragment goes into.
        setContentView(R.layout.activity_setting);
        // A new fragment is made on every onCreate; replace removes any fragment already in the
        // container, including one restored after recreation.
        fragment = new FragmentMessageNotification();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transition = fm.beginTransaction();
        // commit schedules the transaction, so the fragment is attached after onCreate returns
        // rather than right away.
        transition.replace(R.id.activity_setting, fragment);
        transition.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        // mToolbar is the toolbar field inherited from ActivityBase.
        mToolbar.setTitle(R.string.setting_message_notifacation);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the push-right animations are used for the exit.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMessageNotification", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

}
