/*
 * Declares no methods. LogUtils uses an empty instance as its default sink.
 */
package com.dj.cihuai.log;

public interface LogSink {
}
