// Stand-in for the APM SDK's log interface.
package com.apm.insight.log;

public interface ILog {
    void i(String tag, String msg);
}
