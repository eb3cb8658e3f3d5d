/*
 * Represents one message task with its timing, version and payload, run under a lock supplied from
 * outside. The state field picks the path. When idle, the task saves itself, which stamps preTime,
 * and reports to AlarmChannel.onResult if it was due. When fetching, it first downloads the URL
 * held in data, replaces data with the response, then saves and reports the same way. The task is
 * persisted as JSON from toJsonString through MsgChannelManager.saveTask, using the
 * MsgAlarmScheduler keys.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MsgTask implements Runnable {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FETCHING = 1;
    protected int taskId;
    protected long interval;
    protected String version;
    protected boolean enabled;
    protected long preTime;
    protected String data;
    /**
     * Holds the route value passed to restore: 0 means idle and 1 means fetching. Any other value
     * matches no case in execute, so the task does nothing.
     */
    protected int state;
    private ReentrantLock lock;

    public MsgTask(int taskId) {
        this.taskId = taskId;
    }

    /**
     * 请求 Url content
     */
    private void requestData() {
        if (STR.isEmptyNull(data)) {
            return;
        }
        String url = data;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventId, Object obj) {
                // 5: 以字符串返回的内容
                if (eventId == 5) {
                    if (obj != null) {
                        String content = (String) obj;
                        // The downloaded text replaces the URL, and the reset to idle keeps a
                        // later run from fetching again.
                        data = content;
                        // 重置状态为完成
                        state = STATE_IDLE;
                        // isDue is read before saveState. saveState sets preTime to now, which
                        // would make the elapsed time about zero and the task never due.
                        boolean isDue = isDue();
                        // 保存状态
                        saveState();
                        if (isDue) {
                            AlarmChannel.getInstance().onResult(taskId, (int) interval, version, MsgChannelManager.getInstance().taskFilePath(String.valueOf(taskId)), data);
                        }
                    }
                }
            }
        });
        channel.getUrlString(url);
    }

    /**
     * 更新任务状态并执行任务
     */
    public void execute() {
        // Checked before the switch for the same reason: saveState would otherwise reset preTime
        // first.
        boolean isDue = isDue();
        switch (state) {
            case STATE_IDLE:
                saveState();
                if (isDue) {
                    AlarmChannel.getInstance()
                            .onResult(taskId, (int) interval, version, MsgChannelManager.getInstance().taskFilePath(String.valueOf(taskId)), data);
                }
                break;
            case STATE_FETCHING:
                // 请求 data 中的地址
                requestData();
                break;
        }
    }

    protected String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(MsgAlarmScheduler.KEY_TASK, taskId);
            jsonObject.put(MsgAlarmScheduler.KEY_INTERVAL, interval);
            jsonObject.put(MsgAlarmScheduler.KEY_VERSION, version);
            jsonObject.put(MsgAlarmScheduler.KEY_PRE_TIME, preTime);
            // Stored as "Y" or "N", the form that the due check and parseTask read back.
            jsonObject.put(MsgAlarmScheduler.KEY_FLAG, enabled ? "Y" : "N");
            jsonObject.put(MsgAlarmScheduler.KEY_DATA, data);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    protected void saveState() {
        preTime = System.currentTimeMillis();
        String fileContent = toJsonString();

        // 写入本地任务文件
        MsgChannelManager.getInstance().saveTask(String.valueOf(taskId), fileContent);
    }

    public int getTaskId() {
        return taskId;
    }

    protected boolean isDue() {
        // interval is in seconds. For example, interval 600 with preTime eleven minutes ago and
        // enabled set returns true. A disabled task is never due.
        return System.currentTimeMillis() - preTime > interval * 1000
                && enabled;
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public void restore(long preTime, long interval, boolean enabled, String version,String data, int state) {
        this.preTime = preTime;
        this.interval = interval;
        this.enabled = enabled;
        this.version = version;
        this.data = data;
        this.state = state;
    }

    @Override
    public void run() {
        // Nothing runs until setLock has supplied a lock. The lock serializes tasks that share it.
        if (lock != null) {
            lock.lock();
            execute();
            lock.unlock();
        }
    }
}
