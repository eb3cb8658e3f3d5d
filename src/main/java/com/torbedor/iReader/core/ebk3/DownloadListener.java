/*
 * Callback for a download's start, finish and error events.
 */
package com.torbedor.iReader.core.ebk3;

public interface DownloadListener {
    void onStart();

    void onFinish();

    void onError();
}
