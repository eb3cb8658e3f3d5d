/*
 * Base for read-page dialogs that show a layout named by the subclass, pinned to the bottom of the
 * screen. The public show and dismiss hand the dialog to DialogInterceptor instead of calling the
 * platform directly. originalShow and originalDismiss make the real platform calls. originalShow
 * also styles the window, raises the global dialog flag and runs the onExpose hook.
 */
package com.torbedor.iReader.read.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.dj.cihuai.R
import com.torbedor.iReader.adThird.SensorHelpKtx
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.tools.LOG

abstract class AbsBottomDialog(context: Context) : AlertDialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass layout is set when the dialog is created, so it is in place before
        // originalShow styles the window.
        setContentView(getDialogLayoutId())
        setCanceledOnTouchOutside(true)
    }

    /**
     * 弹窗布局ID
     */
    @LayoutRes
    abstract fun getDialogLayoutId(): Int

    protected open fun onExpose() {}
    override fun show() {
        DialogInterceptor.show(this)
    }

    /**
     * This does the real show, bypassing DialogInterceptor.
     */
    fun originalShow() {
        try {
            val window = this.window
            // With no window, all styling is skipped, but the global flag and onExpose still run.
            if (window == null) {
                super.show()
            } else {
                // The two focus calls come before and after super.show(), with navigation-bar
                // hiding in between once the window is shown; keep this order.
                SystemBarUtil.dialogWindowFocusNotAle(window)
                super.show()
                SystemBarUtil.dialogWindowHideNavigationBar(window)
                SystemBarUtil.dialogWindowClearFocusNotAle(window)
                // Assigning the edited attributes back makes the window apply them: bottom
                // gravity, full width, and height from the content.
                val lp = window.attributes
                lp.gravity = Gravity.BOTTOM
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = lp
                window.setWindowAnimations(R.style.animation_default_dialog_buttom)
            }
            GlobalFieldRely.isShowingGlobalDialog = true
            onExpose()
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    override fun dismiss() {
        DialogInterceptor.dismiss(this)
    }

    fun originalDismiss() {
        super.dismiss()
    }

    public fun report(eventName: String, values: Map<String, Any?>? = null){
        SensorHelpKtx.report(eventName,values)
    }
}
