/*
 * Builds an MQTT connection setup from app and device data, opens one shared MqttAsyncClient on a
 * coroutine, and keeps it alive with a repeating 20-second check on the main thread plus checks
 * when an activity starts or resumes. Control runs from init2schedule or init to
 * connectAndRegister, which stores the config. connectMQTT2Thread then validates it with isLegal
 * and launches connectMQTTInner, whose client callbacks clear isConnecting and re-arm the check.
 * All state (config, client, connecting flag, lifecycle callbacks) is static in the companion.
 * Nothing connects or subscribes until init has stored a config, and close clears it again.
 */
package org.eclipse.paho.mqttv5.client

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.torbedor.iReader.DB.SPHelperCommon
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.APPInitConfig
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.proxy.CommonProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.sls.tech.MqttTechTrack
import com.torbedor.utils.DoElse
import com.torbedor.utils.Else
import com.torbedor.utils.NotDoElse

import java.util.HashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.eclipse.paho.mqttv5.client.topic.ITopicListener
import org.eclipse.paho.mqttv5.client.topic.TopicManager
import org.eclipse.paho.mqttv5.common.AppUtil
import org.eclipse.paho.mqttv5.common.CommonActivityLifecycleCallbacks
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.packet.MqttProperties

/**
 * MQTT 封装统一入口
 *
 */
class MqttHelper {

