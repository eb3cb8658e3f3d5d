package com.torbedor.monitor;

/**
 * One message of the monitor log queue. Type 1 is a wake-up (no message), 2 a scan report line.
 */
public class LogEntry {

    public final int type;
    public final String message;

    public LogEntry(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
