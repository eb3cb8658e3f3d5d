/*
 * Callback, usable as a lambda, that receives a chapter unlock response or null.
 */
package com.torbedor.iReader.read.chap

fun interface OnChapterGetCallback {
    fun onChapterGet(chapter: SerializedEpubChapterListXML.ChapterUnlockResponse?)
}
