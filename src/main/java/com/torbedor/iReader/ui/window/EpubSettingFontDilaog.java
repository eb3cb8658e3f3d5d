/*
 * Shows a full-width settings dialog whose single switch turns EPUB font changing on or off in the
 * reading config. The switch takes the stored mEnableEpubChangeFont value when the dialog is
 * created. Each toggle writes the config, notifies GlobalObserver, refreshes the switch's content
 * description and shows a success toast. show and dismiss pass through
 * EpubSettingFontDilaog$_boostWeave, which calls back into showDirectly and dismissDirectly for
 * the real Dialog behaviour.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ToastHelper;

public class EpubSettingFontDilaog extends BaseDialog{

    private SwitchCompat switchButton;

    public EpubSettingFontDilaog(Context context) {
        super(context, R.style.EpubSettingFontDilaog);
        // The window's enter and exit animations come from the Animation_menuAnim style.
        getWindow().setWindowAnimations(R.style.Animation_menuAnim);
    }

    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_epub_font_setting);
        switchButton = findViewById(R.id.switch_button);
        // The state is set before the listener is attached, so opening the dialog neither writes
        // the config nor shows a toast.
        switchButton.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        switchButton.setOnCheckedChangeListener(checkedChangeListener);
        // The description reads epub_support_change_font/on or /off and is rewritten on every
        // toggle.
        Util.setContentDesc(switchButton, "epub_support_change_font/" + ((ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont) ? "on" : "off"));
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The config write comes before the observer notification and the toast, in that
            // order.
            ConfigMgr.getInstance().getReadConfig().changeEpubFont(isChecked);
            GlobalObserver.getInstance().notifyEpubFontSwitchChange(isChecked);
            Util.setContentDesc(switchButton, "epub_support_change_font/" + (isChecked ? "on" : "off"));
            ToastHelper.showToast(R.string.set_success);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    // Goes through the dialog hook, which updates the mid-draw ad state before the real dismiss.
    @Override
    public void dismiss() {
        EpubSettingFontDilaog$_boostWeave.hookDismiss(this);
    }

    // Goes through the dialog hook, which prepares the mid-draw ad state before the real show.
    @Override
    public void show() {
        EpubSettingFontDilaog$_boostWeave.hookShow(this);
    }

    /**
     * Package-private and final so the hook class can reach it; super.dismiss bypasses the
     * overridden dismiss and so does not loop back into the hook.
     */
    final void dismissDirectly(){
        super.dismiss();
    }
    /**
     * super.show bypasses the overridden show, which would otherwise send the hook into itself
     * again.
     */
    final void showDirectly(){
        super.show();
    }
}
