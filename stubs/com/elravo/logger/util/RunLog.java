// Stand-in for the run log of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.logger.util;

import android.util.Log;

public class RunLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
