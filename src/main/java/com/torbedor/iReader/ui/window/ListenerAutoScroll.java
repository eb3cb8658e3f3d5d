package com.torbedor.iReader.ui.window;

/**
 * Auto-scroll panel callbacks.
 */
public interface ListenerAutoScroll {

    /**
     * @param speed     the speed now shown
     * @param direction 1 faster, -1 slower
     */
    void changeSpeed(int speed, int direction);

    /**
     * Pause or go on; byClick is true when the run button was tapped.
     */
    void changeScrollStatus(boolean byClick);
}
