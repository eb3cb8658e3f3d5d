// Stand-in for the ByteDance service locator: it hands out no-op services (no remote config ever arrives).
package com.bytedance.news.common.service.manager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    /** A proxy whose methods do nothing and return null/0/false. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = sServices.get(type);
        if (service == null) {
            service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Class<?> r = method.getReturnType();
                if (r == boolean.class) return false;
                if (r.isPrimitive() && r != void.class) return r == char.class ? (Object) '\0' : (Object) 0;
                return null;
            });
            sServices.put(type, service);
        }
        return (T) service;
    }
}
