/*
 * Posted on the main thread when the album request fails, and reports the failure through onEmpty.
 */
package com.dj.cihuai.cloud2;

class ReserveErrorRunnable implements Runnable {
    final ReserveHttpListener listener;

    ReserveErrorRunnable(ReserveHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }
}
