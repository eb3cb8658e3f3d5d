package com.pririrex.core.executor

/**
 * The kinds of executor an ExecutorContainer can set up.
 */
enum class ThreadType {
    SINGLE, FIXED, CACHED;

    companion object {
        fun single(): ThreadType = SINGLE

        fun fixed(): ThreadType = FIXED

        fun cached(): ThreadType = CACHED
    }
}
