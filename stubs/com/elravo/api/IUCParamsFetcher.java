// Stand-in for the UC-params fetcher the app may give of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.api;

public interface IUCParamsFetcher {
    String getUCParams(String placementId, String content, boolean isHttps);
}
