/*
 * Wraps an output stream, XORing each byte with a fixed constant before passing it on, while close
 * and flush go straight to the wrapped stream.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class XorOutputStream extends OutputStream {

    private OutputStream target;

    public XorOutputStream(OutputStream outputStream) {
        target = Objects.requireNonNull(outputStream,"输出流不能为空！");
    }

    @Override
    public void close() throws IOException {
        target.close();
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // OutputStream.write keeps only the low eight bits, so only the constant's low byte
        // changes the data, and XORing again restores it; inherited array writes come through here
        // byte by byte.
        int i = b ^ 0x0133a070;
        target.write(i);
    }
}
