/*
 * Log sink with an error level (E) and an info level (I).
 */
package com.torbedor.net;

public interface ILog {
    void E(String tag, String log);

    void I(String tag, String log);
}
