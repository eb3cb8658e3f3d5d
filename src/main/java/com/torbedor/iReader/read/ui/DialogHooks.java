/*
 * Static gate for ReadEndRecommendListDialog with no fields and a private constructor. onShow and
 * onDismiss each run the reading-page check before changing anything. The dialog's own
 * originalShow or originalDismiss runs last in every case. dialogMidDrawAdShown is shared with the
 * other dialog gates of the reading page.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.zalmevel.DialogVisibilityHook;

/**
 * Show and dismiss of ReadEndRecommendListDialog pass through here: over the reading page the mid-page video ad
 * is paused and released while the dialog shows, and the dialog flag (DialogVisibilityHook) follows it.
 */
class DialogHooks {

    private DialogHooks() {
    }

    /**
     * Returns true only for an ActivityBase whose top cover fragment is a BookBrowserFragment, or
     * when isAdReadEndShown is set, whatever fragment is on top.
     */
    private static boolean overReadingPage() {
        Activity activity = APP.getCurrActivity();
        if (activity instanceof ActivityBase) {
            BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
            return topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown;
        }
        return false;
    }

    static void onShow(ReadEndRecommendListDialog dialog) {
        try {
            if (overReadingPage()) {
                // The ad is paused before it is released.
                VideoAdHelper.pauseVideoAd();
                VideoAdHelper.releaseVideoAd();
                DialogVisibilityHook.dialogMidDrawAdShown = true;
            }
        } catch (Exception e) {
            LOG.D("DialogHooks", "show hook: " + e);
        } finally {
            // This runs in finally, so a throwing check or ad call is logged and the dialog still
            // opens.
            dialog.originalShow();
        }
    }

    static void onDismiss(ReadEndRecommendListDialog dialog) {
        try {
            if (overReadingPage()) {
                DialogVisibilityHook.dialogMidDrawAdShown = false;
            }
        } catch (Exception e) {
            LOG.D("DialogHooks", "dismiss hook: " + e);
        } finally {
            dialog.originalDismiss();
        }
    }
}
