/*
 * Carries a Bundle of event data plus a handled flag that starts false and, once set by
 * markHandled, is never cleared by this class.
 */
package com.torbedor.iReader.idea;

import android.os.Bundle;

public class ActionEvent {
    private Bundle bundle;
    private boolean handled;

    public ActionEvent(Bundle paramBundle) {
        bundle = paramBundle;
    }

    public void markHandled() {
        handled = true;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setBundle(Bundle paramBundle) {
        bundle = paramBundle;
    }
}
