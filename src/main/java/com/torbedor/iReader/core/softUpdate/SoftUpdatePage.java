package com.torbedor.iReader.core.softUpdate;

/**
 * A page that may show the update popup; true when it shows it only for a forced update.
 */
public interface SoftUpdatePage {
    boolean showUpdateOnlyForce();
}
