package com.pririrex.core.executor

/**
 * A holder of one executor: createContainer sets it up, execute runs a task on it.
 */
interface ExecutorContainer {

    fun createContainer(label: String, type: ThreadType, i: Int)

    fun execute(task: () -> Unit)
}
