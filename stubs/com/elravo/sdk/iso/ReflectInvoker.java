// Stand-in for the reflection helper of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.iso;

import java.lang.reflect.Method;

public class ReflectInvoker {
    public static Object invokeForObject(Object target, Object[] args, String className, String methodName, String signature) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static void invokeVoid(Object target, Object[] args, String className, String methodName, String signature) {
        invokeForObject(target, args, className, methodName, signature);
    }

    public static Object invokeForString(Object target, Object[] args, String className, String methodName, String signature) {
        Object result = invokeForObject(target, args, className, methodName, signature);
        return result instanceof String ? result : null;
    }
}
