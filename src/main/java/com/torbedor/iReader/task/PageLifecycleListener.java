/*
 * Adds start and pause callbacks to the BookEntry contract.
 */
package com.torbedor.iReader.task;

public interface PageLifecycleListener extends BookEntry {
    void onStart();

    void onPause();
}
