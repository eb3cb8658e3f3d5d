/*
 * Applies brightness menu changes to the reader config, keeping day and night mode on separate
 * brightness and auto-brightness settings chosen by the current night flag in ConfigMgr. A manual
 * value turns auto brightness off for the active mode and makes the activity use the config value.
 * The system switch decides whether the activity follows system or config brightness. Slider
 * drags, system toggles and eye protection are also tracked.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BookBrowserFragment$ShowMenuTask$BrightListener implements ListenerBright {
    final BookBrowserFragment$ShowMenuTask task;

    BookBrowserFragment$ShowMenuTask$BrightListener(BookBrowserFragment$ShowMenuTask task) {
        this.task = task;
    }

    /**
     * Only reports the event; the brightness itself is set by onChangeBright.
     */
    public void onSeekBright(float bright) {
        SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "亮度调节");
    }

    public void onChangeBright(float bright) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // Slider values are percentages: 60 becomes 0.6.
            this.task.fragment.configChanger.neightBrightnessTo(bright / 100.0f);
            this.task.fragment.configChanger.enableNeightAutoBrightness(false);
        } else {
            this.task.fragment.configChanger.brightnessTo(bright / 100.0f);
            this.task.fragment.configChanger.enableAutoBrightness(false);
        }

        // Flags the change on the fragment before the activity re-applies the config value.
        this.task.fragment.brightnessChanged = true;
        this.task.fragment.activity.setBrightnessToConfig();
    }

    public void onSwitchNight(boolean night) {
        this.task.fragment.configChanger.enableNightMode(night, true);
    }

    public void onSwitchSys(boolean system) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            this.task.fragment.configChanger.enableNeightAutoBrightness(system);
        } else {
            this.task.fragment.configChanger.enableAutoBrightness(system);
        }

        if (system) {
            this.task.fragment.activity.setBrightnessToSystem();
            SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "系统亮度开");
        } else {
            this.task.fragment.activity.setBrightnessToConfig();
            SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "系统亮度关");
        }
    }

    /**
     * Only stores the flag on the fragment and tracks it; nothing here redraws the page.
     */
    public void onSwitchProtectEyes(boolean enable) {
        this.task.fragment.protectEyesEnabled = enable;
        SensorsDataHelper.trackReadMenuClick(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentPageNumber(), "护眼模式");
    }
}
