/*
 * Hosts the reading settings screen and shows one of four setting panels, picked by a type string
 * from the launching intent. onCreate reads the type, a book id and a conversion flag from the
 * intent. It then calls showSettingFragment, which adds the matching fragment to the
 * activity_setting container in one committed transaction. Only the default panel receives the
 * book id and flag, as fragment arguments. The other overrides wrap super calls in trace markers,
 * play a slide-right transition on finish and register this activity with APP when it resumes.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/**
 * 阅读设置
 */
public class ActivityReaderSetting extends ActivityBase {
    public static final int ZERO_VALUE_UNUSED = 0;
    public static final int LIMIT_120 = 120;
    public static final String ABLE_FANJIAN_CONVERSION_KEY = "ableFanjianConversion";
    public static final String DEFAULT_TYPE = "default";
    public static final String SETTING_TYPE_KEY = "setting_type";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String CARTOON_TYPE = "cartoon";
    public static final String CHM_TYPE = "chm";
    public static final int UNUSED_45 = 45;
    public static final String PDF_TYPE = "pdf";
    public static final int TYPE_BOOK_ONE = 1;
    public static final int TYPE_BOOK_ZERO = 0;
    public static final int REQUEST_TIMEOUT_UNUSED = 90;
    public static final int LIMIT_5 = 5;
    public static final int ZERO_UNUSED = 0;
    public static final int LIMIT_15 = 15;
    public static final int DELAY_MS_12000 = 12000;
    /**
     * Starts as the default type, but onCreate overwrites it with the intent extra, which can be
     * null when the extra is absent; a null type still reaches the default panel.
     */
    private String settingType = DEFAULT_TYPE;
    protected FragmentTransaction transaction;
    /**
     * Can end up null if the intent carries no book id extra; the value is passed to the default
     * panel as it stands.
     */
    private String bookId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        // Stays true when there is no intent or the extra is missing, so conversion is enabled
        // unless the caller turns it off.
        boolean ableFanjianConversion = true;
        if (intent != null) {
            settingType = intent.getStringExtra(SETTING_TYPE_KEY);
            bookId = intent.getStringExtra(BOOK_ID_KEY);
            ableFanjianConversion = intent.getBooleanExtra(ABLE_FANJIAN_CONVERSION_KEY, true);
        }
        // Runs after setContentView so the activity_setting container exists when the fragment is
        // added.
        showSettingFragment(settingType,ableFanjianConversion);
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onCreate", false);
    }

    /**
     * Each comparison calls equals on the constant, so a null settingType matches none of them and
     * falls to the default panel. For example, "pdf" adds FragmentSettingPDF and "epub" adds
     * FragmentSettingDefault. Each fragment is tagged with its type string, so the default panel
     * carries the tag "default". The transaction is kept in a field for subclasses.
     */
    public void showSettingFragment(String settingType, boolean ableFanjianConversion) {
        transaction = getFragmentManager().beginTransaction();
        if (CARTOON_TYPE.equals(settingType)) {
            FragmentSettingCartoon fragmentSettingCartoon = new FragmentSettingCartoon();
            transaction.add(R.id.activity_setting, fragmentSettingCartoon, CARTOON_TYPE);
        } else if (CHM_TYPE.equals(settingType)) {
            FragmentSettingCHM fragmentSettingCHM = new FragmentSettingCHM();
            transaction.add(R.id.activity_setting, fragmentSettingCHM, CHM_TYPE);
        } else if (PDF_TYPE.equals(settingType)) {
            FragmentSettingPDF fragmentSettingPDF = new FragmentSettingPDF();
            transaction.add(R.id.activity_setting, fragmentSettingPDF, PDF_TYPE);
        } else {
            // The default panel is the only one built with arguments: the book id and the
            // conversion flag, under the same keys the intent used.
            PreferenceFragment fragmentSettingDefault = new FragmentSettingDefault();
            Bundle bundle = new Bundle();
            bundle.putString(BOOK_ID_KEY, bookId);
            bundle.putBoolean(ABLE_FANJIAN_CONVERSION_KEY, ableFanjianConversion);
            fragmentSettingDefault.setArguments(bundle);
            transaction.add(R.id.activity_setting, fragmentSettingDefault, DEFAULT_TYPE);
        }
        transaction.commit();
    }
    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen, but the item is still passed to super and
        // tracked.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        boolean handled = super.onOptionsItemSelected(item);
        // Tracking runs after super, so the handled result returned to the framework is the one
        // super gave.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting);
        mToolbar.chciHchNjiNNN(null);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so the screen slides out to the right when it
        // closes.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onResume", true);
        super.onResume();
        // Runs on every resume, so APP records this activity as the current one each time it comes
        // back to the front.
        APP.setCurrActivity(this);
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onResume", false);
    }


    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
