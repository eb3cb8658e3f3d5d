/*
 * Listens on a port from a pooled task. For each accepted connection, it runs a SocketReader and a
 * SocketWriter on the same pool and stores the writer under the peer's address. send frames the
 * message to every stored writer. Sending server_exit marks the server closed and shuts the pool.
 * Then, 500 ms later on the Handler, it stops all writers, clears the map and closes the listening
 * socket.
 */
package com.dj.cihuai.socket;

import android.os.Handler;

import com.dj.cihuai.concurrent.ThreadPools;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class SocketServer implements SocketEndpoint {
    private volatile boolean closed;
    private int port;
    /**
     * Keyed by the address string, so a second connection from the same host replaces the first
     * writer in the map, though the first pair of tasks keeps running.
     */
    private ConcurrentHashMap<String, SocketWriter> clients;
    private ExecutorService executor;
    private volatile ServerSocket serverSocket;
    private Handler handler;


    public SocketServer(int port) {
        this.clients = new ConcurrentHashMap<String, SocketWriter>();
        this.executor = ThreadPools.create(10);
        this.port = port;
        // Bound to the constructing thread's Looper, which the delayed cleanup in send runs on.
        this.handler = new Handler();
    }

    @Override
    public  void send(String message) {
        for (SocketWriter writer : this.clients.values()) {
            writer.setMessage(message);
        }

        if (SoapConstants.SERVER_EXIT.equals(message)) {
            shutDown();

            // Leaves the writers 500 ms to send the framed server_exit before stop is called on
            // them.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (SocketWriter writer : clients.values()) {
                            writer.stop();
                        }
                        clients.clear();
                        serverSocket.close();
                        executor.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    public void notifyServerExit() {
        send(SoapConstants.SERVER_EXIT);
    }

    public void start() {
        this.executor.submit(new AcceptTask());
    }

    @Override
    public void shutDown() {
        this.closed = true;
        this.executor.shutdown();
    }

    private class AcceptTask implements Runnable {

        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket(port);
                // closed is checked only between accepts; a blocked accept ends by exception when
                // serverSocket is closed, and the catch below absorbs it.
                while (!closed) {
                    Socket socket = serverSocket.accept();
                    SocketWriter writer = new SocketWriter(socket);
                    SocketReader reader = new SocketReader(socket, writer, SocketServer.this);
                    executor.submit(reader);
                    executor.submit(writer);
                    clients.put(socket.getInetAddress().toString(), writer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
