/*
 * Block group for a removed short drama: it inflates its layout and wires one button that opens
 * the short-play channel, finishes the current activity and records the click for analytics.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil

class RemovedParentBlock :BlockGroup(){
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        inflater?.inflate(R.layout.short_play_detail_removed_item_layout,parent,false)?.also { view->
            view.findViewById<TextView?>(R.id.short_play_gochannel)?.setOnClickListener{
                // With no activity, the jump and finish are skipped, but the click is still
                // tracked below.
                activity?.let {
                    ShortPlayUtil.jumpToShortPlayChannel(it)
                    // Finishing after the jump means the removed-drama screen is not returned to.
                    it.finish()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            return view
        }
        // Reached only when the inflater is null or inflation yields null.
        return null
    }
}
