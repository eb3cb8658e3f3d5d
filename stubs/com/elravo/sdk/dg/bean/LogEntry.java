// Stand-in for the debug-log entry of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.dg.bean;

public class LogEntry {
    private final String level;
    private final String message;

    public LogEntry(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() { return level; }
    public String getMessage() { return message; }
}
