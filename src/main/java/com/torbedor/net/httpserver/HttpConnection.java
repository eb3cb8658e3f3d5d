/*
 * Serves one request on an accepted socket. It reads the request line and headers, takes the path
 * and any Range header, then hands them to the IHttpStream or answers 404. It always closes the
 * socket. The static helpers write status lines and headers. Each response declares its length and
 * "Connection: close", which matches the one-request-per-socket handling.
 */
package com.torbedor.net.httpserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

/**
 * HttpServer 的一个连接：读一个请求（请求行和 Range 头），交给 IHttpStream 写出响应后关闭连接。
 * 静态的 send* 方法写响应头，供 IHttpStream 使用。
 */
public class HttpConnection {

    private final Socket mSocket;
    /**
     * May be null; handle then answers 404.
     */
    private final IHttpStream mStream;

    HttpConnection(Socket socket, IHttpStream stream) {
        mSocket = socket;
        mStream = stream;
    }

    void handle() {
        try {
            InputStream in = new BufferedInputStream(mSocket.getInputStream());
            OutputStream out = new BufferedOutputStream(mSocket.getOutputStream());
            // 请求行：GET /path?query HTTP/1.1
            String requestLine = readLine(in);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // A missing or malformed request line gets no response, but finally still closes the
            // socket.
            if (parts.length < 2) {
                return;
            }
            String url = parts[1];
            // -1 means no Range; these defaults reach writeStream unchanged when the header is
            // absent.
            int pos = -1;
            int len = -1;
            String line;
            // The headers end at the first empty line, or at end of stream.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                // Header names are matched without regard to case.
                if (colon > 0 && "range".equalsIgnoreCase(line.substring(0, colon).trim())) {
                    // Range: bytes=起始-[结束]
                    String value = line.substring(colon + 1).trim();
                    if (value.startsWith("bytes=")) {
                        // The -1 limit keeps a trailing empty part. "bytes=100-" gives ["100",""],
                        // so pos=100 and len stays -1. "bytes=100-199" gives len=100.
                        String[] range = value.substring(6).split("-", -1);
                        try {
                            pos = Integer.parseInt(range[0].trim());
                            if (range.length > 1 && range[1].trim().length() > 0) {
                                len = Integer.parseInt(range[1].trim()) - pos + 1;
                            }
                        } catch (NumberFormatException e) {
                            pos = -1;
                            len = -1;
                        }
                    }
                }
            }
            if (mStream == null || !mStream.isOpen()) {
                send404Response(out, url);
            } else {
                // A source without range support always gets -1 values, whatever the client asked
                // for.
                if (!mStream.acceptRange()) {
                    pos = -1;
                    len = -1;
                }
                mStream.writeStream(out, url, pos, len);
            }
            // Both streams are buffered, so without this flush the response could stay unsent
            // before the close.
            out.flush();
        } catch (IOException e) {
            // 对方断开（如播放器拖动进度时关掉旧连接）
        } finally {
            try {
                // Runs on every path, including early return and I/O failure, so each connection
                // closes after one response.
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads bytes up to '\n' and drops every '\r', so CRLF and bare LF both end a line. A blank
     * line returns "", and only end of stream with nothing read returns null.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static void writeHeader(OutputStream out, String header) throws IOException {
        out.write(header.getBytes("UTF-8"));
    }

    /**
     * 200 响应头，正文 length 字节
     */
    public static void sendOkResponse(OutputStream out, int length, String contentType) throws IOException {
        // The stated length must match the bytes written afterwards by the stream, or clients will
        // misread the body.
        writeHeader(out, "HTTP/1.1 200 OK\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n");
    }

    /**
     * 206 响应头：正文 length 字节，是全长 total 中的 from..to（含）
     */
    public static void sendOkResponse(OutputStream out, int length, String contentType, int from, int to,
                                      int total) throws IOException {
        // from and to are inclusive, so length is normally to - from + 1. For example, 100..199 of
        // 1000 gives length 100 and "bytes 100-199/1000".
        writeHeader(out, "HTTP/1.1 206 Partial Content\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Content-Range: bytes " + from + "-" + to + "/" + total + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n");
    }

    public static void send404Response(OutputStream out, String url) throws IOException {
        // The body is built before the header so its exact byte length can go into Content-Length.
        byte[] body = ("<html><body>404 Not Found: " + url + "</body></html>").getBytes("UTF-8");
        writeHeader(out, "HTTP/1.1 404 Not Found\r\n"
                + "Content-Type: text/html\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n");
        out.write(body);
        out.flush();
    }

    /**
     * 写在 html 正文前的滚动脚本引用（长度已算进 Content-Length）
     */
    public static void sendScrollJS(OutputStream out, byte[] scriptTag) throws IOException {
        // Writes the bytes unchanged; the caller must already have counted them in the declared
        // length.
        out.write(scriptTag);
    }

    /**
     * 按扩展名给出 Content-Type；.htm/.html 都是 "text/html"
     */
    public static String getContentType(String path) {
        // A null path gives an empty name and so "application/octet-stream".
        String name = path == null ? "" : path;
        // The query is cut first, so "/a/B.HTM?x=1.js" yields extension "htm" and "text/html".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        // A locale-independent lowercase keeps the extension match stable on every device locale.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "htm":
            case "html":
                return "text/html";
            case "css":
                return "text/css";
            case "js":
                return "application/x-javascript";
            case "txt":
                return "text/plain";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }
}
