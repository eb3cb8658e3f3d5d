/*
 * A settings row that inflates a title, subtitle and checkbox layout, sets its own size and fills
 * the three from XML attributes. It keeps a data copy of the title, subtitle and button drawable
 * id, which each setter replaces with copy(), while the views hold what is shown. Callers connect
 * the checkbox through setCheckBoxClickListener to receive the new checked state after each click.
 */
package com.torbedor.iReader.read.TtsNew.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torbedor.iReader.read.ui.setNoDoubleClickListener
import com.torbedor.iReader.tools.Util

class TTSSettingItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val mTitle: TextView by lazy { findViewById(cn.jy.ad.sdk.R.id.title) }
    private val mSubTitle: TextView by lazy { findViewById(com.dj.cihuai.R.id.subtitle) }
    private val mCheckBox: CheckBox by lazy { findViewById(cn.jy.ad.sdk.R.id.checkbox) }

    private var mData = TTSSettingItemData()

    init {
        inflate(context, com.dj.cihuai.R.layout.tts_settings_item, this)
        // Sets its own params here, so the row asks for full width and a height of 70 dp converted
        // to pixels.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(70))
        val array = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.TTSSettingItem, 0, 0)
        // index 2: title, index 1: subtitle, index 0: checkbox button drawable
        mData = mData.copy(
                title = array.getString(2) ?: "",
                checkedSubTitle = array.getString(1)
                        ?: "",
                btnResId = array.getResourceId(0, 0)
        )
        setTitle(mData.title)
        setCheckedSubTitle(mData.checkedSubTitle)
        // A zero id means there is no button attribute, and setCheckBoxButton also ignores zero,
        // so this check only skips a call.
        if (mData.btnResId != 0) {
            setCheckBoxButton(mData.btnResId)
        }
        array.recycle()
    }

    private fun showSubTitle() {
        mSubTitle.text = mData.checkedSubTitle
    }

    fun setCheckBoxButton(resId: Int) {
        if (resId == 0) return
        mData = mData.copy(
                btnResId = resId
        )
        mCheckBox.setButtonDrawable(resId)
    }

    fun setCheckBoxClickListener(callback: ((Boolean) -> Unit)? = null) {
        mCheckBox.setNoDoubleClickListener {
            val checked = mCheckBox.isChecked
            // Assigns again the state the click has already toggled, then passes it on; with a
            // null callback the box is simply left toggled.
            setChecked(checked)
            callback?.invoke(checked)
        }
    }

    fun setChecked(checked: Boolean) {
        mCheckBox.isChecked = checked
    }

    fun setCheckedSubTitle(subTitle: String) {
        mData = mData.copy(
                checkedSubTitle = subTitle
        )
        showSubTitle()
    }

    fun setTitle(title: String) {
        mTitle.text = title
    }
}
