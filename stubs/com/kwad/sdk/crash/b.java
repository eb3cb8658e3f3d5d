// Stand-in for the Kuaishou ad SDK's crash reporter, the target of the app's KsAdInitHook (the SDK is not shipped; it reports nothing).
package com.kwad.sdk.crash;

public class b {
    public static void HR() {
    }

    public static void a(c crashParam) {
    }
}
