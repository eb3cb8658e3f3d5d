/*
 * Immutable Message2 implementation carrying one string set at construction.
 */
package com.dj.cihuai.apm.task;

public class SimpleMessage implements com.dj.cihuai.message.Message2 {
    public final String message;

    public SimpleMessage(String message) {
        this.message = message;
    }
}
