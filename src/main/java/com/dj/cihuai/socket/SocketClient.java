/*
 * Opens the connection on a pooled background thread, then runs one SocketWriter and one
 * SocketReader for it on the same pool. connect also schedules an enter message 100 ms later,
 * which is queued only if the writer exists by then. send and disconnect go through the writer;
 * queuing client_exit shuts the pool, and already submitted tasks keep running.
 */
package com.dj.cihuai.socket;

import android.os.Handler;

import com.dj.cihuai.concurrent.ThreadPools;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class SocketClient implements SocketEndpoint {

    private String host;
    private int port;
    private ExecutorService executor;
    private Handler handler;
    private SocketWriter writer;
    private SocketReader reader;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        this.executor = ThreadPools.create(10);
        // The no-argument Handler binds to the constructing thread's Looper, so the client must be
        // created on a thread that has one.
        this.handler = new Handler();
    }

    @Override
    public void send(String message) {
        if (this.writer != null) {
            this.writer.setMessage(message);

            // Compares the unframed text, so only an exact client_exit triggers shutdown.
            if (SoapConstants.CLIENT_EXIT.equals(message)) {
                shutDown();
            }
        }
    }

    public void connect() {
        this.executor.submit(new ConnectTask());

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (writer != null) {
                    writer.setMessage(SoapConstants.ENTER);
                }
            }
        }, 100);
    }

    public void disconnect() {
        send(SoapConstants.CLIENT_EXIT);
    }

    @Override
    public void shutDown() {
        this.executor.shutdown();
    }

    private class ConnectTask implements Runnable {

        public void run() {

            Socket socket = null;
            try {
                socket = new Socket(host, port);
            } catch (IOException e) {
                e.printStackTrace();
            }

            writer = new SocketWriter(socket);
            reader = new SocketReader(socket, writer, SocketClient.this);

            executor.submit(writer);
            executor.submit(reader);
        }
    }
}
