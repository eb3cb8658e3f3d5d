// Stand-in for the UBiX ad SDK's image value (the SDK is not shipped).
package com.ubix.ssp.open.nativee;

public interface UBiXImage {
    String getUrl();
}
