package com.torbedor.iReader.ui.fragment;

/**
 * State of the welfare page's JS bridge. When an interface was added to the page's web view while
 * it was away, WebFragment re-enables the bridge on resume and resets the mark.
 */
public class CountHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private volatile boolean addJs;

        private Companion() {
        }

        public boolean isAddJs() {
            return addJs;
        }

        public void reset() {
            addJs = false;
        }
    }
}
