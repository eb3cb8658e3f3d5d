// Stand-in for the native reading engine: a catalog entry of a serialized epub book.
package com.torbedor.iReader.JNI.parser;

public class SerialEpubChapterItem extends ChapterItem {
}
