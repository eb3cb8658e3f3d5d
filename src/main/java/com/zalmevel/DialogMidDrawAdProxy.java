package com.zalmevel;

/**
 * State of the dialog hooks about the reading page: whether the read-end ad was shown when a
 * dialog opened over it.
 */
public class DialogMidDrawAdProxy {

    public static volatile boolean isAdReadEndShown = false;
}
