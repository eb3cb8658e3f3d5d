/*
 * Two-method callback taking a sender, a receiver and an integer type.
 */
package com.torbedor.iReader.read.ui.chap;

public interface ChapterCallback {
    void onChapterEvent(Object sender, Object receiver, int type);

    void onChapterUpdate(Object sender, Object receiver, int type);
}
