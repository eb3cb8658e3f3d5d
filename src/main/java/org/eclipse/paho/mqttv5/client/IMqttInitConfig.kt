/*
 * Read-only MQTT setup values, copied from a Builder when build() runs. The Builder's defaults are
 * automatic reconnect and clean start on, a connection timeout of 30 and a keep-alive interval of
 * 60. It also starts with no server URI, no headers and a CommonInfoProvider for identity.
 */
package org.eclipse.paho.mqttv5.client

import org.eclipse.paho.mqttv5.client.provider.CommonInfoProvider

/**
 * MQTT 初始化配置，由 [Builder] 构建
 *
 * serverURI 为空时由调用方按 isTest 选择默认地址
 */
class IMqttInitConfig private constructor(builder: Builder) {

    val serverURI: String? = builder.serverURI
    val isTest: Boolean = builder.isTest
    val mqttInfoProvider: IMqttInfoProvider = builder.mqttInfoProvider
    val isAutomaticReconnect: Boolean = builder.isAutomaticReconnect
    val customWebSocketHeaders: Map<String, String>? = builder.customWebSocketHeaders
    val isCleanStart: Boolean = builder.isCleanStart
    val connectionTimeout: Int = builder.connectionTimeout
    val keepAliveInterval: Int = builder.keepAliveInterval

    /**
     * Only the headers and the test flag have public setters; the other fields are internal, so
     * code outside this module builds with their defaults.
     */
    class Builder {
        internal var serverURI: String? = null
        internal var isTest: Boolean = false
        internal var mqttInfoProvider: IMqttInfoProvider = CommonInfoProvider()
        internal var isAutomaticReconnect: Boolean = true
        internal var customWebSocketHeaders: Map<String, String>? = null
        internal var isCleanStart: Boolean = true
        internal var connectionTimeout: Int = 30
        internal var keepAliveInterval: Int = 60

        fun setCustomWebSocketHeaders(headers: Map<String, String>?): Builder {
            customWebSocketHeaders = headers
            return this
        }

        fun setTest(test: Boolean): Builder {
            isTest = test
            return this
        }

        fun build(): IMqttInitConfig = IMqttInitConfig(this)
    }
}
