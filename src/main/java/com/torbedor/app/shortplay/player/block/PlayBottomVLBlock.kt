/*
 * Creates a vertical LinearLayout that stacks child blocks along the bottom of the player. It
 * spans the full width of constraint_root, wraps its content in height, sits 16dp above the bottom
 * edge and carries the bottom_v_view id.
 */
package com.torbedor.app.shortplay.player.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dj.cihuai.R
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.utils.extension.dpToPx

class PlayBottomVLBlock : BlockGroup() {

    private var bottomPadding = dpToPx(0).toInt()

    override fun onCreateView(
        inflater: LayoutInflater?,
        parent: ViewGroup?
    ): View {
        // Uses parent!!, so this throws if it is called without a parent.
        return LinearLayout(parent!!.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ConstraintLayout.LayoutParams(
                -1,
                -2
            ).apply {
                startToStart = R.id.constraint_root
                endToEnd = R.id.constraint_root
                bottomToBottom = R.id.constraint_root
                bottomMargin = dpToPx(16).toInt()
            }
            id = R.id.bottom_v_view
        }
    }
}
