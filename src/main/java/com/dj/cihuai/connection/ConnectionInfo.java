package com.dj.cihuai.connection;

/**
 * Where a connection of the Wi-Fi transfer server comes from, and when it was opened.
 */
public class ConnectionInfo {

    public final String remoteAddress;
    public final int remotePort;
    public final long openTime;

    public ConnectionInfo(String remoteAddress, int remotePort) {
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.openTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return remoteAddress + ":" + remotePort;
    }
}
