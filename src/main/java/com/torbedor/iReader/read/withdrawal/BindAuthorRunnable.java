/*
 * Starts the withdrawal for the listener's dialog and type, posted to the UI thread after a
 * successful bind.
 */
package com.torbedor.iReader.read.withdrawal;

class BindAuthorRunnable implements Runnable {
    final BindAuthorListener listener;

    BindAuthorRunnable(BindAuthorListener listener) {this.listener = listener;}

    @Override
    public void run() {
        listener.dialog.requestWithdraw(listener.type);
    }
}
