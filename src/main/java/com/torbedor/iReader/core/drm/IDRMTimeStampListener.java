package com.torbedor.iReader.core.drm;

/**
 * Result of asking the server for the DRM time stamp.
 */
public interface IDRMTimeStampListener {

    /**
     * @param timeStamp the server's time stamp, handed as is to the DRM engine (setMemTime)
     */
    void onComplete(String timeStamp);

    /**
     * @param data what the server answered, or the error; may be empty
     */
    void onError(String data);
}
