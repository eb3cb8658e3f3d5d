/*
 * Wraps a stream so that an early end is reported as an IOException instead of a short read,
 * judged against a declared length. Every read path feeds its result through checkReadSoFar, which
 * counts bytes and checks the total once the stream ends. A negative length switches the check
 * off.
 */
package com.torbedor.iReader.cache.glide.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按响应头给出的长度读流：读完前流就结束时抛出 IOException。长度未知（小于 0）时原样读取
 */
public final class ContentLengthInputStream extends FilterInputStream {

    private final long contentLength;

    private long readSoFar;

    public static InputStream obtain(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    private ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    @Override
    public synchronized int available() throws IOException {
        if (contentLength < 0) {
            return super.available();
        }
        // The larger of the bytes still expected and what the wrapped stream reports is returned;
        // for example, 100 declared with 30 read and 5 buffered gives 70.
        return (int) Math.max(contentLength - readSoFar, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        checkReadSoFar(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return checkReadSoFar(super.read(buffer, byteOffset, byteCount));
    }

    /**
     * A non-negative count, including 0, is added to readSoFar; -1 raises the error only when a
     * length is known and not yet reached. For example, with a length of 100, ending after 80
     * bytes throws "expected: 100, but read: 80", while ending after 100 returns -1 normally.
     */
    private int checkReadSoFar(int read) throws IOException {
        if (read >= 0) {
            readSoFar += read;
        } else if (contentLength >= 0 && readSoFar < contentLength) {
            throw new IOException("Failed to read all expected data, expected: " + contentLength + ", but read: " + readSoFar);
        }
        return read;
    }
}
