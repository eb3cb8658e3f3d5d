package com.dj.cihuai.proxy;

import com.dj.cihuai.hook.ActivityHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands between the app and the activity client (IActivityClient): each call is shown to ActivityHook first (it looks at
 * activity starts), then goes to the real object unchanged.
 */
public class ActivityClientHandler implements InvocationHandler {

    private final Object target;

    public ActivityClientHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            ActivityHook.intercept(method.getName(), args);
        } catch (Throwable t) {
            // looking at the call must never break it
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
