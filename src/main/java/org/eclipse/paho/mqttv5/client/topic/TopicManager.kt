/*
 * Process-wide registry that maps each topic name to a Topic holding its QoS and listeners.
 * subscribe creates the entry on first use, adds the listener unless it is already listed, and
 * returns the entry so callers get the topic and QoS to subscribe with.
 */
package org.eclipse.paho.mqttv5.client.topic

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 主题管理：记录每个主题及其监听，订阅时返回该主题的订阅信息（主题与 qos）
 */
class TopicManager private constructor() {

    class Topic(val topic: String, val qos: Int) {
        val listeners: MutableList<ITopicListener> = CopyOnWriteArrayList()
    }

    private val topics = ConcurrentHashMap<String, Topic>()

    /**
     * @return 主题的订阅信息；主题为空或监听为空时返回 null
     */
    fun subscribe(topic: String?, listener: ITopicListener?): Topic? {
        if (topic.isNullOrEmpty() || listener == null) {
            return null
        }
        // A new topic always gets QoS 1, and an existing one keeps its entry and listeners.
        val entry = topics.getOrPut(topic) { Topic(topic, DEFAULT_QOS) }
        if (!entry.listeners.contains(listener)) {
            entry.listeners.add(listener)
        }
        return entry
    }

    companion object {
        private const val DEFAULT_QOS = 1

        private val sInstance by lazy { TopicManager() }

        @JvmStatic
        fun getInstance(): TopicManager = sInstance
    }
}
