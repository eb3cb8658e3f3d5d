/*
 * Sends framed messages over one socket from its own thread. setMessage stores the frame and wakes
 * the thread, which writes and flushes it. Only one pending message is kept, so a second
 * setMessage before the thread wakes replaces the first. The loop ends on stop, or after it sends
 * an ace.
 */
package com.dj.cihuai.socket;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketWriter implements Runnable {

    private volatile boolean stopped;
    private Socket socket;
    private volatile String pendingMessage;

    public SocketWriter(Socket socket) {
        this.socket = socket;
    }

    public void stop() {
        this.stopped = true;
        synchronized (this) {
            this.notify();
        }
    }

    public void setMessage(String message) {
        // Wraps the body; e.g. enter becomes "<SOAP-BEGIN>enter</SOAP-END>".
        this.pendingMessage = SoapConstants.BEGIN_TAG+message+SoapConstants.END_TAG;

        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (this) {
                    wait();
                }

                if (this.stopped) {
                    break;
                }

                // A new PrintWriter wraps the socket stream for each message and is never closed,
                // since closing it would also close the socket.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(this.socket.getOutputStream()));
                writer.write(this.pendingMessage);
                writer.flush();

                // isExitMessage strips the tags before comparing, so the framed ace still matches.
                if (ExitProtocol.isExitMessage(pendingMessage)) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