    /**
     * Holding every field here means the process has one client, one config and one check loop,
     * whichever caller reaches them.
     */
    companion object {

        const val TAG = "MQTT_Helper"

        // 文本
        const val TYPE_TEXT = 101

        // 直接执行 APP 命令
        const val TYPE_COMMAND = 102

        /**
         * The only message code sHandler handles; it is posted and removed only by the two
         * schedule methods.
         */
        private const val MSG_CHECK_CONNECT = 22528

        private const val TYPE_DEFAULT = 0

        /**
         * Set by connectAndRegister and cleared by close. isLegal rejects a null value, so no
         * connect attempt runs before init or after close.
         */
        @Volatile
        private var sMqttInitConfig: IMqttInitConfig? = null

        /**
         * Guard against overlapping connect attempts from the poll, lifecycle, subscribe and init
         * paths. startConnect sets it at the start of connectMQTTInner, and endConnect clears it
         * in each client callback, the connect listener, the catch block and isMQTTConnectOK.
         */
        @Volatile
        private var isConnecting: Boolean = false

        private var sLifecycleCallbacks: CommonActivityLifecycleCallbacks? = null

        /**
         * Logs exceptions thrown inside coroutines launched here, instead of leaving them to the
         * default uncaught handler.
         */
        private val sExceptionHandler by lazy {
            CoroutineExceptionHandler { _, e ->
                LOG.e(e)
            }
        }

        /**
         * Created once in connectMQTTInner when null and then reused by every later attempt. Only
         * close sets it back to null, so switchAccount gets a fresh client with the current
         * clientId.
         */
        @Volatile
        private var sMqttAsyncClient: MqttAsyncClient? = null

        /**
         * Bound to the main looper, so checks start on the main thread. Each MSG_CHECK_CONNECT
         * calls scheduleCheckMqttConnectAndNow, which posts the next message 20 s later, so the
         * loop keeps itself going. After close the loop still fires, but isLegal fails on the null
         * config and no connect is made.
         */
        private val sHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_CHECK_CONNECT -> {
                        LOG.D(TAG, "handleMessage: 间隔20秒, start checkMqttConnect")
                        scheduleCheckMqttConnectAndNow()
                    }
                }
            }
        }

        /**
         * init 方法被调用前（执行相关 init 方法，开启链接服务），MQTT 长连接服务不会被开启
         */
        fun init2schedule() {
            LOG.D(TAG, "init: init2schedule: 开启初始化")
            // Below API 24 it returns before init, so neither the connection nor the poll is ever
            // started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.D(TAG, "init: android7.0 以下不支持")
                return
            }
            init()
            // init has already launched the first connect attempt; this only arms the first
            // delayed check.
            scheduleCheckMqttConnect("长连接配置开启，开启定时轮训")
        }

        /**
         * 设置 MQTT 的 clientId
         * @param clientId 开启长连接必要项
         */
        fun setClientId(clientId: String?) {
            // Does nothing when no client exists yet, which is before the first connect attempt or
            // after close.
            sMqttAsyncClient?.setClientId(clientId)
        }

        /**
         * 初始化 MQTT
         */
        fun init() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.D(TAG, "init: android7.0 以下不支持")
                return
            }
            // Tech event reporting is on for debuggable builds and for the two listed channel ids,
            // and off for everything else.
            if (PluginRely.isDebuggable() || Device.CUSTOMER_ID.equals("124301") || Device.CUSTOMER_ID.equals("131131")) {
                MqttTechTrack().setReportEnable(true)
            } else {
                MqttTechTrack().setReportEnable(false)
            }
            // A config is built and a connection started only when this returns true; otherwise
            // nothing is stored and no client is created.
            val connect = APPInitConfig.isConnect()
            val result: Else = if (connect) {
                val builder = IMqttInitConfig.Builder()
                // 额外的 Header
                val customWebSocketHeaders = HashMap<String, String>().apply {
                    // These headers travel with the WebSocket handshake; connectMQTTInner copies
                    // them onto the built options.
                    this.put("X-Version-Id", Device.APP_UPDATE_VERSION)
                    this.put("X-Channel-Id", Device.CUSTOMER_ID)
                    this.put("X-Pkg-Name", "com.dj.cihuai")
                    this.put("X-Version-Code", DeviceInfor.getAppVersionCode(APP.getAppContext()).toString())
                    this.put("X-App-Id", Device.APP_ID_FORMAL)
                }
                LOG.D(TAG, "init: 长连接参数， $customWebSocketHeaders")
                builder.setCustomWebSocketHeaders(customWebSocketHeaders)
                // The test flag decides which default endpoint connectMQTTInner uses when the
                // config has no serverURI.
                builder.setTest(PluginRely.isDebuggable())
                val mqttInitConfig = builder.build()
                connectAndRegister(mqttInitConfig)
                NotDoElse(connect)
            } else {
                DoElse(connect)
            }
            result.elseLet {
            }
        }

        /**
         * 连接 MQTT 服务，并且注册相关生命周期
         */
        private fun connectAndRegister(mqttInitConfig: IMqttInitConfig) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.D(TAG, "init: android7.0 以下不支持")
                return
            }
            LOG.D(TAG, "init: start initialization")
            // The config must be stored before the connect call, because isLegal and
            // connectMQTTInner read it from this field.
            this.sMqttInitConfig = mqttInitConfig

            // TODO: 启动。应该在哪个线程开始？
            connectMQTT2Thread()
            // Runs right after the coroutine is launched, not after it finishes, so activity
            // checks may start while the first attempt is still in flight.
            registerCallback()
        }

        /**
         * 初始化启动连接 mqtt
         *
         * 此方法不能直接外部调用
         */
        fun connectMQTT2Thread() {
            // Validation runs on the caller's thread; only the connect work moves to a GlobalScope
            // coroutine.
            val legal = isLegal()
            if (legal) {
                GlobalScope.launch(sExceptionHandler) {
                    // 尝试创建 MqttAsyncClient 对象
                    connectMQTTInner()
                }
                NotDoElse(legal)
            } else {
                DoElse(legal)
            }
        }

        /**
         * 初始化连接 mqtt 的核心逻辑
         *
         * 此方法不能直接外部调用，只能通过 [connectMQTT2Thread] 来调用连接
         */
        private fun connectMQTTInner() {
            try {
                // Returning early leaves the flag set, so the attempt already in flight stays the
                // one that will clear it.
                if (isConnecting) {
                    LOG.D(TAG, "connectMQTTInner: 连接中，不再重复发起")
                    return
                }
                startConnect()
                // A null or empty configured URI falls back to the test or production endpoint,
                // chosen by isTest.
                var serverURI = sMqttInitConfig!!.serverURI
                if (serverURI == null || serverURI.isEmpty()) {
                    serverURI = if (sMqttInitConfig!!.isTest) {
                        "ws://mqtt-proxy.test.example/proxy/open/connect"
                    } else {
                        "wss://mqtt-proxy.example/proxy/open/connect"
                    }
                }
                LOG.D(TAG, "connectMQTTInner: serverURI sMqttInitConfig!!.serverURI " + sMqttInitConfig!!.serverURI)

                // clientId only matters when a new client is created below; a reused client keeps
                // the id it was built with.
                val clientId = sMqttInitConfig!!.mqttInfoProvider.clientId()
                LOG.D(TAG, "connectMQTTInner: start collecting j : " + sMqttInitConfig!!.mqttInfoProvider.username())
                // Options are rebuilt on every attempt, so the provider's current username and
                // password are used each time, while reconnect, clean start, timeout and
                // keep-alive come from the stored config.
                val optionsBuilder = MqttConnectionOptionsBuilder()
                    .serverURI(serverURI)
                    .automaticReconnect(sMqttInitConfig!!.isAutomaticReconnect) // 1. 设置自动重连
                    .cleanStart(sMqttInitConfig!!.isCleanStart)
                    .connectionTimeout(sMqttInitConfig!!.connectionTimeout)
                    .keepAliveInterval(sMqttInitConfig!!.keepAliveInterval)
                    .username(sMqttInitConfig!!.mqttInfoProvider.username())
                    .password(sMqttInitConfig!!.mqttInfoProvider.password().toByteArray())
                val options = optionsBuilder.build()
                options.customWebSocketHeaders = sMqttInitConfig!!.customWebSocketHeaders

                val techTrack = MqttTechTrack()
                techTrack.setStatus("connecting")
                techTrack.setMsg("开始实例化 mqttAsyncClient...")
                techTrack.setUrl(serverURI)
                // An event with status "connecting" and the chosen URL is reported on every
                // attempt, including retries.
                techTrack.reportMqttEvent(true)

                // The client is built only once, so the URI chosen on the first attempt stays with
                // it. HandlerPingSender is passed in for keep-alive pings.
                if (sMqttAsyncClient == null) {
                    val sender = HandlerPingSender()
                    // 修改检测断开连接方式
                    sMqttAsyncClient = MqttAsyncClient(serverURI, clientId, null, sender, null)
                }

                // The callback is set again on every attempt and replaces the previous one on the
                // shared client.
                sMqttAsyncClient!!.setCallback(object : MqttCallback {
                    override fun disconnected(disconnectResponse: MqttDisconnectResponse?) {
                        LOG.D(TAG, "disconnected: " + disconnectResponse?.reasonString)
                        // After a drop, the flag is cleared and the check is re-armed, so the poll
                        // can reconnect within about 20 s.
                        endConnect()
                        scheduleCheckMqttConnect("连接断开")

                        val techTrack = MqttTechTrack()
                        techTrack.setStatus("disconnected")
                        techTrack.setMsg(disconnectResponse?.reasonString)
                        techTrack.reportMqttEvent(true)
                    }

                    override fun mqttErrorOccurred(exception: MqttException?) {
                        LOG.D(TAG, "mqttErrorOccurred: case: ${exception?.cause}, code: ${exception?.reasonCode}， msg: ${exception?.message}")
                        endConnect()
                        scheduleCheckMqttConnect("连接异常")

                        val techTrack = MqttTechTrack()
                        techTrack.setStatus("error")
                        techTrack.setMsg(exception?.message)
                        techTrack.setLocalMsg("case: ${exception?.cause}, code: ${exception?.reasonCode}")
                        techTrack.reportMqttEvent(true)
                    }


                    override fun messageArrived(topic: String?, message: MqttMessage?) {
                        LOG.D(TAG, "messageArrived: topic：$topic message.payload: ${String(message!!.payload)}")
                    }

                    override fun deliveryComplete(token: IMqttToken?) {

                    }

                    // This also re-arms the 20 s check, so polling keeps running after a
                    // successful connect or reconnect.
                    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                        LOG.D(TAG, "connectComplete: reconnect: $reconnect, serverURI: $serverURI")
                        endConnect()
                        scheduleCheckMqttConnect("连接异常降级")

                        val techTrack = MqttTechTrack()
                        techTrack.setStatus("connect_complete")
                        techTrack.setMsg("serverURI: " + serverURI)
                        techTrack.setLocalMsg("reconnect: " + reconnect)
                        techTrack.reportMqttEvent(true)
                    }

                    override fun authPacketArrived(reasonCode: Int, properties: MqttProperties?) {

                    }
                })

                // connect is asynchronous. The listener clears the flag on success, and on failure
                // also re-arms the check and reports the cause.
                val token = sMqttAsyncClient!!.connect(options, null, object : MqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        LOG.D(TAG, "onSuccess: asyncActionToken: $asyncActionToken")
                        endConnect()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        LOG.e(exception)
                        endConnect()
                        scheduleCheckMqttConnect("连接失败")


                        val techTrack = MqttTechTrack()
                        techTrack.setStatus("connect_failure")
                        techTrack.setMsg(exception?.message)
                        techTrack.setLocalMsg(exception?.localizedMessage)
                        if (exception?.cause != null) {
                            techTrack.setCause(exception.cause.toString())
                        }
                        techTrack.reportMqttEvent(true)
                    }

                })

                LOG.D(TAG, "end connect ... ")

                // Blocks this coroutine's thread until the connect action ends. A failed connect
                // surfaces here as an exception and sends control to the catch block, so a failure
                // can also be reported from there.
                token.waitForCompletion()

                val payload = "发布的消息".toByteArray()
                val message = MqttMessage(payload)
                message.qos = 1
                sMqttAsyncClient!!.publish("发布的topic", message).waitForCompletion()
            } catch (e: Exception) {
                // Covers client construction, connect and wait errors. Clearing the flag and
                // re-arming the check lets the next poll try again.
                LOG.D(TAG, "connection msg: ${e.message}, loc: ${e.localizedMessage}, cause: ${e.cause}")
                endConnect()
                scheduleCheckMqttConnect("连接异常")

                val techTrack = MqttTechTrack()
                techTrack.setStatus("connect_exception")
                techTrack.setMsg(e.message)
                techTrack.setLocalMsg(e.localizedMessage)
                if (e.cause != null) {
                    techTrack.setCause(e.cause.toString())
                }
                techTrack.reportMqttEvent(true)
                LOG.e(e)
            }
        }

        /**
         * 订阅
         */
        fun subscribe(topic: String?, topicListener: ITopicListener?) {
            // Returns at once; subscribeInner may block its coroutine while it runs a full connect
            // attempt.
            GlobalScope.launch(sExceptionHandler) {
                subscribeInner(topic, topicListener)
            }
        }

        /**
         * 订阅广告更新主题，收到 COMMAND 类型消息时触发广告更新
         */
        fun subscribeAdUpdate() {
            // The topic is scoped by the formal app id.
            val topic = "${Device.APP_ID_FORMAL}/system/business"
            LOG.D(TAG, "开始订阅广告更新主题: $topic")
            subscribe(topic, ITopicListener { msgId, message, messageType, contentType ->
                LOG.D(TAG, "收到广告更新消息: $message")
                try {
                    // Only TYPE_COMMAND messages reach AdUtil; the catch keeps a parse failure
                    // from escaping the listener.
                    if (messageType == TYPE_COMMAND) {
                        LOG.D(TAG, "触发广告更新:msgId $msgId message  $message + messageType $messageType  contentType $contentType")
                        AdUtil.triggerAdUpdate(msgId, message, messageType, contentType)
                    } else {
                        LOG.D(TAG, "消息类型不是COMMAND，忽略处理")
                    }
                } catch (e: Exception) {
                    LOG.D(TAG, "解析广告更新消息失败: ${e.message}")
                    LOG.e(e)
                }
            })
        }

        /**
         * 订阅通用主题与全局弹窗主题
         */
        private fun subscribeCommon() {
            // Both topics are registered only with TopicManager; no broker subscribe call is made
            // here.
            val commonTopic = "${DeviceInfor.getApkPackageName()}/common/common"
            val dialogTopic = "${DeviceInfor.getApkPackageName()}/global/dialog"
            LOG.D(TAG, "开始订阅通用主题: $commonTopic")
            TopicManager.getInstance().subscribe(commonTopic, ITopicListener { _, message, _, _ ->
                LOG.D(TAG, "收到通用消息: $message")
            })
            // The dialog payload is saved under "SP_MQTT_DIALOG_DATA" before the transact call, so
            // the proxy reads it from shared preferences. When createProxy returns null, nothing
            // is stored.
            TopicManager.getInstance().subscribe(dialogTopic, ITopicListener { _, message, _, _ ->
                runCatching {
                    // 缓存弹窗数据并交给主模块解析
                    ProxyFactory.createProxy(CommonProxy::class.java)?.let { proxy ->
                        SPHelperCommon.getInstance().setString("SP_MQTT_DIALOG_DATA", message)
                        val bundle = Bundle()
                        bundle.putString("transact_command", "parse_mqtt_dialog_data")
                        proxy.transact(bundle, null)
                    } ?: Unit
                }.onFailure {
                    LOG.e(it)
                }
            })
        }

        /**
         * 内部订阅方法
         */
        private fun subscribeInner(topic: String?, topicListener: ITopicListener?) {
            LOG.D(TAG, "开始内部订阅: topic=$topic")
            // 先进行 MQTT TopicManager 处理
            TopicManager.getInstance().subscribe(topic, topicListener)?.apply {
                if (isMQTTConnectOK()) {
                    runCatching {
                        LOG.D(TAG, "MQTT已连接，执行订阅: topic=${this.topic}, qos=${this.qos}")
                        // A subscribe failure is only logged; the topic stays registered in
                        // TopicManager.
                        sMqttAsyncClient!!.subscribe(this.topic, this.qos)
                        LOG.D(TAG, "订阅成功: topic=${this.topic}")
                    }.onFailure {
                        LOG.D(TAG, "订阅失败: $it")
                        LOG.e(it)
                    }
                } else {
                    LOG.D(TAG, "MQTT未连接，尝试重新连接")
                    val legal = isLegal()
                    if (legal) {
                        // Called directly rather than through connectMQTT2Thread, because this
                        // already runs on a coroutine after isLegal has passed.
                        connectMQTTInner()
                        NotDoElse(legal)
                    } else {
                        DoElse(legal)
                    }
                }
            } ?: LOG.D(TAG, "TopicManager订阅返回null，订阅失败")
        }


        /**
         * 连接结束后，调用
         */
        private fun endConnect() {
            isConnecting = false
        }

        /**
         * 发起连接前，调用
         */
        private fun startConnect() {
            isConnecting = true
        }

        /**
         * 判断 MQTT 连接是否处于连接状态
         *
         * @return true - 已连接或正在连接；false - 未连接
         */
        private fun isMQTTConnectOK(): Boolean {
            // Returns true while the client is connecting, so callers do not start another
            // attempt. When the client is not connected, it clears the flag and stops the client's
            // own reconnect cycle, so the manual connect that follows runs alone.
            if (sMqttAsyncClient == null) {
                LOG.D(TAG, "isMQTTConnectOK: MqttAsyncClient is null, return false")
                return false
            }
            if (sMqttAsyncClient!!.isConnecting) {
                // 正在连接中,不做任何处理
                LOG.D(TAG, "isMQTTConnectOK: 正在连接中, 不再发起连接")
                return true
            }
            return if (!sMqttAsyncClient!!.isConnected) {
                // 未连接, 跳过
                endConnect()
                LOG.D(TAG, "isMQTTConnectOK: 未连接, 发起连接，并重置开关状态：" + isConnecting!!)
                runCatching {
                    sMqttAsyncClient!!.stopReconnectCycle()
                }.onFailure {
                    LOG.e(it)
                }
                false
            } else if (sMqttAsyncClient!!.isConnected) {
                // A connected client whose ping is not scheduled gets its keep-alive pinging
                // started again here.
                if (!sMqttAsyncClient!!.pingSender.hasScheduled()) {
                    LOG.D(TAG, "isMQTTConnectOK: (hasScheduled - false) 连接正常, 不再发起连接")
                    // 原因是 ping 没有开启，需要把 ping 给激活
                    sMqttAsyncClient!!.pingSender.start()
                } else {
                    LOG.D(TAG, "isMQTTConnectOK: (hasScheduled - true) 连接正常, 不再发起连接")
                }
                true
            } else {
                LOG.D(TAG, "isMQTTConnectOK: 连接状态未知, 尝试发起连接")
                false
            }
        }

        /**
         * 是否合法，合法说明 [MqttAsyncClient] 后续的工作可以运行
         */
        private fun isLegal(): Boolean {
            // Checks run in order: network, config, provider, then clientId, username and
            // password. The first one that fails returns false, and the provider values are read
            // fresh on each call.
            if (!Util.isNetWorkAvailable(APP.getAppContext())) {
                LOG.D(TAG, "connectMQTTInner: run: 应用网络无连接")
                return false
            }
            if (sMqttInitConfig == null) {
                LOG.D(TAG, "connectMQTTInner: Mqtt配置为空 -> IMqttInitConfig is null, return")
                return false
            }
            val mqttInfoProvider = sMqttInitConfig!!.mqttInfoProvider
            if (mqttInfoProvider == null) {
                LOG.D(TAG, "connectMQTTInner: Mqtt信息为空 -> IMqttInfoProvider is null, return")
                return false
            }
            if (TextUtils.isEmpty(mqttInfoProvider.clientId())) {
                LOG.D(TAG, "connectMQTTInner: clientId is null, return")
                return false
            }
            if (TextUtils.isEmpty(mqttInfoProvider.username())) {
                LOG.D(TAG, "connectMQTTInner: username is null, return")
                return false
            }
            if (TextUtils.isEmpty(mqttInfoProvider.password())) {
                LOG.D(TAG, "connectMQTTInner: token is null, return")
                return false
            }
            return true
        }

        /**
         * 注册页面生命周期监听
         */
        private fun registerCallback() {
            // Called on every connectAndRegister. The callbacks object is built only once, while
            // the registration call below runs each time.
            AppUtil.initDebug(IreaderApplication.getInstance())
            // 1. 注册生命周期
            if (sLifecycleCallbacks == null) {
                // Both onStart and onResume reset the 20 s timer and run an immediate check, so
                // returning to the app reconnects without waiting for the poll.
                sLifecycleCallbacks = object : CommonActivityLifecycleCallbacks() {
                    override fun onActivityStarted(activity: Activity) {
                        // 检测连接
                        LOG.D(TAG, "onActivityStarted: 页面监听【activity onStart】调用检测")
                        scheduleCheckMqttConnectAndNow()
                    }

                    override fun onActivityResumed(activity: Activity) {
                        // 检测连接
                        LOG.D(TAG, "onActivityResumed: 页面监听【activity onResume】调用检测")
                        scheduleCheckMqttConnectAndNow()
                    }

                }
            }

            IreaderApplication.getInstance().registerActivityLifecycleCallbacks(sLifecycleCallbacks)
        }

        /**
         * 取消页面监听，关闭长连接，再关线程
         */
        @JvmOverloads
        fun close(force: Boolean = false) {
            // Teardown order: unregister lifecycle callbacks, clear the config so pending checks
            // fail isLegal, disconnect and close the client, clear the flag, drop the client, then
            // cancel coroutines. An exception at any step skips the steps after it and is only
            // logged.
            runCatching {
                // 1. 取消生命周期
                sLifecycleCallbacks?.apply {
                    LOG.D(TAG, "close: 取消页面监听")
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(this@apply)
                }
                sLifecycleCallbacks = null
                // 2. 断开连接
                sMqttInitConfig = null
                sMqttAsyncClient?.apply {
                    disconnect()
                    // force is handed to the client's own close.
                    close(force)
                    // 尝试信息重置
                    endConnect()

                    LOG.D(TAG, "close: MqttAsyncClient，断开连接，关闭服务")
                } ?: kotlin.run {
                    LOG.D(TAG, "close: MqttAsyncClient对象为空，无需断开连接，关闭服务")
                }
                sMqttAsyncClient = null

                // 3. 取消协程
                GlobalScope.cancel()
            }.onFailure {
                LOG.e(it)
            }
        }

        /**
         * 处理检测
         *
         * @param key 业务解耦参数key方便查找世界线。。。
         */
        private fun scheduleCheckMqttConnect(key: String) {
            // 1. 移除之前全部的消息
            LOG.D(TAG, "scheduleCheckMqttConnect: $key，发送20S后重连消息")
            // Removing first keeps at most one pending check. For example, a disconnect at t=0 and
            // an error at t=5 s leave a single check at t=25 s.
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            // 2. 重新添加
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000)
        }

        private fun scheduleCheckMqttConnectAndNow() {
            // 1. 移除之前全部的消息
            LOG.D(TAG, "scheduleCheckMqttConnectAndNow: 发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            // 2. 重新添加
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000)
            // Unlike scheduleCheckMqttConnect, this also checks right away after re-arming the
            // timer.
            val legal = isLegal()
            if (legal) {
                // 立即判断
                GlobalScope.launch(sExceptionHandler) {
                    // When the connection is not OK, it waits 1.5 s and then connects. If another
                    // attempt started meanwhile, the isConnecting guard drops this one.
                    if (!isMQTTConnectOK()) {
                        delay(1500)
                        connectMQTTInner()
                    }
                }
                NotDoElse(legal)
            } else {
                DoElse(legal)
            }
        }

        /**
         * 切换账号
         * 仅在已完成初始化（配置信息不为空）时关闭当前连接并重新初始化
         */
        fun switchAccount() {
            // Without a stored config, init has never stored a connection setup and there is
            // nothing to switch.
            if (sMqttInitConfig == null) {
                LOG.D(TAG, "switchAccount: 配置信息为空，尚未发起初始化，信息无需切换")
                return
            }
            LOG.D(TAG, "switchAccount: start")
            // 1. 停止 MqttAsyncClient 服务
            close(true)
            // 2. 实例化 MqttAsyncClient
            init()
        }

    }

}
