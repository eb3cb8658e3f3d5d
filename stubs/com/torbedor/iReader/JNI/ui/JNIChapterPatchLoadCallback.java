// Stand-in for the native reading engine: the callback the engine asks for a chapter's end items.
package com.torbedor.iReader.JNI.ui;

import java.util.List;

public interface JNIChapterPatchLoadCallback {

    List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex);

    JNIAdItem[] loadChapterFooterAdItem(int chapterIndex);
}
