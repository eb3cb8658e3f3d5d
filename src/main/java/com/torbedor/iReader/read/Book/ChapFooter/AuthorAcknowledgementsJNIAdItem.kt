/*
 * Builds and themes a chapter-footer card that shows an author's avatar, name and note, and passes
 * taps on it to an OnViewClickListener. getView inflates layout_read_author_note on its first call
 * and returns the same root after that. setInfo and onThemeChange do nothing until the view
 * exists. Colors come from the current read theme's night-mode flag. Every click goes to
 * SensorsDataAutoTrackHelper, whichever branch handles it.
 */
package com.torbedor.iReader.read.Book.ChapFooter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.CircleImageView

/**
 * 作者致谢 JNI 广告结构 UI
 */
class AuthorAcknowledgementsJNIAdItem : View.OnClickListener {

    /**
     * Stays null until initView runs. It doubles as the "view built" flag that keeps the lateinit
     * fields below from being read before they are assigned.
     */
    private var rootLayout: FrameLayout? = null
    private lateinit var authNoteContainer: ConstraintLayout
    private lateinit var tvAuthNoteTitle: TextView
    private lateinit var ivAuthAvatar: CircleImageView
    private lateinit var tvAuthName: TextView
    private lateinit var tvDetailsTextView: TextView

    var onViewClickListener: OnViewClickListener? = null

    private fun initView(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a parent, so the caller decides where the returned root is attached.
        val adContainer = layoutInflater.inflate(R.layout.layout_read_author_note, null)
        rootLayout = adContainer.findViewById(R.id.id_root)
        authNoteContainer = adContainer.findViewById(R.id.id_read_auth_note_container)
        tvAuthNoteTitle = adContainer.findViewById(R.id.tv_auth_note_title)
        ivAuthAvatar = adContainer.findViewById(R.id.iv_auth_avatar)
        tvAuthName = adContainer.findViewById(R.id.tv_auth_name)
        tvDetailsTextView = adContainer.findViewById(R.id.tv_details)
        authNoteContainer.setOnClickListener(this)
    }


    fun getView(context: Context): View {
        rootLayout?.let {
            return it
        }
        initView(context)
        // initView sets rootLayout from findViewById; the !! throws if the layout has no view with
        // id_root.
        return rootLayout!!
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped but still tracked.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (rootLayout == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // Only the note container gets this listener in initView; the identity check keeps any
        // other view from firing the callback.
        if (v == authNoteContainer) {
            onViewClickListener?.onClick()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun onThemeChange() {
        if (rootLayout == null) {
            return
        }
        val readerConfig = PluginRely.getCurrentReadThemeConfig() ?: return
        var textTitleColor: Int
        var textColor: Int
        var bgColor: Int
        if (readerConfig.isNightMode) {
            // Body text reuses the title's RGB with a fixed alpha, 192 of 255 at night and 140 of
            // 255 by day, so it looks fainter than the title.
            textTitleColor = -0x727273
            textColor = Color.argb(
                192,
                Color.red(textTitleColor),
                Color.green(textTitleColor),
                Color.blue(textTitleColor)
            )
            bgColor = -0xe4e4e5
        } else {
            textTitleColor = -0x34000000
            textColor = Color.argb(
                140,
                Color.red(textTitleColor),
                Color.green(textTitleColor),
                Color.blue(textTitleColor)
            )
            bgColor = 0xD333333
        }
        val bg = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), bgColor)
        authNoteContainer.background = bg
        tvAuthNoteTitle.setTextColor(textTitleColor)
        tvAuthName.setTextColor(textColor)
        tvDetailsTextView.setTextColor(textColor)
    }

    fun setInfo(avatarUrl: String?, authName: String?, des: String?) {
        if (rootLayout == null) {
            return
        }

        // Every setInfo call reapplies the theme colors before filling in the content.
        onThemeChange()

        PluginRely.loadImage(ivAuthAvatar, avatarUrl, 0, 0, null)

        tvDetailsTextView.text = des
        tvAuthName.text = authName
    }

    /**
     * Implemented by the owner to react to taps on the note card; it is called with no arguments.
     */
    interface OnViewClickListener {
        fun onClick()
    }
}
