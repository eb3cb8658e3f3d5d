/*
 * Runnable posted when chapter JSON parses to null; it calls onError(null) on the task's listener.
 */
package com.torbedor.iReader.core.download.logic;

class ErrorNotifier implements Runnable {
    final ChapterParseTask task;

    ErrorNotifier(ChapterParseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onError(null);
    }
}
