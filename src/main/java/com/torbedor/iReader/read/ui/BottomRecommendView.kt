/*
 * A bottom tip card that inflates its own layout as a child and keeps references to the card root,
 * its shadow layer, the exchange icon and text, and the close icon. onRenderingTheme recolours
 * these from the current read theme and must be called again whenever the theme changes. The two
 * listener setters wrap the caller's listener so every click is also reported to
 * SensorsDataAutoTrackHelper.
 */
package com.torbedor.iReader.read.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

class BottomRecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var rootView: View
    private var rootShadow: View
    private var ivExchange: ImageView
    private var tvExchange: TextView
    private var ivClose: ImageView

    /**
     * attachToRoot is true, so the inflated layout becomes a child of this FrameLayout, and all
     * four views are looked up inside it.
     */
    init {
        val bottomRecommendView = LayoutInflater.from(context)
            .inflate(R.layout.layout_bottom_recommend_tips, this, true)
        rootView = bottomRecommendView.findViewById(R.id.root)
        rootShadow = bottomRecommendView.findViewById(R.id.bg_shadow)

        ivExchange = bottomRecommendView.findViewById(R.id.iv_exchange)
        tvExchange = bottomRecommendView.findViewById(R.id.tv_exchange)

        ivClose = bottomRecommendView.findViewById(R.id.iv_close)
    }

    /**
     * The card and its shadow both use this one helper, so they share the same rounded geometry
     * and differ only in fill colour.
     */
    private fun buildDrawable(color: Int): Drawable {
        return Util.getShapeRoundBg(
            0,
            0,
            Util.dipToPixel2(14),
            color
        )
    }

    fun onRenderingTheme() {
        // With no theme config, the method returns at once and the views keep whatever backgrounds
        // they already had.
        val readTheme = PluginRely.getCurrentReadThemeConfig() ?: return
        val infoBgColor = readTheme.infoBgColor
        val fontColor = readTheme.fontColor
        // Night mode uses a fixed dark fill and drops the shadow layer. Day mode fills the card
        // with the theme's info background and gives the shadow a fixed translucent colour.
        if (readTheme.isNightMode) {
            rootView.background = buildDrawable(Color.parseColor("#1B1B1B"))
            rootShadow.background = null
        } else {
            rootView.background = buildDrawable(infoBgColor)
            rootShadow.background = buildDrawable(0x1A222222)
        }


        // Both icons are tinted with the theme font colour so they match the exchange text.
        val exchangeDrawable =
            resources.getDrawable(R.drawable.ic_bottom_recommend_tips_exchange)
        exchangeDrawable.setTint(fontColor)
        ivExchange.background = exchangeDrawable
        tvExchange.setTextColor(fontColor)

        val closeDrawable =
            resources.getDrawable(R.drawable.ic_bottom_recommend_tips_close)
        closeDrawable.setTint(fontColor)
        ivClose.background = closeDrawable
    }

    /**
     * The caller's listener runs before the click is tracked. Calling a setter again replaces the
     * previous listener.
     */
    fun setCloseListener(listener: OnClickListener) {
        ivClose.setOnClickListener {
            listener.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setRootClickListener(listener: OnClickListener) {
        rootView.setOnClickListener {
            listener.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
