/*
 * Top-level platform settings: the app and platform IDs, production and sandbox API base URLs, a
 * module key, and a plugin route builder.
 */
package com.torbedor.app

import com.torbedor.iReader.app.Device

/**
 * 获取正式平台ID
 */
val PLATFORM_APP_ID
    get() = Device.APP_ID_FORMAL

const val PLATFORM_ID = "501656" //平台id
val URL_PHP: String
    get() = "https://api.service.example"
val URL_PHP_SANDBOX: String
    get() = "https://api-sandbox.service.example"
const val MODULE_EVA = "eva" //EVA模块标识
/**
 * For example, pluginRoute("eva") returns "/plugin/eva".
 */
fun pluginRoute(pluginName: String): String {
    return "/plugin/$pluginName"
}
