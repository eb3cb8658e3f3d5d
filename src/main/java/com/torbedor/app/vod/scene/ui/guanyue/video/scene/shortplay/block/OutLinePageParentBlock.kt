/*
 * Block group whose view is inflated from the outline item layout, not attached to the parent, and
 * null when no inflater is passed.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dj.cihuai.R
import com.torbedor.app.view.block.BlockGroup

class OutLinePageParentBlock : BlockGroup() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        return inflater?.inflate(R.layout.short_play_detail_page_outline_item_layout,parent,false)
    }
}
