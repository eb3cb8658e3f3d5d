package com.torbedor.iReader.ui.window;

/**
 * Told right before the pendant dialog dismisses itself.
 */
public interface ITransformDialogDismiss {

    void beforeDismiss(boolean needAnim);
}
