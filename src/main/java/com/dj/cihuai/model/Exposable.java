package com.dj.cihuai.model;

/**
 * A shelf view that reports its exposure (being seen) once it is on screen.
 */
public interface Exposable {

    /** Reports the exposure now if the view is on screen. */
    default void expose() {
    }

    /** Forgets the last exposure, so the next one is reported again. */
    default void resetExposure() {
    }
}
