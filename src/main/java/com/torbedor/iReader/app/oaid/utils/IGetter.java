package com.torbedor.iReader.app.oaid.utils;

/**
 * Result of reading the OAID from a vendor's id service.
 */
public interface IGetter {

    void onOAIDGetComplete(String source, String oaid);

    void onOAIDGetError(String source, Exception e);
}
