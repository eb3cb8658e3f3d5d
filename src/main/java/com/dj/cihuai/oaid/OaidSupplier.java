package com.dj.cihuai.oaid;

/**
 * Gives the device's OAID to the parts of the app that may use it.
 */
public interface OaidSupplier {

    String getOaid();

    boolean isCanUseOaid();
}
