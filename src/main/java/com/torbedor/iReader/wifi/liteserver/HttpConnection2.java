package com.torbedor.iReader.wifi.liteserver;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One client connection of the light HTTP server, as the request processor sees it.
 */
public interface HttpConnection2 {

    boolean isDisconnected();

    InputStream getInputStream();

    OutputStream getOutputStream();

    HttpHeaders getRequestHeaders();

    int getContentLength();

    void close();
}
