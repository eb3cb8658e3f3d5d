/*
 * Shows a bottom-anchored delete confirmation with a title, an optional tappable checkbox row and
 * OK/Cancel buttons, and passes the choice to an IDefaultFooterListener. Views are bound in init
 * from a layout inflated at construction, which onCreate then installs. Row clicks only flip the
 * checkbox icon, while OK and Cancel dismiss first and then notify the listener. show() and
 * dismiss() go through DialogAdProxy, and the window is styled only after super.show() has run.
 */
package com.torbedor.iReader.bookshelf.ui.view

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dj.cihuai.R
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener

class BookshelfDeleteDialog(
    private val mActivity: Activity,
    title: String,
    msg: String?,
    private val listener: IDefaultFooterListener?
) : AlertDialog(mActivity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage), View.OnClickListener {

    /**
     * The layout is inflated eagerly so init can set text and listeners before onCreate; every
     * view lookup is nullable and each use is null-safe.
     */
    private val mRootView: View = View.inflate(mActivity, R.layout.dialog_bookshelf_delete, null)
    private val mTitle: TextView? = mRootView.findViewById(R.id.bk_delete_title)
    private val mDeleteCon: RelativeLayout? = mRootView.findViewById(R.id.bk_delete_container)
    private val mDeleteIv: ImageView? = mRootView.findViewById(R.id.bk_delete_iv)
    private val mDeleteTv: TextView? = mRootView.findViewById(R.id.bk_delete_tv)
    private val mBtnOk: TextView? = mRootView.findViewById(R.id.bk_delete_ok)
    private val mBtnCancel: TextView? = mRootView.findViewById(R.id.bk_delete_cancel)

    init {
        mTitle?.text = title
        // A null or empty msg hides the whole checkbox row, so the icon can never be toggled and
        // OK reports its initial selected state.
        if (msg.isNullOrEmpty()) {
            mDeleteCon?.visibility = View.GONE
        } else {
            mDeleteTv?.text = msg
        }
        mBtnOk?.setOnClickListener(this)
        mBtnCancel?.setOnClickListener(this)
        mDeleteCon?.setOnClickListener(this)
    }

    private fun updateStatus() {
        // Flips the icon's selected flag and picks the image from the old value: false becomes
        // true and shows ic_shelf_selected, while true becomes false and shows
        // ic_shelf_list_unselected.
        val isSelected = mDeleteIv?.isSelected == true
        mDeleteIv?.isSelected = !isSelected
        mDeleteIv?.setImageResource(if (isSelected) R.drawable.ic_shelf_list_unselected else R.drawable.ic_shelf_selected)
    }

    override fun onClick(v: View) {
        // Clicks that Util.inQuickClick() flags are dropped before any branch, so a rapid double
        // tap cannot toggle twice or fire the listener twice.
        if (Util.inQuickClick()) return
        when (v) {
            mBtnOk -> {
                dismiss()
                // 11: confirm, with the checkbox state
                listener?.onEvent(11, mDeleteIv?.isSelected)
            }
            mBtnCancel -> {
                dismiss()
                // 12: cancel
                listener?.onEvent(12, false)
            }
            mDeleteCon -> updateStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mRootView)
        setCanceledOnTouchOutside(true)
    }

    // Showing is routed through the proxy, which calls back into originalAppCompatShow()
    override fun show() {
        DialogAdProxy.appCompatDialogShow(this)
    }

    fun originalAppCompatShow() {
        try {
            val window = window
            if (window == null) {
                super.show()
            } else {
                // The SystemBarUtil calls wrap super.show(); gravity, size and animation are set
                // afterwards, giving a full-width, content-high panel at the bottom.
                SystemBarUtil.dialogWindowFocusNotAle(window)
                super.show()
                SystemBarUtil.dialogWindowHideNavigationBar(window)
                SystemBarUtil.dialogWindowClearFocusNotAle(window)
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = layoutParams
                window.setWindowAnimations(R.style.animation_default_dialog_buttom)
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    // Dismissing is routed through the proxy, which calls back into originalAppCompatDismiss()
    override fun dismiss() {
        DialogAdProxy.appCompatDialogDismiss(this)
    }

    fun originalAppCompatDismiss() {
        super.dismiss()
    }

    fun `original$show`() = originalAppCompatShow()

    fun `original$dismiss`() = originalAppCompatDismiss()
}
