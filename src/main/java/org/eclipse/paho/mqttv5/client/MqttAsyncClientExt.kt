/*
 * isConnecting reads the client's comms, while pingSender and stopReconnectCycle look up a private
 * member by reflection on every use.
 */
package org.eclipse.paho.mqttv5.client

/*
 * MqttAsyncClient 未公开的状态与操作：连接中状态取自 comms，ping 发送器与停止重连由反射调用
 */

val MqttAsyncClient.isConnecting: Boolean
    get() = comms.isConnecting

val MqttAsyncClient.pingSender: HandlerPingSender
    get() = MqttAsyncClient::class.java.getDeclaredField("pingSender").let {
        it.isAccessible = true
        // Throws ClassCastException if the client holds another MqttPingSender type.
        it.get(this) as HandlerPingSender
    }

fun MqttAsyncClient.stopReconnectCycle() {
    MqttAsyncClient::class.java.getDeclaredMethod("stopReconnectCycle").let {
        it.isAccessible = true
        it.invoke(this)
    }
}
