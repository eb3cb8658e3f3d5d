// Stand-in for the MSA device-id (OAID) SDK: it accepts no certificate and answers "not supported" through the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20220420;

    /** The result was delivered to the listener during the call. */
    public static final int INIT_INFO_RESULT_OK = 1008610;

    private static long sGlobalTimeout;

    /** There is no licence check here to pass, so no certificate is accepted. */
    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        sGlobalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean logOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.onSupport(new IdSupplierImpl());
        }
        return INIT_INFO_RESULT_OK;
    }
}
