/*
 * Controls one download: start, pause or cancel it, limit it to a byte range, and pass request
 * headers plus extra values that can be read back by key.
 */
package com.dj.cihuai.download;

import java.util.HashMap;

/**
 * 一个可开始、暂停、取消的下载，可限定下载的字节范围，带请求头和附加参数
 */
public interface Downloader {

    void start();

    void pause();

    void cancel();

    void stopChannel();

    /** 只下载 [start, endPosition] 这段字节 */
    void setRange(int start, int endPosition);

    boolean isFinished();

    void setHeaders(HashMap<String, String> headers);

    void setExtras(HashMap<String, Object> extras);

    Object getExtra(String key);
}
