/*
 * Holds the socket, its streams, the request and response headers and the handler for one HTTP
 * exchange, and offers shortcuts for the Content-Length, Content-Type and Accept-Encoding request
 * headers. Every field is filled through setters called from outside, and each getter returns
 * whatever was last set, so the header shortcuts depend on setRequestHeaders having run first. An
 * HttpProcessor is built around this object and reads from the same state. close releases the
 * input stream, the output stream and then the socket.
 */
package com.torbedor.iReader.wifi.liteserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import com.dj.cihuai.connection.ConnectionInfo;
import com.torbedor.iReader.wifi.http.HttpProcessor;

/**
 * Socket连接信息进行包装,方便对Socket的状态以及Header进行获取
 */

public class HttpSocketConnection implements HttpConnection2 {
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Built during field initialization with this, so at that moment every other field of the
     * connection is still null.
     */
    private HttpProcessor httpProcessor = new HttpProcessor(this);
    private HttpHeaders requestHeaders;
    private HttpHeaders responseHeaders;
    private HttpHandler httpHandler;
    private ConnectionInfo connectionInfo;

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public boolean isDisconnected() {
        return isSocketClosed();
    }

    public HttpProcessor getHttpProcessor() {
        return httpProcessor;
    }

    /**
     * Any failure gives 0: a missing header, a non-numeric value, or request headers not yet set
     * (the NullPointerException is caught too); "12" gives 12 and "abc" gives 0.
     */
    public int getContentLength() {
        try {
            return Integer.parseInt(getRequestHeaders().getHeader("Content-Length"));
        } catch (Exception e) {
            return 0;
        }
    }

    public HttpHeaders getRequestHeaders() {
        return requestHeaders;
    }

    protected HttpHandler getHttpHandler() {
        return httpHandler;
    }

    protected HttpHeaders getResponseHeaders() {

        return responseHeaders;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isSocketClosed() {
        // Counts as closed when no socket is set, it never connected, it was closed, or either
        // direction was shut down; isDisconnected relies on this.
        return socket == null || !socket.isConnected() || socket.isClosed() ||
                socket.isInputShutdown() || socket.isOutputShutdown();
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getContentType() {
        // Unlike getContentLength, this fails with NullPointerException if request headers were
        // never set; getAcceptEncoding behaves the same.
        return getRequestHeaders().getHeader("Content-Type");
    }

    public String getAcceptEncoding() {
        return getRequestHeaders().getHeader("Accept-Encoding");
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    protected void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    protected void setHttpHandler(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    public void close() {
        // An IOException from an earlier close skips the later closes and is only printed.
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void setRequestHeaders(HttpHeaders httpHeadersCollection) {
        this.requestHeaders = httpHeadersCollection;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}
