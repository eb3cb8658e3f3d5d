/*
 * Tracks screen orientation through application-level configuration callbacks. It notifies an
 * OrientationCallback only when the orientation differs from the last value seen, starting from
 * the constructor's configuration.
 */
package com.torbedor.iReader.ad.window;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

final class OrientationListener implements ComponentCallbacks {

    private OrientationCallback callback;
    private int orientation;

    public OrientationListener(Configuration configuration) {
        orientation = configuration.orientation;
    }

    /**
     * Registers on the application context, so unregister must get a context with the same
     * application context.
     */
    void register(Context context, OrientationCallback callback) {
        context.getApplicationContext().registerComponentCallbacks(this);
        this.callback = callback;
    }

    void unregister(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(this);
        callback = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes that leave orientation unchanged are ignored.
        if (orientation == newConfig.orientation) {
            return;
        }

        // Recorded even without a callback, so later changes compare against the current value.
        orientation = newConfig.orientation;

        if (callback == null) {
            return;
        }

        callback.onOrientationChanged(orientation);
    }

    @Override
    public void onLowMemory() {
    }

    interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }
}
