/*
 * Shows the videos of a feed as vertical pages that carry only the drama title, episode and
 * description, while one PlaybackController bound to one VideoView plays the item that play() is
 * given. Page changes and player events go to callback. Each player event is reported against
 * playingItem, the item last passed to play(). Paging itself never starts playback; the caller
 * decides what to play on onPageSelected. play, updateUrl and setCurrentItem index into the list
 * from setItems and ignore positions outside it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * The videos of a feed, one page each, paged vertically. The video of the selected page plays in
 * the one player of the view; the page shows the drama and episode.
 */
class ShortVideoPageView(context: Context) : FrameLayout(context) {

    /**
     * What happens to the pages and the video playing.
     */
    interface Callback {
        /**
         * Called once for each distinct page, either from the pager or from setItems for its first
         * page.
         */
        fun onPageSelected(position: Int)
        /**
         * position and duration are read from the player when it reports that it is prepared.
         */
        fun onStartPlay(videoItem: VideoModel?, position: Long, duration: Long)
        fun onFirstFramePrepare(videoItem: VideoModel?)
        fun onProgress(videoItem: VideoModel?, progress: Long)
        fun onPausePlay(videoItem: VideoModel?, progress: Long)
        fun onCompleted(videoItem: VideoModel?)
        /**
         * The argument order differs from Player.Listener.onError: errMsg comes before errCode.
         */
        fun onError(errType: Int, errMsg: String, errCode: Int)
    }

    private val pager = ViewPager2(context)
    private val controller = PlaybackController()
    private val videoView = VideoView(context)
    private val itemData = HashMap<String, Any?>()
    private var items: List<VideoModel> = emptyList()
    /**
     * Stays set while paused and is cleared only by stop().
     */
    private var playingItem: VideoModel? = null
    /**
     * The page last reported through onPageSelected, or -1 until a non-empty list is set.
     */
    private var currentPosition = -1
    var callback: Callback? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                gravity = Gravity.BOTTOM or Gravity.START
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                // The padding is 16dp in pixels. At density 3 that is 48px, and the bottom gets
                // four times as much, 192px.
                val p = (16 * resources.displayMetrics.density).toInt()
                setPadding(p, p, p, p * 4)
            }
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items.getOrNull(position) ?: return
            val info = item.collectionInfo
            val title = StringBuilder()
            if (info != null) {
                // For example, playName "X", order 3 and currentCount 20 give "X 第3集/共20集". A
                // currentCount of 0 leaves out the total.
                title.append(info.playName).append(" 第").append(info.order).append("集")
                if (info.currentCount > 0) {
                    title.append("/共").append(info.currentCount).append("集")
                }
            }
            if (!item.desc.isNullOrEmpty()) {
                if (title.isNotEmpty()) title.append('\n')
                title.append(item.desc)
            }
            (holder.itemView as TextView).text = title
        }
    }

    init {
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        addView(videoView, LayoutParams(0, 0))
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        controller.bind(videoView)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A page already reported, including the one setItems reported, is not reported
                // again.
                if (position == currentPosition) {
                    return
                }
                currentPosition = position
                callback?.onPageSelected(position)
            }
        })
        controller.player().setListener(object : Player.Listener {
            override fun onPrepared(player: Player) {
                callback?.onStartPlay(playingItem, player.currentPosition, player.duration)
            }

            override fun onRenderedFirstFrame(player: Player) {
                // Records in the preload strategy's renderSuccess map, by vid, that the first
                // frame was drawn.
                playingItem?.let { DsStrategyManager.instance().renderSuccess[it.vid] = true }
                callback?.onFirstFramePrepare(playingItem)
            }

            override fun onProgress(player: Player, position: Long) {
                callback?.onProgress(playingItem, position)
            }

            override fun onCompleted(player: Player) {
                callback?.onCompleted(playingItem)
            }

            override fun onError(player: Player, errType: Int, errCode: Int, errMsg: String) {
                callback?.onError(errType, errMsg, errCode)
            }
        })
    }

    fun setItems(list: List<VideoModel>) {
        items = list
        adapter.notifyDataSetChanged()
        // If the current page no longer exists, it is reset and reported again below. For example,
        // page 5 with a new list of 3 items resets to -1, then the pager's item is clamped into
        // 0..2.
        if (currentPosition >= list.size) {
            currentPosition = -1
        }
        if (currentPosition < 0 && list.isNotEmpty()) {
            // ViewPager2 reports page 0 only once laid out; the first page is selected here.
            currentPosition = pager.currentItem.coerceIn(0, list.size - 1)
            callback?.onPageSelected(currentPosition)
        }
    }

    fun setCurrentItem(position: Int) {
        if (position in items.indices) {
            pager.setCurrentItem(position, true)
        }
    }

    fun currentItem(): Int = currentPosition

    fun controller(): PlaybackController = controller

    fun videoView(): VideoView = videoView

    /**
     * Plays the video of the page; the video playing before is paused first.
     */
    fun play(position: Int) {
        val item = items.getOrNull(position) ?: return
        // When switching items, the old one is paused first so that onPausePlay reports its
        // position.
        if (playingItem != null && playingItem !== item) {
            pause()
            controller.stopPlayback()
        }
        // The source is replaced only for a new item or a different vid, so calling play() again
        // on the same item keeps the source it has.
        if (playingItem !== item || videoView.dataSource?.mediaId != item.vid) {
            videoView.dataSource = MediaSource(item.vid, item.playUrl, item.duration)
        }
        playingItem = item
        controller.startPlayback()
    }

    /**
     * Pauses the video playing and tells the position reached.
     */
    fun pause() {
        val player = controller.player()
        // Nothing is reported when no video is playing, so a second pause() is silent.
        if (playingItem != null && player.isPlaying) {
            player.pause()
            callback?.onPausePlay(playingItem, player.currentPosition)
        }
    }

    fun stop() {
        pause()
        controller.stopPlayback()
        // Clearing this makes the next play() set its source anew.
        playingItem = null
    }

    /**
     * Takes the source of the video at position again; the video playing restarts from it.
     */
    fun updateUrl(position: Int) {
        val item = items.getOrNull(position) ?: return
        adapter.notifyItemChanged(position)
        if (item === playingItem) {
            val playing = controller.player().isPlaying
            controller.stopPlayback()
            videoView.dataSource = MediaSource(item.vid, item.playUrl, item.duration)
            // Playback restarts only if it was running, so a paused video stays paused with the
            // new source.
            if (playing) {
                controller.startPlayback()
            }
        }
    }

    /**
     * Data for the page shown; "view_holder_bind" set to true binds the page again.
     */
    fun putItemData(key: String, value: Any?) {
        itemData[key] = value
        // Other keys are only stored.
        if (key == "view_holder_bind" && value == true && currentPosition >= 0) {
            adapter.notifyItemChanged(currentPosition)
        }
    }
}
