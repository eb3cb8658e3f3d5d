/*
 * Provides the RecyclerView parts of a video quality picker. ItemData pairs a Quality with its
 * selected state, VH inflates one row and fills it in, and Adapter binds rows from its data list
 * and passes taps on to itemClickListener.
 */
package com.torbedor.app.shortplay.player.ui.dialog.video_quality_change_dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dj.cihuai.R
import com.torbedor.app.shortplay.base.util.RV
import com.torbedor.app.shortplay.base.util.UiUtil
import com.torbedor.app.vod.scene.data.model.Quality

interface RView {
    class ItemData(
        var quality: Quality,
        var isSel: Boolean,
    ) : RView

    class VH(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_video_quality_change_item, parent, false)
    ) {
        /**
         * The same isSel value goes to the row container and to both labels, so their selected
         * states always match. Any view missing from the layout is skipped.
         */
        fun bind(item: ItemData, position: Int) {
            itemView.findViewById<View?>(R.id.ll_item_group)?.apply {
                isSelected = item.isSel
            }

            itemView.findViewById<TextView?>(R.id.tv_item_quality_int)?.apply {
                isSelected = item.isSel
                text = item.quality.descP
            }

            itemView.findViewById<TextView?>(R.id.tv_item_quality_str)?.apply {
                isSelected = item.isSel
                text = item.quality.descZh
            }
        }
    }

    /**
     * Both properties are public vars. Nothing here notifies the RecyclerView when data is
     * replaced, so the caller has to do it.
     */
    class Adapter(
        var data: List<ItemData> = ArrayList(),
        var itemClickListener: RV.ItemSingleClickListener? = null,
    ) : RView, RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is VH -> {
                    // A position past the end of data returns without binding, so the row keeps
                    // whatever it showed before.
                    val item = data.getOrNull(position) ?: return
                    holder.bind(item, position)

                    // A new click handler replaces the old one on each bind, and the 1000 ms
                    // window drops repeated taps. The listener receives this adapter, the position
                    // captured at bind time and the holder.
                    UiUtil.setOnSingleClick(holder.itemView, 1000L) {
                        itemClickListener?.invoke(this, position, holder)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return VH(parent)
        }
    }
}
