/*
 * Single-method callback kept per topic in TopicManager's listener lists.
 */
package org.eclipse.paho.mqttv5.client.topic

/**
 * 主题消息监听
 */
fun interface ITopicListener {

    fun onMessage(msgId: String?, message: String?, messageType: Int, contentType: Int)
}
