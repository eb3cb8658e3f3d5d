// Stand-in for the native reading engine: a patch page the engine inserts after a chapter.
package com.torbedor.iReader.JNI.ui;

public class JNIChapterPatchItem {
}
