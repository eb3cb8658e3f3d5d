// Stand-in for the native reading engine: the engine without a page, used by text-to-speech.
package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

public class EngineBaseCore extends core {

    private final JNIHandler jniHandler;
    private JNITokenLoader tokenLoader;
    private final ZLError openError = new ZLError();
    /** 目录已全（连载书完结） */
    private boolean catalogComplete;

    public EngineBaseCore(JNIHandler handler) {
        this.jniHandler = handler;
    }

    /** 引擎错误码在 Java 侧的事件码；本替身的错误码就是事件码 */
    public static int mapCodeInJava(int code) {
        return code;
    }

    public Handler getHandler() {
        return jniHandler == null ? null : jniHandler.getHandler();
    }

    public void setTokenLoader(JNITokenLoader loader) {
        tokenLoader = loader;
    }

    @Override
    public int openBook(String path, String drmTokenPath) {
        openError.code = super.openBook(path, drmTokenPath);
        return openError.code;
    }

    public ZLError getOpenError() {
        return openError;
    }

    public void setCatalogStatus(boolean complete) {
        catalogComplete = complete;
    }

    /** 目录有变：txt 的目录由正文切出，重排各章 */
    public void setCatalogUpdated() {
        for (int i = 0; i < getCatalogCount(); i++) {
            reloadChapterByCatalogIndex(i);
        }
    }

    public void reloadChapterByCatalogIndex(int catalogIndex) {
        if (catalogIndex >= 0 && catalogIndex < chapters.size()) {
            chapters.get(catalogIndex).layout = null;
        }
    }

    public String createPositionByCatalog(int catalogIndex, boolean atEnd) {
        if (catalogIndex < 0 || catalogIndex >= getCatalogCount()) {
            return null;
        }
        return createPosition(catalogIndex, 0, atEnd);
    }

    /** 本地章节只有一个版本 */
    public int getChapterVersionId(int catalogIndex) {
        return 0;
    }

    public String getNextChapterPosition(int catalogIndex, boolean atEnd) {
        return createPositionByCatalog(catalogIndex + 1, atEnd);
    }

    public boolean hasNextChap() {
        return getChapIndexCur() + 1 < getCatalogCount();
    }

    /** 位置不在已有目录里（章节还没到） */
    public boolean isTempChapterPosition(String position) {
        int chapter = getPositionChapIndex(position);
        return chapter < 0 || chapter >= getCatalogCount();
    }

    /** position 所在段落的文字 */
    public JNIPositionContent[] getTTSContent(String position, ZLError error) {
        return getTTSContent(position, LOAD_NEXT_HERE, 1, 1, false, error);
    }

    public int getContentStrHash(String position) {
        JNIPositionContent[] contents = getTTSContent(position, null);
        return contents == null ? -1 : contents[0].content.hashCode();
    }

    /** 追加下载的章节：本替身只读本地 txt */
    public boolean appendChap(String path, ZLError error) {
        if (error != null) {
            error.code = ZLError.UNSUPPORTED_FORMAT;
        }
        return false;
    }

    public boolean appendEpub(String path) {
        return false;
    }
}
