package com.torbedor.iReader.read.ui.manager;

/**
 * State of the reading page that views over the page share while a book is open.
 */
public class ReadStateManager {

    /**
     * Flags of the open book; reset when a book is opened.
     */
    public static class StateHolder {
        private boolean exposed;

        /** The lock page of a chapter has been shown to the reader. */
        public void setExposed(boolean exposed) {
            this.exposed = exposed;
        }

        public boolean isExposed() {
            return exposed;
        }
    }

    private static StateHolder stateHolder = new StateHolder();

    public static StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * A book was opened: its state starts over.
     */
    public static void reset() {
        stateHolder = new StateHolder();
    }
}
