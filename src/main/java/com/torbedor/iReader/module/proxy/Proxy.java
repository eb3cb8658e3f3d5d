/*
 * Base class for module proxies. It holds the module id fixed at construction and a binder field
 * that subclasses may set. transact returns null for every command and never invokes its callback.
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;
import android.os.IBinder;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * 宿主访问插件模块的代理。模块的实现在插件里，插件装载后通过 binder 与宿主通信；
 * 本构建不装载任何插件，代理没有 binder，所有命令都没有结果。
 */
public class Proxy {

    private final String mModuleId;

    protected IBinder mBinder;

    protected Proxy(String moduleId) {
        mModuleId = moduleId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    /**
     * 插件模块的 binder，插件未装载时为null
     */
    public IBinder getBinder() {
        return mBinder;
    }

    /**
     * 以 transact_command 指定命令与模块通信，模块未装载时返回null
     */
    public Bundle transact(Bundle params, Callback callback) {
        return null;
    }
}
