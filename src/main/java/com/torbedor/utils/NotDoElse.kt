package com.torbedor.utils

/**
 * The condition was true: elseLet does nothing.
 */
class NotDoElse(condition: Boolean) : Else(condition)
