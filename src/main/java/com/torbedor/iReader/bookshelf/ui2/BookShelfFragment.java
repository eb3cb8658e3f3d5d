package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.bookshelf.ui.Interface.DismissPopupWindowListener;

/**
 * The shelf page on page 0 of BKShelfContainerFragment2: the shelf page of bookshelf.ui, with the
 * one call the second container makes to leave a folder or the edit mode.
 */
public class BookShelfFragment extends com.torbedor.iReader.bookshelf.ui.BookShelfFragment {

    /**
     * Closes an open folder (listener and endAction are passed on to it) and hides the edit bars.
     */
    public void closeFolderOrManager(DismissPopupWindowListener listener, Runnable endAction) {
        dismissFolderAnimation(listener, endAction);
        dismissEditTopBottomBarIfShow();
    }
}
