/*
 * Callbacks for a task's init, start and pause, plus a success flag in onResult.
 */
package com.torbedor.iReader.task;

public interface TaskStateListener {
    void init();

    void start();

    void pause();

    void onResult(boolean success);
}
