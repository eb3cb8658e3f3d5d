/*
 * Turns a view's window position into cover coordinates by adding BookImageView offsets. Results
 * go into shared static arrays, so each caller gets the same array, which the next call
 * overwrites.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.app.ui.IMenu;

public class ViewLocationHelper {
    public static int[] windowLocation = new int[2];
    public static int[] cachedLocation = new int[2];
    public static int leftGap;

    public static final int[] getWindowOffset(View view) {
        if (view == null) {
            return windowLocation;
        }
        view.getLocationInWindow(windowLocation);
        // Moves y down by the cover offset and padding, then up by the menu head height.
        windowLocation[1] += BookImageView.coverTopOffset + BookImageView.coverTopPadding - IMenu.MENU_HEAD_HEI;
        windowLocation[0] += BookImageView.coverLeftOffset;
        return windowLocation;
    }

    // Computed only once; later calls return the cached location
    public static final int[] getCachedOffset(View view) {
        if (view == null) {
            return cachedLocation;
        }
        // A zero x marks the array as not yet filled. The y value and leftGap are copied from
        // windowLocation, so getWindowOffset should already have run.
        if (cachedLocation[0] == 0) {
            view.getLocationInWindow(cachedLocation);
            cachedLocation[0] += BookImageView.coverLeftOffset;
            cachedLocation[1] = windowLocation[1];
            leftGap = cachedLocation[0] - windowLocation[0] - BookImageView.coverLeftGap;
        }
        return cachedLocation;
    }

}
