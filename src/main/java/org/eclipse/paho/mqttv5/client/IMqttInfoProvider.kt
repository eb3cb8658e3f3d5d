/*
 * Supplies the client id, user name and password used to connect to MQTT.
 */
package org.eclipse.paho.mqttv5.client

/**
 * 提供 MQTT 连接所需的身份信息
 */
interface IMqttInfoProvider {

    fun clientId(): String

    fun username(): String

    fun password(): String
}
