package com.dj.cihuai.dialog;

import com.torbedor.iReader.plugin.GlobalFieldRely;

/**
 * Tells whether a guide or another dialog is on screen, so that pops and guides don't stack. The
 * state comes from the global flags the guides and dialogs set; refresh re-reads them when the
 * shelf comes back, resetDialogs clears what a page left set when it went away.
 */
public class DialogStateManager {

    private static volatile DialogStateManager sInstance;

    private boolean guideShowing;
    private boolean otherDialogShowing;

    public static DialogStateManager getInstance() {
        if (sInstance == null) {
            synchronized (DialogStateManager.class) {
                if (sInstance == null) {
                    sInstance = new DialogStateManager();
                }
            }
        }
        return sInstance;
    }

    private DialogStateManager() {
    }

    /** Re-reads the flags. */
    public synchronized void refresh() {
        guideShowing = GlobalFieldRely.isShowingDialogOnBookshelf();
        otherDialogShowing = GlobalFieldRely.isShowingGlobalDialog;
    }

    /** Clears the shelf guide flags and the global dialog flag; called when the shelf is shown again. */
    public synchronized void resetDialogs() {
        GlobalFieldRely.isShowShelfGuide = false;
        GlobalFieldRely.isShowingFolderGuide = false;
        GlobalFieldRely.isShowingGlobalDialog = false;
        refresh();
    }

    public synchronized boolean isGuideShowing() {
        refresh();
        return guideShowing;
    }

    public synchronized boolean isOtherDialogShowing() {
        refresh();
        return otherDialogShowing;
    }

    public synchronized boolean isAnyShowing() {
        refresh();
        return guideShowing || otherDialogShowing;
    }

    /** Whether a dialog other than a guide is on screen. */
    public boolean isDialogShowing() {
        return isOtherDialogShowing();
    }
}
