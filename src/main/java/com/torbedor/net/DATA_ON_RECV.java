/*
 * Payload sent with receive event 4, holding only the response length.
 */
package com.torbedor.net;

/**
 * 事件 4（收到响应）携带的数据。
 */
public class DATA_ON_RECV {
    /** 响应的 Content-Length，未知时为 -1 */
    public int contentLength;

    public DATA_ON_RECV(int contentLength) {
        this.contentLength = contentLength;
    }
}
