/*
 * Handles one request on a connection in a fixed order. readRequest parses the request line into
 * method, decoded path and query map, then returns the headers. Next, a handler reads the body
 * with readBody or streams an upload to disk with saveMultipartFiles. Both read the same input
 * stream after the headers, sized by the connection's content length. Finally one sendResponse or
 * sendText writes the answer, and any later response call does nothing.
 */
package com.torbedor.iReader.wifi.http;

import com.torbedor.iReader.wifi.liteserver.HttpConnection2;
import com.torbedor.iReader.wifi.liteserver.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the HTTP of one connection: the request line and headers, the body (plain or a
 * multipart/form-data upload saved to files), and the answer.
 */
public class HttpProcessor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Any request line, header line or multipart line of more than 8192 bytes fails with an
     * IOException.
     */
    private static final int MAX_LINE = 8192;

    private final HttpConnection2 mConnection;
    private String mMethod;
    private String mPath;
    private final Map<String, String> mQuery = new HashMap<>();
    private boolean mResponded;

    public HttpProcessor(HttpConnection2 connection) {
        mConnection = connection;
    }

    public String getMethod() {
        return mMethod;
    }

    /** The decoded path without the query. */
    public String getPath() {
        return mPath;
    }

    public String getQueryParam(String name) {
        return mQuery.get(name);
    }

    /**
     * Reads the request line and the headers (names as sent, e.g. "Content-Length"); null when the
     * client sent nothing.
     */
    public HttpHeaders readRequest() throws IOException {
        InputStream in = mConnection.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.length() == 0) {
            return null;
        }
        // Splits on single spaces. "get /a%20b?x=1 HTTP/1.1" gives method GET and target
        // /a%20b?x=1, and the protocol version is not used.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + requestLine);
        }
        mMethod = parts[0].toUpperCase();
        String target = parts[1];
        int q = target.indexOf('?');
        // The path, each query key and each value are decoded after splitting, so an encoded &
        // stays data: ?q=a%26b gives q = "a&b". URLDecoder also turns + into a space, and it
        // throws IllegalArgumentException on a broken % escape.
        mPath = URLDecoder.decode(q >= 0 ? target.substring(0, q) : target, "UTF-8");
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no '=', or with '=' first, is stored whole as a key with an empty
                // value: "flag" and "=x" both become keys mapped to "". Empty pairs from "&&" are
                // skipped, and a repeated key keeps its last value.
                if (eq > 0) {
                    mQuery.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (pair.length() > 0) {
                    mQuery.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        HttpHeaders headers = new HttpHeaders();
        String line;
        // Headers end at the first empty line or at the end of the stream. Lines without a colon,
        // or with the colon first, are dropped.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(canonical(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** "content-length" -> "Content-Length", so lookups by the usual spelling work. */
    private static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        // upper is true at the start and after each '-', so "x-FORWARDED-for" becomes
        // "X-Forwarded-For".
        boolean upper = true;
        for (char c : name.toCharArray()) {
            sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = c == '-';
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so nothing past the newline is taken, which leaves the body in
        // the stream. Each '\r' is dropped wherever it appears, and '\n' ends the line.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > MAX_LINE) {
                throw new IOException("line too long");
            }
        }
        // Returns null only when the stream ended before any kept byte. A last line without '\n'
        // is still returned, and a blank "\r\n" line gives "".
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), UTF8);
    }

    /** The whole body (Content-Length bytes). */
    public byte[] readBody() throws IOException {
        int length = mConnection.getContentLength();
        InputStream in = mConnection.getInputStream();
        // A length of zero or less gives an empty body; Math.max keeps a negative length out of
        // the constructor. A stream that ends early returns what arrived, without an error.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 0));
        byte[] buf = new byte[8192];
        int left = length;
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, left));
            if (n == -1) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /**
     * Saves the files of a multipart/form-data body into dir, each under its own file name (path
     * parts dropped); returns the saved files. An upload cut short leaves no partial file.
     */
    public ArrayList<File> saveMultipartFiles(File dir) throws IOException {
        ArrayList<File> saved = new ArrayList<>();
        String contentType = mConnection.getRequestHeaders() == null ? null
                : mConnection.getRequestHeaders().getHeader("Content-Type");
        String boundary = null;
        if (contentType != null) {
            // Takes the boundary from the ';'-separated parts and strips its quotes:
            // multipart/form-data; boundary="xyz" gives xyz.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) {
                    boundary = part.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new IOException("not a multipart upload");
        }
        dir.mkdirs();
        // The part data ends right before CRLF--boundary, so the CRLF in front of each delimiter
        // never reaches a file.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF8);
        // Reading stops at the content length even if the connection stays open. A length of zero
        // or less yields an empty stream, which fails below as a bad body.
        InputStream in = new LimitedInputStream(mConnection.getInputStream(), mConnection.getContentLength());
        // the body starts with "--boundary" (no leading CRLF)
        String first = readLine(in);
        if (first == null || !first.startsWith("--" + boundary)) {
            throw new IOException("bad multipart body");
        }
        while (true) {
            String fileName = null;
            String line;
            // Part headers run until the blank line, and only Content-Disposition is used. A
            // quoted filename is cut at the next quote, or runs to the end of the line when the
            // quote is never closed.
            while ((line = readLine(in)) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int at = lower.indexOf("filename=");
                    if (at >= 0) {
                        fileName = line.substring(at + "filename=".length()).trim();
                        if (fileName.startsWith("\"")) {
                            fileName = fileName.substring(1, fileName.indexOf('"', 1) < 0 ? fileName.length() : fileName.indexOf('"', 1));
                        }
                        fileName = new File(fileName.replace('\\', '/')).getName();
                    }
                }
            }
            // If the stream ends inside the part headers, the loop ends without saving that part.
            if (line == null) {
                break;
            }
            // Parts with no usable name (form fields, empty names, "." or "..") are still read up
            // to the delimiter, in memory, so the next part can be found.
            File target = fileName == null || fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")
                    ? null : new File(dir, fileName);
            // Data goes to name.part first. Only a complete part replaces an existing file of that
            // name and is renamed into place; otherwise the .part file is deleted. A cut upload of
            // a.txt therefore never reaches target.delete and leaves an existing a.txt alone.
            File tmp = target == null ? null : new File(dir, fileName + ".part");
            OutputStream out = tmp == null ? new ByteArrayOutputStream() : new FileOutputStream(tmp);
            boolean complete;
            try {
                complete = copyUntil(in, out, delimiter);
            } finally {
                out.close();
            }
            if (tmp != null) {
                if (complete && (!target.exists() || target.delete()) && tmp.renameTo(target)) {
                    saved.add(target);
                } else {
                    tmp.delete();
                }
            }
            if (!complete) {
                break;
            }
            // after the delimiter: "--" ends the body, CRLF starts the next part
            String rest = readLine(in);
            if (rest == null || rest.startsWith("--")) {
                break;
            }
        }
        return saved;
    }

    /** Copies in to out up to the delimiter (consumed); false when the stream ended first. */
    private static boolean copyUntil(InputStream in, OutputStream out, byte[] delimiter) throws IOException {
        // Knuth-Morris-Pratt: fail[i] is the longest proper prefix of delimiter[0..i] that is
        // also its suffix
        int[] fail = new int[delimiter.length];
        // Builds the table once per part. For a delimiter "aab" it gives [0, 1, 0].
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = fail[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            fail[i] = k;
        }
        int j = 0;
        int c;
        while ((c = in.read()) != -1) {
            byte b = (byte) c;
            // Matched bytes are held back. On a mismatch after j matches, the j - fail[j-1] bytes
            // that can no longer start a match are written, and matching goes on from the shorter
            // prefix. Delimiter "aab" against input "aaab": at the third a, one a is written and j
            // drops to 1, then "ab" completes the match, so only "a" is output.
            while (j > 0 && b != delimiter[j]) {
                int k = fail[j - 1];
                out.write(delimiter, 0, j - k);
                j = k;
            }
            if (b == delimiter[j]) {
                j++;
                if (j == delimiter.length) {
                    return true;
                }
            } else {
                // Reached only with j at 0, for a byte that starts no match.
                out.write(c);
            }
        }
        // At the end of the stream, up to delimiter.length - 1 held-back bytes are never written,
        // but the caller discards an incomplete part anyway.
        return false;
    }

    /** Writes the status line, the headers and the body, once. */
    public void sendResponse(int code, String contentType, byte[] body) throws IOException {
        sendResponse(code, contentType, body, null);
    }

    public void sendResponse(int code, String contentType, byte[] body, HttpHeaders extra) throws IOException {
        if (mResponded) {
            return;
        }
        mResponded = true;
        byte[] data = body == null ? new byte[0] : body;
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        sb.append("Content-Type: ").append(contentType == null ? "text/plain; charset=utf-8" : contentType).append("\r\n");
        // Content-Length always gives the full body size, even for HEAD, where the body bytes
        // themselves are left out.
        sb.append("Content-Length: ").append(data.length).append("\r\n");
        sb.append("Access-Control-Allow-Origin: *\r\n");
        sb.append("Connection: close\r\n");
        if (extra != null) {
            // Extra headers follow the fixed ones, in the order getEntries returns them.
            for (Map.Entry<String, String> e : extra.getEntries()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
        }
        sb.append("\r\n");
        OutputStream out = mConnection.getOutputStream();
        out.write(sb.toString().getBytes(UTF8));
        if (!"HEAD".equals(mMethod)) {
            out.write(data);
        }
        out.flush();
    }

    public void sendText(int code, String text) throws IOException {
        sendResponse(code, "text/plain; charset=utf-8", text == null ? null : text.getBytes(UTF8));
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 413: return "Payload Too Large";
            // Codes not listed get a generic phrase, so 302 gives "OK" and 500 gives "Error".
            default: return code < 400 ? "OK" : "Error";
        }
    }

    /** Reads at most limit bytes of the wrapped stream. */
    private static class LimitedInputStream extends InputStream {
        private final InputStream mIn;
        private long mLeft;

        LimitedInputStream(InputStream in, long limit) {
            mIn = in;
            mLeft = limit;
        }

        @Override
        public int read() throws IOException {
            // mLeft counts the bytes still allowed. At zero, both reads report end of stream
            // without touching the wrapped stream.
            if (mLeft <= 0) {
                return -1;
            }
            int c = mIn.read();
            if (c != -1) {
                mLeft--;
            }
            return c;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (mLeft <= 0) {
                return -1;
            }
            // len is capped at what is left, so a bulk read never takes bytes past the limit. A -1
            // from the wrapped stream is passed on without changing the count.
            int n = mIn.read(b, off, (int) Math.min(len, mLeft));
            if (n > 0) {
                mLeft -= n;
            }
            return n;
        }
    }
}
