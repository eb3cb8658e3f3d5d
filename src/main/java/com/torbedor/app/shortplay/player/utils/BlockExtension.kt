/*
 * Gives a block the view models of its activity: each getter asks the activity's ViewModelProvider
 * for one type. Every block of the same activity therefore shares one instance per type, and a
 * block without a FragmentActivity gets null.
 */
package com.torbedor.app.shortplay.player.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.shortplay.player.viewmodel.FeedPlayerViewModel
import com.torbedor.app.shortplay.player.viewmodel.LikeAndCollectSync
import com.torbedor.app.shortplay.player.viewmodel.PlayerViewModel
import com.torbedor.app.view.block.Block

/**
 * The view model of the block's activity, or null when the block has no FragmentActivity.
 */
private fun <T : ViewModel> Block.activityViewModel(type: Class<T>): T? {
    val activity = activity as? FragmentActivity ?: return null
    // NewInstanceFactory creates the model through its no-argument constructor on the first
    // request, and later requests return the stored one.
    return ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(type)
}

fun Block.getFeedPlayerViewModel(): FeedPlayerViewModel? = activityViewModel(FeedPlayerViewModel::class.java)

fun Block.getLikeAndCollectSync(): LikeAndCollectSync? = activityViewModel(LikeAndCollectSync::class.java)

fun Block.getPlayerViewModel(): PlayerViewModel? = activityViewModel(PlayerViewModel::class.java)
