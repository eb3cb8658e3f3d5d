/*
 * Switch listener: saves the allow-with-other-apps setting, then reports a click with the dialog's
 * report values plus the button name and on or off state.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment

import com.torbedor.iReader.read.TtsNew.utils.setTTSAllowWithOtherApps

/**
 * “与其他应用同时播放”开关：存下设置并上报点击
 */
class AppLayoutClickListener(private val dialog: TTSSettingFragment) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        setTTSAllowWithOtherApps(checked)
        dialog.report("click_window", dialog.getReportValues() + mapOf(
            "button" to "与其他应用同时播放",
            "content" to if (checked) "开启" else "关闭",
        ))
    }
}
