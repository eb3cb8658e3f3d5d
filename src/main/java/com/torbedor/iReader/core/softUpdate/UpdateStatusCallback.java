package com.torbedor.iReader.core.softUpdate;

/**
 * An update view that redraws when the update package's download state changes.
 */
public interface UpdateStatusCallback {
    void onStatusChanged();
}
