/*
 * Keeps a boolean privilege switch in SPHelperTemp and refreshes it from the server.
 * requestPrivilegeSwitchConfig sends a signed GET for the current user. On a data event,
 * successCallback parses the JSON, stores body.is_show_vip_entrance, and sends a Sensors event
 * when that value is false. isPrivilegeSwitchOpened reads the stored value and returns true until
 * a response has been saved.
 */
package com.torbedor.iReader.privilege

import com.dj.cihuai.pushfrequency.QueryStringBuilder
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetUtil
import com.torbedor.net.HttpChannel
import org.json.JSONObject

/**
 * 特权开关工具
 */

class PrivilegeSwitchUtil {

    companion object {

        val SP_KEY_PRIVILEGE_SWITCH_CONFIG = "sp_key_privilege_switch_config"

        @JvmStatic
        fun isPrivilegeSwitchOpened(): Boolean {
            return SPHelperTemp.getInstance().getBoolean(SP_KEY_PRIVILEGE_SWITCH_CONFIG, true)
        }

        @JvmStatic
        fun requestPrivilegeSwitchConfig() {
            // Without a network the stored value is kept as is, and nothing here retries the
            // request later.
            if (NetUtil.isNetInvalid()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("特权开关", "更新特权配置：当前网络不可用，不发起请求")
                }
                return
            }

            var ch = HttpChannel()
            ch.setOnHttpEventListener { event, code, msg ->
                // 0：请求出错；5：返回数据
                when (code) {
                    0 -> {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("特权开关", "更新特权配置：" + "HTTP_EVENT_ON_ERROR")
                        }
                    }

                    // Only code 5 carries the response text; codes other than 0 and 5 are ignored.
                    5 -> {
                        successCallback(msg)
                    }
                }
            }

            var map: MutableMap<String, String> = mutableMapOf()
            val userName = PluginRely.getUserName()
            map["usr"] = userName

            var url: String = URL.URL_PRIVILEGE_SWITCH_CONFIG
            url = PluginRely.appendURLParam(url)
            // The map is handed to signUrlRequest before the query is built, so any entries it
            // adds are included in the request below.
            BaseAccountHandler.signUrlRequest(url, map)
            // The request is the signed url, then "&", then the map rendered by QueryStringBuilder
            // with "usr" passed as its second argument.
            val request = url + "&" + QueryStringBuilder.buildQuery(map, "usr")
            if (PluginRely.isDebuggable()) {
                LOG.D("特权开关", "更新特权配置：发起请求-->$request")
            }

            ch.getUrlString(request)
        }

        private fun successCallback(msg: Any) {
            try {
                val rsp = JSONObject(msg.toString())
                if (PluginRely.isDebuggable()) {
                    LOG.D("特权开关", "更新特权配置：$rsp")
                }
                // If code is missing or non-zero (optInt falls back to -1), or there is no body,
                // the stored switch is left untouched.
                if (rsp.optInt("code", -1) != 0 || !rsp.has("body")) {
                    return
                }
                val body: JSONObject = rsp.optJSONObject("body")?: return

                // optBoolean gives false when the key is absent, so a body without it closes the
                // switch and sends the "N" event.
                val isShowVipEntrance = body.optBoolean("is_show_vip_entrance")
                if (!isShowVipEntrance) {//神策打点仅上传为 N 的特权开关 ： {"is_vipresult":"N"}
                    val sensorsObj = JSONObject()
                    sensorsObj.put("is_vipresult", "N")
                    SensorsDataHelper.trackEvent2("task_vipresult", sensorsObj)
                }
                SPHelperTemp.getInstance().setBoolean(SP_KEY_PRIVILEGE_SWITCH_CONFIG, isShowVipEntrance)
            } catch (e: Exception) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("特权开关", "更新特权配置：异常-->" + e.message)
                }
            }
        }
    }
}
