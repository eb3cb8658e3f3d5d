/*
 * Swaps the activity-service object that the framework caches in an android.util.Singleton holder
 * for a java.lang.reflect.Proxy. The proxy's handler wraps the original, so this process's calls
 * to that service first reach ActivityClientHandler, ActivityTaskManagerHandler or
 * ActivityManagerHandler. hook() picks the targets by SDK level. Each successful hook method
 * records the holder, the field and the original object, so unhook() can write the original back.
 * Any failure in a hook method is caught and logged, and the cached object is only replaced at the
 * last step.
 */
package com.dj.cihuai.hook;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dj.cihuai.proxy.ActivityClientHandler;
import com.dj.cihuai.proxy.ActivityManagerHandler;
import com.dj.cihuai.proxy.ActivityTaskManagerHandler;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * 挂钩管理器
 */
public class HookManager {
    private static final String TAG = "HookManager";

    /**
     * Static and checked by hook(), so repeated hook() calls install nothing more until unhook()
     * clears it.
     */
    private static boolean hooked;
    /**
     * The holder, original object and field come from the most recent successful hook method;
     * unhook() writes originalObject back into hookedField on hostTarget.
     */
    private Object hostTarget;
    private Object originalObject;
    private Field hookedField;

    private HookManager() {
    }

    public static HookManager getInstance() {
        return Holder.INSTANCE;
    }

