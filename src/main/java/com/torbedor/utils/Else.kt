package com.torbedor.utils

/**
 * The result of an if written as an expression: DoElse when the condition was false (the else
 * branch runs), NotDoElse when it was true. elseLet runs its block only for DoElse.
 */
sealed class Else(val condition: Boolean) {

    inline fun elseLet(block: (Boolean) -> Unit) {
        if (this is DoElse) {
            block(condition)
        }
    }
}
