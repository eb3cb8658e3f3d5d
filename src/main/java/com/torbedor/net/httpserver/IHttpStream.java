package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 本地 HttpServer 的内容来源：每个请求由它写出完整的响应（响应头用 HttpConnection 的 send* 方法）。
 */
public interface IHttpStream {

    /**
     * 来源已打开、可以应答请求；否则服务器直接回 404
     */
    boolean isOpen();

    /**
     * 是否支持 Range 请求；不支持时 pos 总是 -1
     */
    boolean acceptRange();

    /**
     * @param out 响应输出流
     * @param url 请求路径（含查询串，如 "/a/b.htm" 或 "/video?path=..."）
     * @param pos Range 的起始字节，没有 Range 时为 -1
     * @param len Range 的长度，没有给出结束位置时为 -1
     */
    boolean writeStream(OutputStream out, String url, int pos, int len) throws IOException;
}
