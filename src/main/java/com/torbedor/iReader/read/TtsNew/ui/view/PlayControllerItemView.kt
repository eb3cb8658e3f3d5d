/*
 * A vertical, centered compound view that inflates an icon-and-text layout into itself and fills
 * both children from XML attributes when it is built; setIcon and setText replace them later. The
 * child views are looked up lazily, so they are found only after the inflate call in init has
 * added them.
 */
package com.torbedor.iReader.read.TtsNew.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

class PlayControllerItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val mIcon: ImageView by lazy { findViewById(cn.jy.ad.sdk.R.id.icon) }
    private val mText: TextView by lazy { findViewById(cn.jy.ad.sdk.R.id.text) }

    init {
        inflate(context, com.dj.cihuai.R.layout.player_controller_item, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        val array = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.PlayControllerItemView, 0, 0)
        // index 0: icon resource, index 1: text
        val iconResId = array.getResourceId(0, 0)
        // A zero resource id means the attribute was not set, so the layout's own image is kept.
        if (iconResId != 0) {
            mIcon.setImageResource(iconResId)
        }
        array.getString(1)?.let {
            mText.text = it
        }
        array.recycle()
    }

    fun setIcon(@DrawableRes resId: Int) {
        mIcon.setImageResource(resId)
    }

    fun setText(text: CharSequence) {
        mText.text = text
    }
}
