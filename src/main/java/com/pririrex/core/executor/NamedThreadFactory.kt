/*
 * Creates NamedThread workers named "Worker-" plus a counter that grows by one per thread made.
 */
package com.pririrex.core.executor

import com.dj.cihuai.executor.NamedThread
import java.util.concurrent.ThreadFactory

class NamedThreadFactory : ThreadFactory {
    private var threadCount = 0

    override fun newThread(r: Runnable): Thread {
        return NamedThread(
            r,
            "Worker-" + threadCount++
        )
    }
}
