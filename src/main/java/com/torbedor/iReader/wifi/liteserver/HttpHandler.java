package com.torbedor.iReader.wifi.liteserver;

import com.torbedor.iReader.wifi.http.HttpProcessor;

import java.io.IOException;

/**
 * Answers the requests of the light HTTP server. The request line and headers are read already
 * (processor.getMethod/getPath, connection.getRequestHeaders); the handler reads the body through
 * the processor and writes the answer with processor.sendResponse.
 */
public interface HttpHandler {
    void handle(HttpSocketConnection connection, HttpProcessor processor) throws IOException;
}
