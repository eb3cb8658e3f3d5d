/*
 * Base thread for cloud requests in which only the most recently started task counts as current.
 * reset stamps the task with the uptime clock, records that stamp as the class-wide last start and
 * starts the thread; check compares the two stamps under the class lock. run creates the
 * HttpChannel, reports onError(0) when there is no source URL, and otherwise calls the subclass's
 * execute. markStarted moves the class-wide stamp, so every task started before it then fails
 * check.
 */
package com.dj.cihuai.cloudsync;

import android.os.SystemClock;

import com.torbedor.iReader.account.TaskController;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

public abstract class CloudTask extends Thread implements TaskController {
    protected HttpChannel httpChannel;
    protected String sourceUrl;
    protected String extra;
    protected String token;
    protected com.torbedor.iReader.cloud3.vo.ResultCallback callback;
    protected ArrayList<Long> bookIds;
    private long startTime;
    private static long lastStartTime;

    protected CloudTask(ArrayList<Long> ids, String sourceUrl, String extra, String token) {
        this.bookIds = ids;
        this.token = token;
        this.sourceUrl = sourceUrl;
        this.extra = extra;
    }

    protected  static void markStarted(){
        synchronized (CloudTask.class){
            lastStartTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean check() {
        synchronized (CloudTask.class) {
            return lastStartTime == startTime;
        }
    }

    @Override
    public void reset() {
        synchronized (CloudTask.class) {
            startTime = SystemClock.uptimeMillis();
            lastStartTime = startTime;
            this.start();
        }
    }

    protected void setCallback(com.torbedor.iReader.cloud3.vo.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses the same class lock as reset and check, and clears the channel, so a second cancel does
     * nothing.
     */
    public void cancel() {
        synchronized (CloudTask.class) {
            if (this.httpChannel != null) {
                this.httpChannel.cancel();
            }
            this.httpChannel = null;
        }
    }

    @Override
    public void run() {
        httpChannel = new HttpChannel();
        if (STR.isEmpty(sourceUrl)) {
            if (callback != null) {
                callback.onError(0);
            }
            return;
        }
        execute();
    }

    protected abstract void execute();

}
