/*
 * Plain data holder: an integer status code and a progress string ready for display, both set and
 * read through accessors.
 */
package com.torbedor.iReader.read.TtsNew.bean;

/**
 * 朗读插件下载的状态和进度文字
 */
public class TTSDownloadBean {
    private int status;
    private String progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
