package com.dj.cihuai.http;

import android.util.Log;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;

/**
 * Passes the given INetWork to the base channel. Error logs go to Logcat; info logs are dropped.
 */
public class NetChannel extends AbsHttpChannel {

    private INetWork netWork;

    public NetChannel(INetWork network) {
        super(network);
        netWork = network;
    }

    @Override
    protected ILog getLogHandler() {
        return new ILog() {
            @Override
            public void E(String tag, String log) {
                Log.e(tag, log);
            }

            @Override
            public void I(String tag, String log) {

            }
        };
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return netWork;
    }
}
