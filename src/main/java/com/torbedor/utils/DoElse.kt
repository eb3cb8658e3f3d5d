package com.torbedor.utils

/**
 * The condition was false: elseLet runs its block.
 */
class DoElse(condition: Boolean) : Else(condition)
