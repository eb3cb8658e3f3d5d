/*
 * Receives Honor push service callbacks: a new non-empty token replaces the active agent in
 * MultiPushAgent with a HonorPushAgent already marked ready, a null or empty token is only logged,
 * and data messages are ignored.
 */
package com.torbedor.iReader.thirdplatform.push.service

import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import com.torbedor.iReader.thirdplatform.push.HonorPushAgent
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent
import com.torbedor.iReader.tools.LOG

class SubHonorMessageService : HonorMessageService() {

    companion object {
        const val TAG = "subHonorMessageService"
    }

    override fun onNewToken(pToken: String?) {
        super.onNewToken(pToken)
        LOG.I(TAG, "应用使用过程中，push通道切换为荣耀【$pToken")
        if (!pToken.isNullOrEmpty())
            MultiPushAgent.getInstance().setPushAgent(HonorPushAgent(pToken))
    }

    override fun onMessageReceived(msg: HonorPushDataMsg?) {
        // 不处理透传消息
    }

}
