/*
 * Keeps the follow, like and collect state of the current video in step with changes recorded
 * elsewhere, running whenever the block resumes or its view is attached to the window again. It
 * keeps a snapshot of the login flag and of the Account.getInstance().jiciHchNBch() value. On each
 * sync, updateVideoItem compares that snapshot with the current values to choose one of two paths:
 * refresh like and collect after a login, or request the social info again after an account
 * change. The follow, like and collect statuses are then read from change maps held by shared view
 * models and pushed into sibling blocks fetched through getData.
 */
package com.torbedor.app.shortplay.player.block

import android.annotation.SuppressLint

import com.torbedor.app.shortplay.player.interf.MineProvider
import com.torbedor.app.shortplay.player.utils.getFeedPlayerViewModel
import com.torbedor.app.shortplay.player.utils.getLikeAndCollectSync
import com.torbedor.app.shortplay.player.utils.getPlayerViewModel
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HeadLBlock
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG

class DataSyncBlock : Block() {

    /**
     * Login state as of the last resume or attach; updateVideoItem only acts when this is false
     * and the user is now logged in.
     */
    var isLogin = false
    /**
     * Snapshot compared with the current account value to tell whether a different account is now
     * active.
     */
    var userName = ""

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        isLogin = PluginRely.isLoginSuccess()
        userName = Account.getInstance().jiciHchNBch()
        // Publishes the login flag under "is_login" in the shared block data, so other blocks can
        // read it.
        putData("is_login", PluginRely.isLoginSuccess())
        // Fires on both attach (true) and detach (false): the login flag is republished each time,
        // but the snapshot is updated and sync runs only on attach.
        getObservable("is_attach_from_window", Boolean::class.java).subscribe { isResume ->
            val logined = PluginRely.isLoginSuccess()
            putData("is_login", logined)
            if (isResume) {
                isLogin = PluginRely.isLoginSuccess()
                sync()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val logined = PluginRely.isLoginSuccess()
        putData("is_login", logined)
        LOG.D(MineProvider().TAG, "DataSyncBlock onResume")
        // sync runs before isLogin and userName are refreshed, so updateVideoItem compares the
        // current state against the values from the previous resume.
        sync()
        isLogin = PluginRely.isLoginSuccess()
        userName = Account.getInstance().jiciHchNBch()
    }

    private fun sync() {
        LOG.D(MineProvider().TAG, "DataSyncBlock sync")
        updateVideoItem()
        syncFollowStatus()
        syncLikeStatus()
        syncCollectStatus()
    }

    private fun syncCollectStatus() {
        LOG.D(MineProvider().TAG, "DataSyncBlock syncCollectStatus")
        // Without collection info there is no key to look up, so nothing is synced.
        val playId = getData(VideoModel::class.java)?.collectionInfo?.playId ?: return
        LOG.D(MineProvider().TAG, "DataSyncBlock syncCollectStatus-------${playId}, ${getLikeAndCollectSync()}, ${getFragment()}")
        // Collect status is keyed by playId alone; a null status (no recorded change) is passed on
        // unchanged.
        val status = getLikeAndCollectSync()?.collectChangeMap?.get(playId)
        getData(PlayCollectBlock::class.java)?.updateCollectStatus(status)
    }

    private fun syncFollowStatus() {
        val videoModel = getData(VideoModel::class.java)
        val authorCode = videoModel?.videoAuthor?.authorCode
        // A missing author code does not stop the lookup, so HeadLBlock may receive a null status.
        val authorCodeTemp = authorCode ?: ""
        val status = getFeedPlayerViewModel()?.followChangeMap?.get(authorCodeTemp)
        getData(HeadLBlock::class.java)?.updateFollowStatus(status)
    }

    private fun syncLikeStatus() {
        // The like key joins playId and order, for example playId 42 with order 3 gives "42_3", so
        // likes are tracked per episode while collects are tracked per play.
        val playId = getData(VideoModel::class.java)?.collectionInfo?.let {
            it.playId + "_" + it.order
        } ?: return
        val status = getLikeAndCollectSync()?.likeChangeMap?.get(playId)
        getData(PlayLikeBlock::class.java)?.updateLikeStatus(status)
    }

    private fun updateVideoItem() {
        getData(VideoModel::class.java) ?: kotlin.run {
            return
        }
        // Same user has just logged in: refresh like and collect state
        if (userName == Account.getInstance().jiciHchNBch()) {
            // Covers a login since the last snapshot with the account value unchanged.
            if (PluginRely.isLoginSuccess() && !isLogin) {
                isLogin = PluginRely.isLoginSuccess()
                getData(PlayLikeBlock::class.java)?.refreshLikeStatus()
                getData(PlayCollectBlock::class.java)?.refreshCollectStatus()
                // Returning here keeps the account-change branch below from also running.
                return
            }
        }
        // Account changed: reload social info on the recommend feed
        if (userName != Account.getInstance().jiciHchNBch() && PluginRely.isLoginSuccess()) {
            // runCatching swallows any exception from the fragment check or the social-info
            // request.
            runCatching {
                if (getFragment()?.javaClass?.simpleName?.contains("RecommendFeedFragment") == true) {
                    getVideoItemSocialInfo()
                }
            }
        }
    }

    private fun getVideoItemSocialInfo() {
        // The vid and author code are passed as-is and may be null.
        getPlayerViewModel()?.videoSocial(
            getData(VideoModel::class.java)?.vid,
            getData(VideoModel::class.java)?.videoAuthor?.authorCode,
            getMBlockManager()
        )
    }
}
