/*
 * Holds a shared coroutine dispatcher backed by a fixed pool of four raised-priority threads; init
 * must run before customDispatcher is used.
 */
package com.torbedor.app.shortplay.base.util

import android.os.Process
import com.dj.cihuai.threadpool.ThreadPools
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object MaxPriorityThreadUtils {


    fun init() {
        val threadPoolExecutor = ThreadPools.newFixedPool(4) { runnable ->
            // the raised priority applies to the pool thread itself
            val thread = Thread({
                Process.setThreadPriority(-3)
                runnable.run()
            }, "CustomPool-${System.currentTimeMillis()}")
            thread
        }
        customDispatcher = threadPoolExecutor.asCoroutineDispatcher()

    }

    /**
     * Stays null until init runs, and calling init again replaces it.
     */
    var customDispatcher: ExecutorCoroutineDispatcher? = null
}
