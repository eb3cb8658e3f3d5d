package com.torbedor.app.init.vod

import android.app.Application
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.source.Track
import com.torbedor.iReader.tools.LOG

/**
 * Start of the short play video player. The player kit's own engine is not part of this build, so
 * init only records the application; track selection picks the track of the wanted index.
 */
object VodInit {

    private const val TAG = "VodInit"

    @Volatile
    private var application: Application? = null

    fun init(app: Application?) {
        if (app == null || application != null) {
            return
        }
        application = app
        LOG.D(TAG, "vod init")
    }

    fun isInited(): Boolean = application != null

    /**
     * @param trackIndex the wanted index (quality) in the list; out of range takes the last track
     */
    @JvmStatic
    fun selectTrack(trackIndex: Int, type: Int, trackType: Int, list: List<*>?, mediaSource: MediaSource?): Track? {
        val tracks = list?.filterIsInstance<Track>() ?: return null
        if (tracks.isEmpty()) {
            return null
        }
        return if (trackIndex in tracks.indices) tracks[trackIndex] else tracks[tracks.size - 1]
    }
}
