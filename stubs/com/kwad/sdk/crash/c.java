// Stand-in for a crash-report parameter type of the Kuaishou ad SDK, named by a lancet hook (the SDK is not shipped).
package com.kwad.sdk.crash;

public class c {
}
