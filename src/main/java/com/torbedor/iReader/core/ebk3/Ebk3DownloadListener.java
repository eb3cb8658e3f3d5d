package com.torbedor.iReader.core.ebk3;

/**
 * Told after each chapter of a range download; done is true after the last one.
 */
public interface Ebk3DownloadListener {
    void onEventProgress(Ebk3DownloadEvent event, boolean done);
}
