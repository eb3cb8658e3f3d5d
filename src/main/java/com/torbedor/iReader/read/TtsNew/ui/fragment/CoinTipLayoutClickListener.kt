/*
 * Switch listener: saves the coin-tip setting, then reports a click with the dialog's report
 * values plus the button name and on or off state.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment

import com.torbedor.iReader.read.TtsNew.utils.setTTSAllowCoinTip

/**
 * “金币提示”开关：存下设置并上报点击
 */
class CoinTipLayoutClickListener(private val dialog: TTSSettingFragment) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        setTTSAllowCoinTip(checked)
        dialog.report("click_window", dialog.getReportValues() + mapOf(
            "button" to "金币提示",
            "content" to if (checked) "开启" else "关闭",
        ))
    }
}
