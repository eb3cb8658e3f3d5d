// Stand-in for the logger of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.logger;

import android.util.Log;

public class NHLogger {
    public static void sendException(Throwable throwable) {
        Log.w("NHLogger", throwable);
    }
}
