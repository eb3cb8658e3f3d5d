/*
 * Builds a centered vertical column, entirely in code, holding an illustration, a hint line and a
 * text view styled as a button, each with fixed defaults. The host can then swap the image, hint
 * and button label and attach a click handler. The button background is picked per host package by
 * WelfareUISuZhuTool.
 */
package com.torbedor.iReader.read.history.ui.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

class EmptyStateView(context: Context) : LinearLayout(context) {

    private val textView: TextView
    private val actionButton: TextView
    private val imageView: ImageView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // Every size goes through Util.dipToPixel2, so the 150 by 100 dp image and all margins
        // keep their physical size on any screen density.
        imageView = ImageView(context).apply {
            setImageResource(R.drawable.ic_empty)
            layoutParams = LinearLayout.LayoutParams(
                Util.dipToPixel2(150),
                Util.dipToPixel2(100)
            ).apply {
                bottomMargin = Util.dipToPixel2(16)
            }
        }
        addView(imageView)

        textView = TextView(context).apply {
            text = "暂时没有看剧记录~"
            setTextColor(0x59000000.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = Util.dipToPixel2(32)
            }
            gravity = Gravity.CENTER
        }
        addView(textView)

        // The label is made bold through the paint, not a bold typeface. The button does nothing
        // on tap until setOnButtonClickListener is called.
        actionButton = TextView(context).apply {
            gravity = Gravity.CENTER
            text = "去找剧"
            paint.isFakeBoldText = true
            setBackgroundResource(WelfareUISuZhuTool.getSwipeRefreshColor())
            setTextColor(PluginRely.getColor(R.color.color_FF000000))  // 设置文字颜色
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)  // 设置文字大小（dp）
            layoutParams = LayoutParams(
                Util.dipToPixel2(160),
                Util.dipToPixel2(40)
            )
        }
        addView(actionButton)
    }

    /**
     * Only the text changes; the margins and layout params set in init are kept.
     */
    fun setText(message: String) {
        textView.text = message
    }

    fun setButtonText(buttonText: String) {
        actionButton.text = buttonText
    }

    fun setImageResource(resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setOnButtonClickListener(listener: OnClickListener) {
        actionButton.setOnClickListener(listener)
    }
}
