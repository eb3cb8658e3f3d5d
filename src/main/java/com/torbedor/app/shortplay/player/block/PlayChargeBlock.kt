/*
 * Shows a charge page overlay when an "event_show_charge_page" event carries true, and hides it
 * when the event carries false or when the view is detached from the window. Tapping the tv_charge
 * button hides the page, publishes "event_charge_click" under "on_click" and reports the click to
 * analytics. The block also registers itself with putData so other blocks can reach it by class.
 */
package com.torbedor.app.shortplay.player.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.view.block.Block
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible

class PlayChargeBlock : Block() {
    override fun onCreateView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
    ): View? {
        return LayoutInflater.from(parent!!.context)
            .inflate(R.layout.layout_charge_page, parent, false).apply {
                findViewById<View>(R.id.tv_charge)?.setOnClickListener {
                    // The page is hidden before the click event is published, so listeners see it
                    // already gone.
                    view?.gone()
                    putData("on_click", "event_charge_click")
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        getObservable("event_show_charge_page", Boolean::class.java).subscribe {
            if (it) {
                view?.visible()
            } else {
                view?.gone()
            }
        }
        getObservable("is_attach_from_window", Boolean::class.java).subscribe {
            // Only a detach hides the page; attaching again does not restore it, so it stays
            // hidden until the next show event.
            if (!it) {
                view?.gone()
            }
        }
    }
}
