/*
 * Process-wide state in static fields; the private constructor prevents instances.
 */
package com.torbedor.iReader.bookshelf.coldread;

/**
 * 冷启动续读的进程内状态
 */
public final class ColdReadManager {

    /** 本次启动打开过听书 */
    public static volatile boolean ttsOpened;

    private ColdReadManager() {
    }
}
