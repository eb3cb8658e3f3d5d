/*
 * Runs the Honor push channel as one link in a chain of push agents. On app start it checks the
 * device, initializes the Honor client and asks for a push token. On any failure it hands over to
 * the next agent through changePushAgent. A valid token marks the agent ready, replays any start
 * or stop request that arrived earlier, and notifies MultiPushAgent and PushRegistrar. setCid
 * later sends the token to the server and records the outcome with MultiPushAgent.
 */
package com.torbedor.iReader.thirdplatform.push

import android.content.Context
import com.dj.cihuai.R
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.oaid.utils.OAIDRom
import com.torbedor.iReader.message.data.ActionCallback
import com.torbedor.iReader.tools.LOG

class HonorPushAgent() : PushAgent2() {
    companion object {
        const val TAG = "push_HonorPushAgent"
    }
    private var hasInitSuccess = false
    /**
     * Set when startPush or stopPush is called before a token exists, so the request can be
     * replayed once the token arrives; neither flag is cleared afterwards.
     */
    private var startWaiting = false
    private var stopWaiting = false
    private var token: String? = null

    /**
     * Builds an agent around a token that is already known, so onApplicationCreate returns at once
     * and setCid, startPush and stopPush act immediately.
     */
    constructor(pushToken: String) : this() {
        token = pushToken
        hasInitSuccess = true
    }

    override fun createNextAgent(): PushAgent2 {
        // Fallback order after Honor: a Xiaomi agent on Xiaomi ROMs, otherwise a Huawei agent.
        return if (OAIDRom.isXiaomi()) XiaomiPushAgent() else HuaweiPushAgent()
    }

    override fun onApplicationCreate(context: Context) {
        if (hasInitSuccess) return
        LOG.I(TAG, "尝试使用荣耀通道")
        // Outside the main process the method returns without switching agents, so no fallback
        // happens there either.
        if (!IreaderApplication.isMainProcess) {
            LOG.E(TAG, "当前进程不是主进程，不必初始化荣耀通道")
            return
        }
        if (!HonorPushClient.getInstance().checkSupportHonorPush(APP.getAppContext())) {
            LOG.E(TAG, "当前设备不支持荣耀push通道，切换华为通道")
            changePushAgent()
            return
        }

        HonorPushClient.getInstance().init(APP.getAppContext(), true)
        LOG.E(TAG, "荣耀push初始化成功，准备获取token")
        HonorPushClient.getInstance().getPushToken(object : HonorPushCallback<String> {
            override fun onSuccess(pToken: String?) {
                // A null or empty token counts as a failure and moves to the next agent, the same
                // as onFailure.
                when {
                    pToken == null -> {
                        LOG.I(TAG, "获取荣耀token成功，token为空，尝试使用华为通道")
                        changePushAgent()
                    }

                    pToken.isEmpty() -> {
                        LOG.I(TAG, "获取荣耀token成功，token为空，长度为0，尝试使用华为通道")
                        changePushAgent()
                    }

                    else -> {
                        LOG.I(TAG, "获取荣耀token成功，token不为空，$pToken")
                        token = pToken
                        hasInitSuccess = true
                        // A pending stop wins over a pending start when both were requested before
                        // the token came.
                        when {
                            stopWaiting -> stopPush(context)
                            startWaiting -> startPush(context)
                            else -> HeytapPushManager.getPushStatus()
                        }
                        MultiPushAgent.getInstance().onPushAgentRegisterSuccess()
                        PushRegistrar.create().refreshRegistration()
                    }
                }
            }

            override fun onFailure(errorCode: Int, errorString: String) {
                LOG.I(TAG, "获取荣耀token失败，errorCode: $errorCode" + ", 尝试使用华为通道")
                changePushAgent()
            }
        })
    }

    override fun setCid(context: Context?, cid: String?) {
        if (!hasInitSuccess) return
        LOG.I(TAG, "通知服务端，使用荣耀通道，token为：$token")
        // The cid arguments are not used. The server is given the Honor token with this agent's
        // app key and push name, and the result is reported to MultiPushAgent as sent or not sent.
        PushRegistrar.create().register(getAppKey(), token, getPushName(), object : ActionCallback<Any?> {
            override fun onActionFailed(data: Any?) {
                MultiPushAgent.getInstance().setCidSent(this@HonorPushAgent, false)
                LOG.E(TAG, "通知服务端使用荣耀通道失败" + if (data is String) ":$data" else "", if (data is Exception) data else null)
            }

            override fun onActionSuccess(data: Any?) {
                MultiPushAgent.getInstance().setCidSent(this@HonorPushAgent, true)
                LOG.I(TAG, "通知服务端使用荣耀通道成功")
            }
        })
    }

    override fun getAppKey(): String {
        return APP.getString(R.string.app_key)
    }

    override fun startPush(context: Context) {
        // Before initialization the request is only remembered; the token callback in
        // onApplicationCreate performs it later.
        if (!hasInitSuccess) {
            startWaiting = true
            return
        }
        LOG.I(TAG, "打开荣耀通知栏状态")
        HonorPushClient.getInstance().turnOnNotificationCenter(object : HonorPushCallback<Void> {
            override fun onSuccess(result: Void?) {
            }

            override fun onFailure(errorCode: Int, errorString: String) {
            }
        })
    }

    override fun stopPush(context: Context) {
        if (!hasInitSuccess) {
            stopWaiting = true
            return
        }
        LOG.I(TAG, "关闭荣耀通知栏状态")
        HonorPushClient.getInstance().turnOffNotificationCenter(object : HonorPushCallback<Void> {
            override fun onSuccess(result: Void?) {
            }

            override fun onFailure(errorCode: Int, errorString: String) {
            }
        })
    }

    override fun getPushName(): String = "honor"

    override fun getPushPF(): Int = 12
}
