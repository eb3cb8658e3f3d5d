/*
 * Supplies MQTT connection details for IMqttInfoProvider: the client id comes from PushUtil, and
 * the username and password come from the current Account instance, read fresh on each call.
 */
package org.eclipse.paho.mqttv5.client.provider

import com.torbedor.iReader.account.Account
import com.torbedor.iReader.thirdplatform.push.PushUtil
import org.eclipse.paho.mqttv5.client.IMqttInfoProvider

class CommonInfoProvider : IMqttInfoProvider {
    override fun clientId(): String {
        return PushUtil.getYunbaCid()
    }

    override fun username(): String {
        return Account.getInstance().userName
    }

    override fun password(): String {

        return Account.getInstance().zyeid
    }

}
