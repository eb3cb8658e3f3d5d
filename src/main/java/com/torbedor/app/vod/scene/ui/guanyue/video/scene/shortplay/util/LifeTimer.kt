package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util

import android.os.SystemClock

/**
 * Stopwatch of the time videos play: it runs from start or resume until pause, and adds up the
 * runs.
 */
class LifeTimer {

    private var startedAt = 0L
    private var total = 0L
    private var running = false

    fun start() {
        if (running) {
            return
        }
        running = true
        startedAt = SystemClock.elapsedRealtime()
    }

    fun resume() {
        start()
    }

    fun pause() {
        if (!running) {
            return
        }
        running = false
        total += SystemClock.elapsedRealtime() - startedAt
    }
}
