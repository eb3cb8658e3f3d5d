package com.torbedor.iReader.plugin.service;

import android.content.Context;
import android.content.Intent;

/**
 * 启动、绑定、停止 Service 时的路由：插件里的 Service 要交给宿主代为启动。本程序不带插件，
 * 所以每个 Service 都是宿主自己的，Intent 原样返回。
 */
public class PluginServiceRouter {

    private PluginServiceRouter() {
    }

    /**
     * @return 真正要交给系统的 Intent
     */
    public static Intent resolveIntent(Context context, Intent service) {
        return service;
    }
}
