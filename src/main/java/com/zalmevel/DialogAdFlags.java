package com.zalmevel;

/**
 * State shared by the dialog hooks: whether a dialog now covers the reading page (the reading
 * page's mid-draw ad waits while it does).
 */
public class DialogAdFlags {

    public static volatile boolean dialogMidDrawAdShown = false;
}
