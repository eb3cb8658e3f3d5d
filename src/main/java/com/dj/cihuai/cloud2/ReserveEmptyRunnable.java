/*
 * Posted on the main thread when an album reply's code is not 0, and reports it through onEmpty.
 */
package com.dj.cihuai.cloud2;

class ReserveEmptyRunnable implements Runnable {
    final ReserveHttpListener listener;

    ReserveEmptyRunnable(ReserveHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }
}
