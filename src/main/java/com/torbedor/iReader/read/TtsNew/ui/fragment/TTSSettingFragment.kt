/*
 * Bottom dialog with TTS settings: two toggle rows, one for playing alongside other apps and one
 * for coin tips, plus a cancel button. Its views are looked up lazily from the layout returned by
 * getDialogLayoutId. onCreate sets the toggles from isTTSAllowWithOtherApps and isTTSAllowCoinTip.
 * Each exposure is reported under a fixed set of tracking values.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.iReader.read.TtsNew.ui.view.TTSSettingItemView
import com.torbedor.iReader.read.TtsNew.utils.isTTSAllowCoinTip
import com.torbedor.iReader.read.TtsNew.utils.isTTSAllowWithOtherApps
import com.torbedor.iReader.read.ui.AbsBottomDialog
import com.torbedor.iReader.read.ui.setNoDoubleClickListener

class TTSSettingFragment constructor(context: Context) : AbsBottomDialog(context) {
    /**
     * findViewById only resolves once the dialog's layout is set, so first access must happen
     * after super.onCreate; the checkbox listener is attached once, on that first access.
     */
    private val mAppLayout: TTSSettingItemView by lazy {
        findViewById<TTSSettingItemView>(R.id.app_layout).apply {
            setCheckBoxClickListener(AppLayoutClickListener(this@TTSSettingFragment))
        }
    }

    private val mCoinTipLayout: TTSSettingItemView by lazy {
        findViewById<TTSSettingItemView>(R.id.coin_tip_layout).apply {
            setCheckBoxClickListener(CoinTipLayoutClickListener(this@TTSSettingFragment))
        }
    }

    private val mCancelBtn: TextView by lazy {
        findViewById<TextView>(R.id.cancel_btn)
    }

    /**
     * Builds a new map on each call with fixed Chinese labels that name this window, its page and
     * the reader it came from.
     */
    fun getReportValues(): Map<String, String> = mutableMapOf(
        "window_name" to "听书更多设置",
        "page" to "tts听书页",
        "page_type" to "audiobookstts",
        "from_page" to "阅读器",
        "from_page_type" to "read",
    )

    override fun getDialogLayoutId() = R.layout.tts_settings_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first access also creates the row's lazy value and attaches its listener.
        mAppLayout.setChecked(isTTSAllowWithOtherApps())
        mCoinTipLayout.setChecked(isTTSAllowCoinTip())
        mCancelBtn.setNoDoubleClickListener {
            dismiss()
        }
    }

    override fun onExpose() {
        super.onExpose()
        // Sends the "pop_window" event each time the dialog is exposed.
        report("pop_window", getReportValues())
    }
}
