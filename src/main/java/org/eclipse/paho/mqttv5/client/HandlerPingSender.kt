/*
 * Runs the MQTT client's activity check from a delayed task on the main thread's Handler. start
 * posts the task after the client's keep-alive value, schedule replaces any pending post, and stop
 * removes it. The scheduled flag mirrors whether a post is pending and is cleared when the task
 * runs.
 */
package org.eclipse.paho.mqttv5.client

import android.os.Handler
import android.os.Looper
import org.eclipse.paho.mqttv5.client.internal.ClientComms

/**
 * 以主线程 Handler 定时发送 ping 的 [MqttPingSender]，可查询当前是否有待发的 ping
 */
class HandlerPingSender : MqttPingSender {

    private val handler = Handler(Looper.getMainLooper())
    private var comms: ClientComms? = null

    @Volatile
    private var scheduled = false

    private val pingTask = Runnable {
        scheduled = false
        comms?.checkForActivity()
    }

    override fun init(comms: ClientComms) {
        this.comms = comms
    }

    override fun start() {
        schedule(comms?.keepAlive ?: return)
    }

    override fun stop() {
        handler.removeCallbacks(pingTask)
        scheduled = false
    }

    override fun schedule(delayInMilliseconds: Long) {
        handler.removeCallbacks(pingTask)
        scheduled = true
        handler.postDelayed(pingTask, delayInMilliseconds)
    }

    fun hasScheduled(): Boolean = scheduled
}
