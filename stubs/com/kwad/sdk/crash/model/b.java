// Stand-in for a crash-info type of the Kuaishou ad SDK, named by a lancet hook (the SDK is not shipped).
package com.kwad.sdk.crash.model;

public class b {
}
