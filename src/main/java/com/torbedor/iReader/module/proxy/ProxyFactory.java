/*
 * Factory for module proxies. createProxy returns null for every class, so callers take their
 * no-module branch.
 */
package com.torbedor.iReader.module.proxy;

/**
 * 插件模块代理的工厂。代理只为已装载的插件模块创建；本构建不装载插件（广告模块、公共模块都不在），
 * 所以调用方拿到null，走各自“没有模块”的分支。
 */
public class ProxyFactory {

    private ProxyFactory() {
    }

    /**
     * @return 模块的代理；模块所在的插件未装载时为null
     */
    public static <T extends Proxy> T createProxy(Class<T> clazz) {
        return null;
    }
}
