/*
 * Singleton front for the message alarm channel. initChannel or initDefaultChannel must run first
 * to build the MsgAlarmScheduler and the receiver. enable registers the receiver for the
 * com.torbedor.iReader.msg broadcast and arms the scheduler. Each broadcast then reaches
 * rescheduleAlarm through BroadcastReceiverRate, which sends a heartbeat task and re-arms. send
 * attaches a lock from the scheduler cache to each task and caches it, and onResult and onMessage
 * reset the scheduler flag before forwarding to the listener.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.torbedor.iReader.tools.LOG;

public class AlarmChannel {

    private static AlarmChannel instance;

    private MsgAlarmScheduler channel;

    private BroadcastReceiverRate receiver;

    private boolean enabled = false;

    private AlarmChannel() {
        super();
    }

    public static AlarmChannel getInstance() {
        AlarmChannel current = instance;
        if (null == current) {
            synchronized (AlarmChannel.class) {
                return instance = new AlarmChannel();
            }
        }
        return current;
    }

    public synchronized void initChannel(Context context, ChannelListener callback, String productFlag) {
        channel = new MsgAlarmScheduler(context, callback, productFlag);
        receiver = new BroadcastReceiverRate();
    }

    public synchronized void initDefaultChannel(Context context, ChannelListener callback) {
        // Uses the product flag "N" when the caller supplies none.
        channel = new MsgAlarmScheduler(context, callback, "N");
        receiver = new BroadcastReceiverRate();
    }

    public synchronized void enable() {
        LOG.I("LOG", "----enableAlarmChannel-----");
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torbedor.iReader.msg");
            // The null checks make enable before init a no-op instead of a crash.
            if (null != channel && null != channel.context) {
                channel.context.registerReceiver(receiver, intentFilter);
                channel.registerReceiver(1000);
            }
        } catch (Throwable t) {
            LOG.I("LOG", "----enableAlarmChannel-----Exception");
            LOG.e(t);
        }
    }

    public synchronized void disable() {
        try {
            LOG.I("LOG", "----stopAlarmChannel-----");
            // There are no null checks here; any exception, including one from calling disable
            // before init, is caught and only logged.
            channel.cache.clear();
            channel.context.unregisterReceiver(receiver);
            channel.cancelAlarm();
        } catch (Exception e) {
            LOG.I("LOG", "----stopAlarmChannel-----Exception");
        }
    }

    public synchronized void rescheduleAlarm() {
        sendHeartbeat();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Re-arms with 5 * 60 * 1000, which is 300000, only on API 19 and later; on older
            // versions only the heartbeat is sent.
            channel.registerReceiver(5 * 60 * 1000);
        }
    }

    /**
     * This flag is only stored and returned; enable and disable do not read or change it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void sendHeartbeat() {
        // The heartbeat goes through send, so it gets a lock and is cached like any other task.
        send(new MsgInitTask(999, channel.flag));
    }

    public synchronized void send(MsgTask task) {
        dispatch(task);
        channel.cache.add(task);
    }

    private void dispatch(MsgTask task) {
        if (null == task)
            return;
        // The lock comes from the cache by task id before send adds the task to that cache.
        task.setLock(channel.cache.getLock(task.getTaskId()));
    }

    final void onResult(int taskId, int result, String msg, String cat, String data) {
        channel.resetFlag();
        if (null != channel.listener)
            channel.listener.onResult(taskId, result, msg, cat, data);
    }

    final void onMessage(int taskId, String msg, String cat, String data, String title) {
        channel.resetFlag();
        if (null != channel.listener)
            channel.listener.onMessage(taskId, msg, cat, data, title);
    }

    public synchronized MsgAlarmScheduler getChannel(){
        return channel;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
