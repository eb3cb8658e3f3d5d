package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;

/**
 * Buttons of the lock page that pay for chapters.
 */
public interface FeeListener {

    /** A fee button (subscribe, buy); confirmed is true when no further confirmation is needed. */
    void onFeeClick(FeeButton button, boolean confirmed);

    /** The auto-buy switch was set to autoBuy. */
    void onAutoBuyChanged(boolean autoBuy);
}
