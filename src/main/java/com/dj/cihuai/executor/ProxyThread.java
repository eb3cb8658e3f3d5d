package com.dj.cihuai.executor;

/**
 * A named thread that runs a loop given by its owner; an error thrown by the loop ends the
 * thread without taking the process down.
 */
public class ProxyThread extends NamedThread {

    public ProxyThread(final Runnable loop, String name) {
        super(() -> {
            try {
                loop.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, name);
    }
}
