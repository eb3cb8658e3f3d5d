/*
 * Proxy for the common module; it adds nothing beyond its module id.
 */
package com.torbedor.iReader.module.proxy;

/**
 * 公共模块（pluginwebdiff_djcommon）的代理
 */
public class CommonProxy extends Proxy {

    public static final String MODULE_ID = "pluginwebdiff_djcommon";

    public CommonProxy() {
        super(MODULE_ID);
    }
}
