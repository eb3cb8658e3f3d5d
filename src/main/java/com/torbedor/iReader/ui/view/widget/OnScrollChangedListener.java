/*
 * Callback that reports a scroll change together with the ILibraryTabLinkageItem it came from.
 */
package com.torbedor.iReader.ui.view.widget;

public interface OnScrollChangedListener {

    void onScrollChanged(ILibraryTabLinkageItem who, int l, int t);
}
