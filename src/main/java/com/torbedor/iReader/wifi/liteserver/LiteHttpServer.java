/*
 * Runs the accept loop on one pooled daemon thread and serves each accepted socket on another
 * thread of the same pool. start and stop are synchronized against each other. The volatile
 * mRunning flag ties them to the loop: start sets it before the loop begins, and stop clears it,
 * then closes the server socket to unblock accept.
 */
package com.torbedor.iReader.wifi.liteserver;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.wifi.http.HttpProcessor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The light HTTP server of the Wi-Fi transfer: listens on a port of the device, reads each request
 * into an HttpSocketConnection and hands it to the HttpHandler, one request per connection.
 */
public class LiteHttpServer {

    private static final String TAG = "LiteHttpServer";
    /**
     * Read timeout per client socket: a client silent for 30 s makes a read throw, so serve ends
     * and closes the connection.
     */
    private static final int SO_TIMEOUT_MS = 30000;

    private final int mPort;
    private final HttpHandler mHandler;
    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;
    /**
     * Volatile because start and stop write it under the lock while the accept thread reads it
     * without one.
     */
    private volatile boolean mRunning;

    public LiteHttpServer(int port, HttpHandler handler) {
        mPort = port;
        mHandler = handler;
    }

    public synchronized void start() throws IOException {
        if (mRunning) {
            return;
        }
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(mPort));
        mServerSocket = serverSocket;
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wifi-http");
            t.setDaemon(true);
            return t;
        });
        // Set before the loop is submitted, or the loop would see false and exit at once.
        mRunning = true;
        mExecutor.execute(this::acceptLoop);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public int getPort() {
        // With port 0 the system picks a free port, and getLocalPort reports the one actually
        // bound.
        return mServerSocket == null ? mPort : mServerSocket.getLocalPort();
    }

    public synchronized void stop() {
        // Cleared before close so the IOException that close raises in the blocked accept is not
        // logged as an error.
        mRunning = false;
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                final Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket));
            } catch (IOException e) {
                if (mRunning) {
                    LOG.E(TAG, "accept: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        HttpSocketConnection connection = new HttpSocketConnection();
        try {
            socket.setSoTimeout(SO_TIMEOUT_MS);
            connection.setSocket(socket);
            connection.setInputStream(new BufferedInputStream(socket.getInputStream()));
            connection.setOutputStream(socket.getOutputStream());
            HttpProcessor processor = connection.getHttpProcessor();
            HttpHeaders headers = processor.readRequest();
            // No parsable request: the return still runs the finally block, so the socket is
            // closed.
            if (headers == null) {
                return;
            }
            connection.setRequestHeaders(headers);
            connection.setResponseHeaders(new HttpHeaders());
            connection.setHttpHandler(mHandler);
            mHandler.handle(connection, processor);
        } catch (Exception e) {
            LOG.E(TAG, "serve: " + e);
        } finally {
            connection.close();
        }
    }
}