    @SuppressLint("BlockedPrivateApi")
    private void hookActivityClient() {
        try {
            // 获取 ActivityClient 和 INTERFACE_SINGLETON
            Class<?> activityClientClz = Class.forName("android.app.ActivityClient");
            Field iActivityClientSingletonField = activityClientClz.getDeclaredField("INTERFACE_SINGLETON");
            // INTERFACE_SINGLETON is static, so it is read with a null receiver.
            iActivityClientSingletonField.setAccessible(true);
            // ActivityClient.IActivityClientSingleton
            Object iActivityClientSingleton = iActivityClientSingletonField.get(null);

            // 获取 ActivityClient.mKnownInstance
            Field mKnownInstanceField = iActivityClientSingleton.getClass().getDeclaredField("mKnownInstance");
            mKnownInstanceField.setAccessible(true);
            Object mKnownInstance = mKnownInstanceField.get(iActivityClientSingleton);
            // If mKnownInstance holds no object yet, the value is read from the Singleton base
            // class's mInstance field instead. If that is null too, mKnownInstance.getClass()
            // below throws and the catch only logs it.
            if (mKnownInstance == null) {
                Class<?> clz = Class.forName("android.util.Singleton");
                Field mInstanceField = clz.getDeclaredField("mInstance");
                mInstanceField.setAccessible(true);
                mKnownInstance = mInstanceField.get(iActivityClientSingleton);
            }
            // 注入代理对象
            mKnownInstanceField.set(iActivityClientSingleton, Proxy.newProxyInstance(activityClientClz.getClassLoader(), mKnownInstance.getClass().getInterfaces(), new ActivityClientHandler(mKnownInstance)));

            // The proxy was written into mKnownInstance, so that is the field unhook() has to
            // reset on this holder.
            hookedField = mKnownInstanceField;
            hostTarget = iActivityClientSingleton;
            originalObject = mKnownInstance;
            LOG.D(TAG, "hook Activity Client Controller success");
        } catch (Throwable e) {
            LOG.D(TAG, "hook Activity Client Controller fail >>" + e.getMessage());
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    private void hookActivityManager() {
        try {
            Field field;
            // From Android O the holder is ActivityManager.IActivityManagerSingleton. Earlier
            // releases keep it in ActivityManagerNative.gDefault. Both are android.util.Singleton
            // objects whose mInstance is replaced below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> clazz = Class.forName("android.app.ActivityManager");
                field = clazz.getDeclaredField("IActivityManagerSingleton");
            } else {
                Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
                field = clazz.getDeclaredField("gDefault");
            }
            field.setAccessible(true);
            // 对于该对象来说，此field可以是static，所以传null
            Object singleton = field.get(null);
            Class<?> singletonClazz = Class.forName("android.util.Singleton");
            Field mInstanceField = singletonClazz.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            // ams 或者 gDefaultAm
            // 这里就通过反射拿到了 Singleton 对象的 mInstance，也就是 ams 对象，或者是 gDefaultAm 对象，接下来要创建 ams 的代理对象
            Object mInstance = mInstanceField.get(singleton);
            // 动态代理就要去拦截接口方法, 获取 ams 要实现的接口
            Object proxyInstance = Proxy.newProxyInstance(mInstance.getClass().getClassLoader()
                    , mInstance.getClass().getInterfaces()
                    , new ActivityManagerHandler(mInstance));
            // 将 ams 对象替换为代理对象
            mInstanceField.set(singleton, proxyInstance);

            // Recorded only after the proxy is in place, so unhook() never restores a target that
            // was not replaced.
            hookedField = mInstanceField;
            hostTarget = singleton;
            originalObject = mInstance;
            LOG.D(TAG, "hook activity manager success");
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.D(TAG, "hook activity manager fail >> " + e.getMessage());
        }

    }

    @SuppressLint("PrivateApi")
    private void hookActivityTaskManager() {
        try {
            // 目标对象的单例对象，接下来就是替换掉 IActivityTaskManagerSingleton 的 mInstance
            Field iActivityTaskManagerSingletonField = Class.forName("android.app.ActivityTaskManager").getDeclaredField("IActivityTaskManagerSingleton");
            iActivityTaskManagerSingletonField.setAccessible(true);
            Object iActivityTaskManagerSingleton = iActivityTaskManagerSingletonField.get(null);
            // 从 IActivityTaskManagerSingleton 中获取它的 mInstance, 它是原本的 IActivityTaskManager
            Class<?> singletonClass = Class.forName("android.util.Singleton");
            Field mInstanceField = singletonClass.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            // mInstance is read directly rather than through Singleton.get(). If the singleton has
            // not created its instance yet, the value is null and getClass() below throws into the
            // catch.
            Object mInstance = mInstanceField.get(iActivityTaskManagerSingleton);
            // 创建IActivityTaskManager.Stub的代理类
            Object proxyInstance = Proxy.newProxyInstance(mInstance.getClass().getClassLoader()
                    , mInstance.getClass().getInterfaces()
                    , new ActivityTaskManagerHandler(mInstance));
            // 修改mInstance为代理类
            mInstanceField.set(iActivityTaskManagerSingleton, proxyInstance);

            hookedField = mInstanceField;
            hostTarget = iActivityTaskManagerSingleton;
            originalObject = mInstance;
            LOG.D(TAG, "hook activity task manager success");
        } catch (Throwable e) {
            LOG.E(TAG, "hook activity task manager fail >> " + e.getMessage());
        }
    }


    /**
     * SDK S and above hooks ActivityClient and then ActivityTaskManager; Q and R hook only
     * ActivityTaskManager; older releases hook ActivityManager. Example: on SDK 30 only
     * hookActivityTaskManager() runs.
     */
    public void hook() {
        if (hooked) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Hook ActivityClient和ActivityTaskManager
            hookActivityClient();
            hookActivityTaskManager();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Hook ActivityTaskManager
            hookActivityTaskManager();
        } else {
            // Hook ActivityManager
            hookActivityManager();
        }

        // The flag is set even when a hook method caught an exception, so later hook() calls do
        // not retry a failed attempt.
        hooked = true;
    }

    /**
     * The flag is cleared before restoring, so hook() can run again even if the restore fails. If
     * no hook method ever succeeded, hookedField is null; set() then throws a
     * NullPointerException, which is logged.
     */
    public void unhook() {
        hooked = false;
        try {
            hookedField.set(hostTarget, originalObject);
            LOG.D(TAG, "un hook success");
        } catch (Throwable e) {
            LOG.D(TAG, "un hook fail >>" + e.getMessage());
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, and JVM class
     * initialization ensures only one is built across threads.
     */
    private static class Holder {
        private static final HookManager INSTANCE = new HookManager();
    }

}
