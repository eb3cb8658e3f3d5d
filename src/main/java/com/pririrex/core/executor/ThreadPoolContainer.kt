/*
 * Wraps one ExecutorService, picked by thread type in createContainer, and runs tasks on it with
 * threads named by NamedThreadFactory. createContainer must be called before execute, or execute
 * throws IllegalStateException.
 */
package com.pririrex.core.executor

import com.dj.cihuai.threadpool.ThreadPools
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class ThreadPoolContainer : ExecutorContainer {

    private val threadFactory: ThreadFactory = NamedThreadFactory()
    private lateinit var executor: ExecutorService

    /**
     * Returns the executor, or throws if no createContainer call has assigned one yet.
     */
    private fun requireExecutor(): ExecutorService {
        return if (::executor.isInitialized) {
            executor
        } else {
            throw IllegalStateException("ExecutorService is not initialized, please invoke func createContainer")
        }
    }

    /**
     * A single type gets a one-thread executor. Fixed and cached both go to ThreadPools.newPool
     * with size i. Any other type leaves the executor as it was.
     */
    override fun createContainer(label: String, type: ThreadType, i: Int) {
        if (type == ThreadType.single()) {
            executor = Executors.newSingleThreadExecutor(threadFactory)
        } else if (
            type == ThreadType.fixed() || type == ThreadType.cached()
        ) {
            executor = ThreadPools.newPool(i, threadFactory)
        }
    }

    override fun execute(task: () -> Unit) {
        requireExecutor().execute { run { task() } }
    }

}
