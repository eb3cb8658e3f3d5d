/*
 * DexClassLoader subclass that only forwards the dex path, the optimized-output directory, the
 * native library path and the parent loader to the platform loader.
 */
package com.torbedor.iReader.plugin;

import dalvik.system.DexClassLoader;

/**
 * 合并了插件 dex 的类加载器
 */
public class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }
}
