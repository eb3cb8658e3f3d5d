// Stand-in for the service registry; no subscribe handler is registered of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.service;

import com.elravo.sdk.business.subscribe.SubscribeHandler;

public class ServiceRegistry {
    private static final ServiceRegistry sInstance = new ServiceRegistry();
    private SubscribeHandler subscribeHandler;

    public static ServiceRegistry getInstance() {
        return sInstance;
    }

    public SubscribeHandler getSubscribeHandler() {
        return subscribeHandler;
    }
}
