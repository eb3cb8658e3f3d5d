package com.dj.cihuai.callback;

/**
 * Progress of reading aloud: how far into the chapter (0..1) and the read/total durations, and
 * the catalog entry being read.
 */
public interface ProgressListener {

    void onProgress(float percent, int readDuration, int totalDuration, boolean rebuilt);

    void onCatalogChanged(int catalogIndex);
}
