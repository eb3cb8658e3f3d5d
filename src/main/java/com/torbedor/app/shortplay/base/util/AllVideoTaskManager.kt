package com.torbedor.app.shortplay.base.util

/**
 * The watch-time coin tasks of the short plays: watching taskTime ms in all earns taskCoinNum coins.
 */
object AllVideoTaskManager {

    class VideoTask(
        val taskTime: Long,
        val taskCoinNum: Int
    )

    private val tasks = ArrayList<VideoTask>()

    /**
     * The first task, by time, not reached yet after durationTime ms of watching, or null when all are done.
     */
    @JvmStatic
    fun getCurrentTask(durationTime: Long): VideoTask? {
        return tasks.sortedBy { it.taskTime }.firstOrNull { it.taskTime > durationTime }
    }
}
