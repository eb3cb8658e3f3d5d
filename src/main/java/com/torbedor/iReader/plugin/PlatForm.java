/*
 * Gives plugins the host's application context through the IPlatform interface, tagged with the
 * plugin name it was made for. It is Serializable, and the context is looked up from APP on each
 * call rather than kept in a field, so only the name is part of the serialized state.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;

import java.io.Serializable;

/**
 * 插件运行时能拿到的主程序环境
 */
public class PlatForm implements IPlatform, Serializable {

    private static final long serialVersionUID = 1L;

    private final String mPluginName;

    public PlatForm(String pluginName) {
        mPluginName = pluginName;
    }

    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public Context getAPPContext() {
        return APP.getAppContext();
    }
}
