/*
 * Process-wide loopback HTTP server with one accept thread. For each incoming connection it starts
 * a daemon worker running an HttpConnection. The content source sits in a volatile field that
 * start replaces on every call. The port is fixed by the first successful bind.
 */
package com.torbedor.net.httpserver;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 只监听本机回环地址的小 HTTP 服务器，把请求交给当前的 IHttpStream（如 CHM 阅读器、视频缓存）。
 * 全进程一个实例；再次 start 只换内容来源，不重开端口。
 */
public class HttpServer {

    private static final String TAG = "HttpServer";
    private static final String HOST = "127.0.0.1";

    private static final HttpServer sInstance = new HttpServer();

    /**
     * Volatile because start writes it under the lock, while the accept thread reads it without
     * one.
     */
    private volatile IHttpStream mStream;
    private ServerSocket mServerSocket;
    private int mPort;

    private HttpServer() {
    }

    public static HttpServer getInstance() {
        return sInstance;
    }

    /**
     * @param stream 之后的请求由它应答
     * @param port   监听端口，0 表示由系统分配
     */
    public synchronized void start(IHttpStream stream, int port) {
        // Set before the started check, so a call on a running server still swaps the source for
        // later connections.
        mStream = stream;
        if (isStarted()) {
            return;
        }
        try {
            ServerSocket serverSocket = new ServerSocket();
            // Lets a restart bind a port still held by sockets in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
            mServerSocket = serverSocket;
            // With port 0 this is the system-chosen port, which getHttpAddr reports.
            mPort = serverSocket.getLocalPort();
        } catch (IOException e) {
            LOG.e(e);
            // On failure nothing is kept, so a later start retries the bind.
            return;
        }
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(mServerSocket);
            }
        }, "Thread_HttpServer");
        // Daemon threads do not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized boolean isStarted() {
        return mServerSocket != null && !mServerSocket.isClosed();
    }

    /**
     * 形如 "http://127.0.0.1:端口"，末尾不带 "/"
     */
    public String getHttpAddr() {
        // Unsynchronized; before the first successful start mPort is still 0.
        return "http://" + HOST + ":" + mPort;
    }

    private void acceptLoop(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // accept throws once the socket is closed, which ends the loop.
                break;
            }
            // Each connection keeps the source current when it was accepted, even if start swaps
            // the source mid-request.
            final IHttpStream stream = mStream;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    new HttpConnection(socket, stream).handle();
                }
            }, "Thread_HttpConnection");
            worker.setDaemon(true);
            worker.start();
        }
        LOG.I(TAG, "server stopped");
    }
}
