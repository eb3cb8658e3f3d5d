package com.torbedor.app.shortplay.player.utils

/**
 * Positions (ms) reached in Douyin videos, by vid.
 */
object DouyinDurationUtil {
    @JvmStatic
    val durationMap: MutableMap<String, Long> = HashMap()
}

/**
 * The play speed the user chose; every video starts at it.
 */
object PlaySpeedRecordUtils {
    @JvmStatic
    var currentSpeed: Float = 1f
}
