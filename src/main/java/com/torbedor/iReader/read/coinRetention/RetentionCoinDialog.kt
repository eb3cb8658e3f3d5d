/*
 * A bottom dialog with close, cancel and confirm buttons that counts how many times in a row the
 * user turns it down. Each outcome goes through click, which clears the global dialog flag,
 * updates a refusal counter kept in SPHelperTemp, dismisses when asked, and then passes the event
 * to the caller's callback. Showing the dialog also sends a show event through the same path,
 * without dismissing. The counter lives under static keys, so resetRefugeTime can also be called
 * from outside the dialog.
 */
package com.torbedor.iReader.read.coinRetention

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.adThird.SensorHelpKtx
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.read.ui.AbsBottomDialog
import com.torbedor.iReader.read.ui.setNoDoubleClickListener
import com.torbedor.iReader.tools.LOG

class RetentionCoinDialog(
        context: Context,
        val title: CharSequence = "",
        val getMaxNumPerDay: () -> Int,
        val callback: (RetentionCoinEvent) -> Unit
) : AbsBottomDialog(context) {
    private val mTitle: AppCompatTextView? by lazy { findViewById(cn.jy.ad.sdk.R.id.title) }
    private val mClose: ImageView? by lazy { findViewById(com.dj.cihuai.R.id.close) }
    private val mCancelBtn: TextView? by lazy { findViewById(com.dj.cihuai.R.id.exit) }
    private val mConfirmBtn: TextView? by lazy { findViewById(com.dj.cihuai.R.id.confirm) }

    companion object {
        val KEY_CONTINUE_REFUGE_TIMES = "key_icon_retention_refuge_times"
        val KEY_REFUGE_DAY_START = "key_icon_retention_day_start"

        fun log(msg: String) {
            LOG.I("CoinRetentionImpl", msg)
        }

        fun resetRefugeTime(times: Int, reset: Boolean) {
            SPHelperTemp.getInstance().setInt(KEY_CONTINUE_REFUGE_TIMES, times)
            if (reset) {
                SPHelperTemp.getInstance().setLong(KEY_REFUGE_DAY_START, 0)
            }
            log("连续取消次数：$times, ${if (reset) "每一次拒绝时间为0" else ""}")
        }
    }

    private fun click(event: RetentionCoinEvent, dismiss: Boolean = true) {
        // Cleared on every event, including the show event sent from show().
        GlobalFieldRely.isShowingGlobalDialog = false

        when (event) {
            is RetentionCoinCloseEvent -> {
                plusRefugeTime()
            }

            is RetentionCoinCancelEvent -> {
                plusRefugeTime()
            }

            is RetentionCoinConfirmEvent -> {
                resetRefugeTime(0, true)
            }
        }

        if (dismiss) {
            dismiss()
        }
        // Runs after dismiss, so the callback sees the counter already updated.
        callback.invoke(event)
    }

    override fun show() {
        super.show()
        click(RetentionCoinShowEvent, dismiss = false)
    }

    private fun plusRefugeTime() {
        // A missing key counts as 0, so the first refusal stores 1.
        val times = SPHelperTemp.getInstance().getInt(KEY_CONTINUE_REFUGE_TIMES, 0) + 1
        // Example: with a daily maximum of 3, the third refusal stores 3 and also sets the day
        // start key to 0, while lower counts leave it unchanged; the counter itself is not reset
        // here.
        resetRefugeTime(times, times >= getMaxNumPerDay.invoke())
        log("连续点击取消次数：$times, 每天可连续点击最大次数为：${getMaxNumPerDay.invoke()}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogTitle(title)
        mClose?.setNoDoubleClickListener {
            click(RetentionCoinCloseEvent)
        }
        mCancelBtn?.setNoDoubleClickListener {
            click(RetentionCoinCancelEvent)
        }
        mConfirmBtn?.setNoDoubleClickListener {
            click(RetentionCoinConfirmEvent)
        }
    }

    override fun onExpose() {
        SensorHelpKtx.report("", mapOf())
    }

    override fun getDialogLayoutId(): Int {
        return com.dj.cihuai.R.layout.dialog_retention_of_coin
    }

    fun setDialogTitle(title: CharSequence) {
        mTitle?.text = title
    }
}
