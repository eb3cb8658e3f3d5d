/*
 * Receives the broadcast that AlarmChannel.enable registers it for, and hands each one to the
 * AlarmChannel singleton. It keeps no state and needs the channel to be initialized first, because
 * rescheduleAlarm uses it without a null check.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

/**
 * 收到消息广播后发送心跳并重设闹钟
 */
public class BroadcastReceiverRate extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.I("LOG", "----onReceive-----");
        AlarmChannel.getInstance().rescheduleAlarm();
    }

}
