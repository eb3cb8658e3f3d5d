// Stand-in for the native reading engine: the loader the engine asks for a chapter's DRM token.
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {

    byte[] loadToken(int bookId, int chapterIndex);
}
