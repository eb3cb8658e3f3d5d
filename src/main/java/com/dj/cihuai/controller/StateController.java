package com.dj.cihuai.controller;

/**
 * Drives the CPU monitor's detector states: the state a monitor enters is handed this controller
 * to schedule its sampling.
 */
public class StateController {

    private volatile Object currentState;

    /** Records the state the monitor is in now. */
    public void onStateEntered(Object state) {
        currentState = state;
    }
}
