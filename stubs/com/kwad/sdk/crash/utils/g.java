// Stand-in for the Kuaishou ad SDK's crash filter, the target of the app's KsAdInitHook (the SDK is not shipped; it catches nothing).
package com.kwad.sdk.crash.utils;

import com.kwad.sdk.crash.model.b;

public class g {
    public static boolean a(b crashInfo) {
        return false;
    }

    public static boolean b(b crashInfo) {
        return false;
    }
}
