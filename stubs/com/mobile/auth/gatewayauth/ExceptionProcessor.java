// Stand-in for the carrier one-click sign-in SDK's exception sink (the SDK is not shipped): it prints the exception.
package com.mobile.auth.gatewayauth;

public class ExceptionProcessor {
    public static void processException(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
