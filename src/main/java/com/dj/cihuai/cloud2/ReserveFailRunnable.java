/*
 * Posted on the main thread when an album reply cannot be parsed, and reports it through onEmpty.
 */
package com.dj.cihuai.cloud2;

class ReserveFailRunnable implements Runnable {
    final ReserveHttpListener listener;

    ReserveFailRunnable(ReserveHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }
}
