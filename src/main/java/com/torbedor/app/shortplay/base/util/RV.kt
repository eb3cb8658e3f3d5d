package com.torbedor.app.shortplay.base.util

import androidx.recyclerview.widget.RecyclerView

/**
 * Listener types of the short play lists.
 */
object RV {

    /**
     * A single click on the item at position of adapter.
     */
    fun interface ItemSingleClickListener {
        fun invoke(adapter: RecyclerView.Adapter<*>, position: Int, holder: RecyclerView.ViewHolder)
    }
}
