/*
 * Posted by showDialog; it starts the dialog's background Lottie animation, then its entrance
 * animation.
 */
package com.torbedor.iReader.ad.window;

class StartAnimationRunnable implements Runnable {

    final ActiveIncentiveVideoDialog dialog;

    StartAnimationRunnable(ActiveIncentiveVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.playBgAnimation();
        dialog.startEntranceAnimation();
    }
}
