package com.torbedor.iReader.View.box.listener;

/**
 * A view that covers its content in night mode and can fade the cover in or out.
 */
public interface NightAnimationInterface {

    /**
     * Fades the night cover in (true, to night) or out (false, to day).
     */
    void startNightAnim(boolean isNight);
}
