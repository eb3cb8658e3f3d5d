// Stand-in for the Kuaishou ad SDK's ad loader (the SDK is not shipped; no ad is ever filled).
package com.kwad.sdk.api;

public interface KsLoadManager {
}
